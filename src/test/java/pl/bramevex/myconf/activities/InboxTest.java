/*
 * Feeds push messages straight into InboxMessagingService's onMessageReceived. The message helper
 * builds each one with a topic, an id, and title and body data. The test then checks the
 * notifications posted, the congress's Inbox screen, and that removing the congress clears its
 * stored messages. A message for a topic that matches no stored congress must post nothing and
 * store nothing.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.findText;
import static pl.bramevex.myconf.Screens.waitFor;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.fragments.CongressListFragment;
import pl.bramevex.myconf.model.Congress;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.myconf.sync.InboxMessagingService;
import stub.CongressServer;

/** The congress topics' push messages, handed to the messaging service as the push host would: kept in the congress's Inbox and notified. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InboxTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a topic message the way it arrives from the push host: the sender is "/topics/" plus
     * the topic, and the text travels in the data map.
     */
    private static RemoteMessage message(String topic, String id, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        return new RemoteMessage("/topics/" + topic, id, data);
    }

    @Test
    public void aCongressTopicsMessagesShowInItsInboxUntilTheCongressIsRemoved() throws Exception {
        CongressServer.start();
        Congress congress = TestDatabases.installCongress(context);
        // The service is created through Robolectric so it has a context, and its callback is then
        // called directly.
        InboxMessagingService service = Robolectric.buildService(InboxMessagingService.class).create().get();
        service.onMessageReceived(message("C4ME101", "m1", "Room change", "The workshop moves to Hall B."));
        service.onMessageReceived(message("C4ME101", "m2", "Lunch", "Lunch is served at 13:00."));
        // C4ME999 matches no installed congress.
        service.onMessageReceived(message("C4ME999", "m3", "Elsewhere", "Not for a stored congress."));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications, not three, because the third message's topic matches no stored
        // congress.
        assertEquals("a notification each", 2, shadowOf(notifications).getAllNotifications().size());
        assertNotNull("on a channel", notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()));
        // Nothing is stored in the unknown congress's preferences file either.
        assertTrue(context.getSharedPreferences("MSGID999", Context.MODE_PRIVATE).getAll().isEmpty());

        InboxSherlockFragmentActivity inbox = Screens.open(InboxSherlockFragmentActivity.class);
        assertTrue(waitFor(() -> findText(inbox, "Room change") != null));
        assertNotNull(findText(inbox, "Lunch"));

        CongressManager manager = Robolectric.buildActivity(CongressManager.class).setup().get();
        CongressListFragment list = (CongressListFragment) manager.getSupportFragmentManager().findFragmentByTag("BOTTOM_FRAGMENT_TAG_task_fragment");
        // Calling onCongressOpened on the stored congress from the manager's list is expected to
        // remove it, as the wait below checks.
        list.onCongressOpened(congress, manager);
        assertTrue("the congress is removed", waitFor(() -> !AccountUtils.isStored(context, congress)));
        // Removal also empties that congress's message preferences.
        assertTrue("with its messages", context.getSharedPreferences("MSGID101", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
