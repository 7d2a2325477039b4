/*
 * Stand-in for the ShareSDK social-sharing SDK's cn.sharesdk.framework.Platform (a share target) and its
 * nested ShareParams; this app only names the types.
 */
package cn.sharesdk.framework;

public class Platform {
	public static class ShareParams {
	}
}
