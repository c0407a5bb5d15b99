/*
 * Checks the preference-backed account state in AccountUtils and two shared singletons. The
 * channel config is null before initializeData, then a default with congress id -1. A saved
 * congress and channel are read back with their flags and a recent last-visit time, and clearing
 * the channel returns to id -1. A congress counts as stored only once its database file exists,
 * and removing it drops it from the stored map.
 */
package pl.bramevex.myconf.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.bramevex.myconf.common.Bus;
import pl.bramevex.myconf.congress.CongressEvent;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.myconf.sync.DatabaseLocks;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void channelConfigRoundTrip() {
        // Robolectric gives each test a fresh application and preferences, so no earlier config
        // exists here.
        assertNull(AccountUtils.getChannelConfig(context));
        AccountUtils.initializeData(context);
        assertEquals(-1, AccountUtils.getChannelConfig(context).getCongressId());

        // Arguments follow the order startDate, endDate, path, id, localId, name, longname, place,
        // as in CongressDownloadTest, so getPlace below gives Gdansk.
        Congress congress = new Congress(new Date(), new Date(), "c7", 7, 1, "c7", "Seventh", "Gdansk");
        AccountUtils.saveCongress(context, congress, "{\"id\":7}");
        ChannelConfig config = new ChannelConfig(7, congress);
        config.setDownloadReported(true);
        AccountUtils.setCurrentChannel(context, config);

        ChannelConfig read = AccountUtils.getChannelConfig(context);
        assertEquals(7, read.getCongressId());
        assertEquals("Gdansk", read.getCongress().getPlace());
        assertTrue(read.isDownloadReported());
        assertFalse(read.isCustomApp());
        // The last visit must be less than 60000 ms old, so it was stamped during this test.
        assertTrue(read.getLastVisit().getDate().getTime() > System.currentTimeMillis() - 60000);

        AccountUtils.clearCurrentChannel(context);
        assertEquals(-1, AccountUtils.getCurrentChannel(context).getCongressId());
    }

    @Test
    public void aCongressIsStoredOnlyWithItsDatabase() throws Exception {
        Congress congress = new Congress(new Date(), new Date(), "c8", 8, 1, "c8", "Eighth", "Lodz");
        AccountUtils.saveCongress(context, congress, "{\"id\":8}");
        assertFalse(AccountUtils.isStored(context, congress));
        // The databases folder is made first, then an empty database named after the congress
        // path, which is all isStored is expected to need.
        context.getDatabasePath("c8").getParentFile().mkdirs();
        context.openOrCreateDatabase("c8", Context.MODE_PRIVATE, null).close();
        assertTrue(AccountUtils.isStored(context, congress));
        assertEquals(8, AccountUtils.getStoredCongresses(context).get(8).getData().getInt("id"));

        AccountUtils.removeCongress(context, congress);
        assertFalse(AccountUtils.getStoredCongresses(context).containsKey(8));
    }

    @Test
    public void oneLockPerDatabaseAndOneBus() {
        assertSame(DatabaseLocks.getLock("c1"), DatabaseLocks.getLock("c1"));
        assertSame(Bus.getInstance(), Bus.getEventBus());

        List<Integer> seen = new ArrayList<>();
        // Otto finds the @Subscribe method on the anonymous object by reflection and calls it for
        // each posted CongressEvent. Unregistering before the assertion keeps later posts from
        // reaching it.
        Object subscriber = new Object() {
            @com.squareup.otto.Subscribe
            public void on(CongressEvent event) {
                seen.add(event.getCongressId());
            }
        };
        Bus.getEventBus().register(subscriber);
        Bus.getInstance().post(new CongressEvent(5, 3, 0));
        Bus.getEventBus().unregister(subscriber);
        // Exactly one event arrives through the other accessor, carrying 5, the first constructor
        // argument.
        assertEquals(List.of(5), seen);
    }
}
