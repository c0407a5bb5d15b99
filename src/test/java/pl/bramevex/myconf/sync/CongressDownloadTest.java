/*
 * Runs a congress's whole life cycle against the stub server: list it, download and install it,
 * skip an unchanged version, install a new version, then clean up. listedCongress builds a
 * Congress from the stub's list reply. update calls CongressRepository.updateIfNeeded and then
 * runs the paused main looper until a callback adds a line to outcomes. checkListener records
 * every status code, and actions records each result as text, so the assertions read the order of
 * events from those two lists.
 */
package pl.bramevex.myconf.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.database.CongressDatabase;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** A congress from the stub server: listed, downloaded, installed and updated through the app's sync code. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CongressDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CongressServer server;
    private final List<Integer> statuses = new ArrayList<>();
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Statuses are kept in arrival order. After an install, the test expects -1 among them and -3
     * as the last one.
     */
    private final UpdateService.CheckListener checkListener = (status, congress) -> statuses.add(status);
    private final UpdateService.CongressActions actions = new UpdateService.CongressActions() {
        @Override
        public void onUpdateFailed(Congress congress) {
            outcomes.add("failed " + congress.getName());
        }

        @Override
        public void onUpdateFinished(boolean ok, Date lastCriticalTimestamp, Congress congress) {
            outcomes.add((ok ? "installed " : "not installed ") + congress.getName());
        }
    };

    @Before
    public void startStub() throws Exception {
        server = CongressServer.start();
    }

    private Congress listedCongress(String name) throws Exception {
        String[] hosts = context.getResources().getStringArray(R.array.master_servers);
        String list = HttpConnector.getStringFromHosts("/availableCon2/resources/entities.tcongresses/pname/" + name + "/0/10", hosts, null);
        // Takes the first entry of the tCongresses array, so an empty array makes getJSONObject(0)
        // throw.
        JSONObject json = new JSONObject(list).getJSONArray("tCongresses").getJSONObject(0);
        // Z accepts an RFC 822 offset such as +0100, so the dates in the reply must carry one in
        // that form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        Congress congress = new Congress(format.parse(json.getString("startDate")), format.parse(json.getString("endDate")),
                json.getString("path"), json.getInt("id"), json.getInt("localId"), json.getString("name"),
                json.getString("longname"), json.getString("place"));
        congress.setJson(json);
        return congress;
    }

    private void update(Congress congress, String... hosts) throws Exception {
        new CongressRepository(congress, hosts).updateIfNeeded(context, checkListener, actions, null, true);
        // Waits at most 200 rounds of 50 ms, about 10 seconds, running pending main-looper tasks
        // each round. A run that never reports leaves outcomes empty, and the next assertion
        // fails.
        for (int i = 0; i < 200 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void downloadsInstallsUpdatesAndRemovesACongress() throws Exception {
        Congress congress = listedCongress("pncwa");
        // Port 1 is expected to refuse connections, so the download has to fall back to the first
        // delta3 server.
        String[] hosts = {"http://127.0.0.1:1", context.getResources().getStringArray(R.array.delta3_servers)[0]};

        update(congress, hosts);
        assertEquals(List.of("installed pncwa2021"), outcomes);
        assertTrue(statuses.contains(-1));
        assertEquals(-3, (int) statuses.get(statuses.size() - 1));
        assertEquals("3", AccountUtils.getCongressVersion(context, "pncwa2021"));
        assertTrue(AccountUtils.isStored(context, congress));
        assertEquals("Poznan", AccountUtils.getStoredCongresses(context).get(101).getPlace());
        // Image 7 only has to exist, while image 8 must have content fetched from the link the
        // stub gives.
        assertTrue(new File(context.getDir("pncwa2021_images", Context.MODE_PRIVATE), "7").exists());
        assertTrue("the image named by its link comes from the stub",
                new File(context.getDir("pncwa2021_images", Context.MODE_PRIVATE), "8").length() > 0);
        CongressDatabase db = CongressDatabase.getInstance(context, "pncwa2021");
        try (Cursor c = db.getDatabase().rawQuery("select count(*) from conference", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        db.close();
        assertNotNull(AccountUtils.getPreferences(context).getString("rankings_101", null));

        outcomes.clear();
        update(congress, hosts);
        // With version 3 unchanged, the second run reports onUpdateFailed instead of installing
        // again.
        assertEquals("the same version is not downloaded again", List.of("failed pncwa2021"), outcomes);

        // Raises the stub's version to 4 in place, without relisting, so the third run installs
        // again.
        for (JsonObject c : server.congresses)
            if (c.get("name").getAsString().equals("pncwa2021"))
                c.addProperty("version", "4");
        outcomes.clear();
        update(congress, hosts);
        assertEquals(List.of("installed pncwa2021"), outcomes);
        assertEquals("4", AccountUtils.getCongressVersion(context, "pncwa2021"));

        // Map zoom preferences for two places of congress 1 are filled in so that the cleanup can
        // be shown to empty them.
        context.getSharedPreferences("1_Congress Centre_TWM", Context.MODE_PRIVATE).edit().putInt("zoom", 2).commit();
        context.getSharedPreferences("1_Hall A_HTWM", Context.MODE_PRIVATE).edit().putInt("zoom", 3).commit();
        new CongressCleanupTask(congress, context).execute();
        // Waits up to 100 rounds of 50 ms, idling the main looper each time, until the congress is
        // no longer stored.
        for (int i = 0; i < 100 && AccountUtils.isStored(context, congress); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(AccountUtils.isStored(context, congress));
        assertNull(AccountUtils.findDatabase(context, "pncwa2021"));
        assertNull(AccountUtils.getCongressVersion(context, "pncwa2021"));
        assertEquals(0, context.getDir("pncwa2021_images", Context.MODE_PRIVATE).list().length);
        assertTrue(context.getSharedPreferences("1_Congress Centre_TWM", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(context.getSharedPreferences("1_Hall A_HTWM", Context.MODE_PRIVATE).getAll().isEmpty());

        // with its database gone, loading and removing it fail but give the database's lock back
        new CongressCleanupTask(congress, context).doInBackground();
        // Loading a congress whose database is gone must throw.
        assertThrows(Exception.class, () -> new ItemLoader(context).load(congress));
        // tryLock returns true only if the write lock can be taken now, so a lock left held by the
        // failing calls would show here.
        assertTrue(DatabaseLocks.getLock("pncwa2021").writeLock().tryLock());
    }
}
