/*
 * Stand-in for the ShareSDK social-sharing SDK's cn.sharesdk.framework.ShareSDK; only the calls this app makes.
 * Sharing goes through Android's own share chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty body here, unlike ShareSDK, which initialises the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
