/*
 * Stand-in for the ShareSDK social-sharing SDK's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
 * (changes the shared content per target); only what this app uses.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
