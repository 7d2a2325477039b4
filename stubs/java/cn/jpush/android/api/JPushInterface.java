/*
 * Stand-in for the JPush push SDK's cn.jpush.android.api.JPushInterface; only the calls this app makes.
 * There is no push server: setTags keeps the tags here and reports success (0) at once; the clear calls
 * cancel the app's own notifications; the ACTION/EXTRA names are those of the notification broadcast.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
	/** Broadcast action of a push notification that arrived, with its id and extra JSON. */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final Pattern VALID_TAG = Pattern.compile("[\\p{L}\\p{N}_!@#$&*+=.|]{1,40}");
	private static Set<String> keptTags = new LinkedHashSet<String>();

	/** The tags last set by setTags (what the push server would hold for this device). */
	public static synchronized Set<String> getKeptTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(keptTags));
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			// Tags that fail the pattern are silently dropped and 0 is still reported, whereas the
			// JPush SDK rejects an invalid tag set with a nonzero error code.
			keptTags = filterValidTags(tags);
		}
		if (callback != null) {
			callback.gotResult(0, null, tags);
		}
	}

	/** The tags that are non-empty, at most 40 characters of letters, digits and _!@#$&*+=.| */
	public static Set<String> filterValidTags(Set<String> tags) {
		Set<String> valid = new LinkedHashSet<String>();
		if (tags != null) {
			for (String tag : tags) {
				if (tag != null && VALID_TAG.matcher(tag).matches()) {
					valid.add(tag);
				}
			}
		}
		return valid;
	}

	public static void clearNotificationById(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
