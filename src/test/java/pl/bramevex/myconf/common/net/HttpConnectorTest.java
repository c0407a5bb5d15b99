package pl.bramevex.myconf.common.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {

    private HttpServer server;
    private final List<String> asked = new ArrayList<>();
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            boolean down = path.startsWith("/down");
            byte[] body = (down ? "error page" : "7").getBytes("UTF-8");
            exchange.sendResponseHeaders(down ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void stringFromHostsTriesTheHostsInTurn() {
        String[] hosts = {base + "/down", base + "/up"};
        assertEquals("7", HttpConnector.getStringFromHosts("/sqlites/c1/version", hosts, null));
        assertEquals(List.of("/down/sqlites/c1/version", "/up/sqlites/c1/version"), asked);
    }

    @Test
    public void theLastHostAnswersWhateverItsStatus() {
        String[] hosts = {base + "/down"};
        assertEquals("error page", HttpConnector.getStringFromHosts("/x", hosts, null));
    }

    @Test
    public void downloadTakesTheFirstWorkingHost() throws Exception {
        String[] hosts = {"http://127.0.0.1:1", base + "/up"};
        assertEquals("7", HttpConnector.downloadToStream("/file", hosts, null).toString("UTF-8"));
        assertEquals(base + "/up/file", HttpConnector.findWorkingHost("/file", hosts));
    }
}
