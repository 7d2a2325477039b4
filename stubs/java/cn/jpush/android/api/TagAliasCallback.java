/*
 * Stand-in for the JPush push SDK's cn.jpush.android.api.TagAliasCallback
 * (result of setting push tags); only what this app uses.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
