/*
 * Builds and posts notifications. showChannelNotification opens an activity on tap and, on Android
 * O and later, uses a per-congress or shared channel. showNotification sends a broadcast for an
 * action string on the shared channel and can add an action button. smallIcon picks the status-bar
 * icon from the API level and connectivity, and isWifiConnected reports whether the active network
 * is connected Wi-Fi. Both show methods return null, not the notification they post.
 */
package pl.bramevex.myconf.sync;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import pl.bramevex.myconf.network.NetworkChecker;
import pl.bramevex.myconf.settings.prefs.ChannelConfig;
import pl.bramevex.pncwa2021.R;

public class NotificationHelper {

	/**
	 * The lollipop icon is used only on API 21 or later when offline or when context is null. For
	 * example, API 28 while connected uses star_big_off.
	 */
	private static int smallIcon(Context context) {
		int iconId;
		boolean offline = true;
		if (context != null) {
			if (NetworkChecker.getInstance().isConnected(context)) {
				offline = false;
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && offline) {
			iconId = R.drawable.notification_lollipop;
		} else {
			iconId = android.R.drawable.star_big_off;
		}
		return iconId;
	}

	@SuppressLint("NewApi")
	public static Notification showChannelNotification(ChannelConfig channelConfig, String title, String message, String subMessage, int iconID, Class<?> receiverClass,
			int notificationID, Context context, NotificationManager notificationManager, String action,
			String extra,
			ArrayList<?extends Parcelable> parcelables,
			String actionTitle, Integer actionIcon) {
		Intent intent = new Intent(context, receiverClass);

		// Extras are added only when both the list and its key are given.
		if (parcelables != null && extra != null) {
			intent.putParcelableArrayListExtra(extra, parcelables);
		}

		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity in the task
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT puts the newest extras into an earlier pending intent for the same target.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Resources res = context.getResources();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// Note the swap: message becomes the title line and title becomes the body text.
		mBuilder
				.setContentIntent(pendingIntent)
				.setSmallIcon(smallIcon(context))
				.setLargeIcon(BitmapFactory.decodeResource(res, iconID))
				.setTicker(subMessage)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(message)
				.setContentText(title);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId;
			if (channelConfig.isCustomApp()) {
				// For example, congress 12 gets "c4me-channel-12". Creating a channel whose id
				// already exists does not make a duplicate.
				channelId = "c4me-channel-" + channelConfig.getCongressId();
			} else {
				channelId = "c4me-channel-1";
			}
			CharSequence channelName = res.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			notificationManager.createNotificationChannel(notificationChannel);
			mBuilder.setChannelId(notificationChannel.getId());
		}

		notificationManager.notify(notificationID, mBuilder
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(title))
				.setVibrate(new long[]{0, 400, 200, 400})
				.build());
		return null;
	}

	/*fast version on the shared channel*/
	@SuppressLint("NewApi")
	public static Notification showNotification(String title, String message, String subMessage, int iconID, Class<?> receiverOnClickClass,
			int notificationID, Context context, NotificationManager notificationManager, String action,
			String extra,
			ArrayList<?extends Parcelable> parcelables,
			String actionTitle, Integer actionIcon) {
		// An implicit broadcast built from the action string, so any receiver registered for that
		// action gets it.
		Intent intent = new Intent(action);

		if (parcelables != null) {
			if (extra != null) {
				intent.putParcelableArrayListExtra(extra, parcelables);
			}
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means later calls with the same action replace
		// the extras of earlier pending broadcasts.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Resources res = context.getResources();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder
				.setContentIntent(pendingIntent)
				.setSmallIcon(smallIcon(context))
				.setLargeIcon(BitmapFactory.decodeResource(res, iconID))
				.setTicker(subMessage)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(message)
				.setContentText(title);
		if (actionTitle != null && actionIcon != null) {
			// The button fires the same pending intent as tapping the notification.
			mBuilder.addAction(actionIcon, actionTitle, pendingIntent);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Always uses the shared channel, whatever congress the notification is for.
			notificationManager.createNotificationChannel(new NotificationChannel("c4me-channel-1", res.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
			mBuilder.setChannelId("c4me-channel-1");
		}
		notificationManager.notify(notificationID, mBuilder.build());
		return null;
	}

	public static boolean isWifiConnected(final Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives false; only a TYPE_WIFI network that is connected gives true.
		if (netInfo == null) {
			return false;
		}
		if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return netInfo.isConnected();
		}
		return false;
	}

}
