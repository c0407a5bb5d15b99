package pl.bramevex.myconf.sync;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.settings.prefs.AccountUtils;
import pl.bramevex.pncwa2021.R;

/**
 * Receives the push messages of the congress topics ("C4ME" + congress id) that the app subscribes to when it opens a
 * congress: a stored congress's message ("title" and "body") is kept in its inbox, the "MSGID" + congress id
 * preferences (message id to text), and shown as a notification.
 */
public class InboxMessagingService extends FirebaseMessagingService {

    private static final String TOPIC = "/topics/C4ME";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // Only topic messages are handled. A message from any other sender is dropped.
        if (from == null || !from.startsWith(TOPIC)) {
            return;
        }
        int congressId;
        try {
            // The rest of the topic must be a bare congress id, e.g. "/topics/C4ME42" gives 42.
            // Anything else is dropped.
            congressId = Integer.parseInt(from.substring(TOPIC.length()));
        } catch (NumberFormatException e) {
            return;
        }
        // Messages for congresses not stored on this device are ignored.
        if (!AccountUtils.getStoredCongresses(this).containsKey(congressId)) {
            return;
        }
        String title = message.getData().get("title"), body = message.getData().get("body");
        // commit() writes before the notification is shown. The message id is the key, so a
        // redelivered message overwrites its own entry.
        getSharedPreferences("MSGID" + congressId, Context.MODE_PRIVATE).edit()
                .putString(message.getMessageId(), title + "\n" + body).commit();
        // The message id's hash is the notification id, so the same message replaces its own
        // notification.
        NotificationHelper.showNotification(body, title, body, R.drawable.c4me_512, CongressMainActivity.class,
                message.getMessageId().hashCode(), this, (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE),
                CongressMainActivity.GENERAL_INFO_ACTION, null, null, null, null);
    }
}
