/*
 * Runs a local HttpServer and checks HttpConnector's host fallback and its signature check against
 * it. Every request path is recorded in asked. Paths starting with /down get status 500 and an
 * error page, and all other paths get 200 with the body 7. Host lists are built from base plus a
 * prefix, so the recorded paths show which hosts were tried and in what order.
 */
package pl.bramevex.myconf.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {

    private HttpServer server;
    private final List<String> asked = new ArrayList<>();
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back after start to
        // build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            boolean down = path.startsWith("/down");
            byte[] body = (down ? "error page" : "7").getBytes("UTF-8");
            // The body length goes in the headers, so the response has a fixed length and is
            // complete once the stream closes.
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
        // Both hosts were asked in list order, the failing one first, each with the same requested
        // path appended.
        assertEquals(List.of("/down/sqlites/c1/version", "/up/sqlites/c1/version"), asked);
    }

    @Test
    public void theLastHostAnswersWhateverItsStatus() {
        String[] hosts = {base + "/down"};
        // With a single host, the body of a 500 answer is still returned as the result.
        assertEquals("error page", HttpConnector.getStringFromHosts("/x", hosts, null));
    }

    @Test
    public void downloadTakesTheFirstWorkingHost() throws Exception {
        // Port 1 on localhost is expected to refuse the connection, so the first host fails before
        // any HTTP answer and the second one is used.
        String[] hosts = {"http://127.0.0.1:1", base + "/up"};
        assertEquals("7", HttpConnector.downloadToStream("/file", hosts, null).toString("UTF-8"));
        assertEquals("a failed host's body is not kept", "7",
                HttpConnector.downloadToStream("/file", new String[]{base + "/down", base + "/up"}, null).toString("UTF-8"));
        assertEquals(base + "/up/file", HttpConnector.findWorkingHost("/file", hosts));
    }

    @Test
    public void acceptsOnlyDataSignedWithTheStubsKey() throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/server/signing-key.pk8.der")))));
        signer.update("version=7".getBytes("UTF-8"));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        // The input is the Base64 signature, a semicolon, then the signed text. Changing the text
        // to version=8 must make the check fail.
        assertTrue(HttpConnector.verifySignature(RuntimeEnvironment.getApplication(), signature + ";version=7"));
        assertFalse(HttpConnector.verifySignature(RuntimeEnvironment.getApplication(), signature + ";version=8"));
    }
}
