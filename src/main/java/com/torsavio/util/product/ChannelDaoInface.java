/*
 * Declares a cache store for ChannelItem records: add, clear, and delete, update, fetch one or
 * list rows selected by a datetime string plus a String array, with rows returned as string-keyed
 * maps.
 */
package com.torsavio.util.product;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

	public boolean addCache(ChannelItem channelItem);

	public boolean deleteCache(String datetime,
			String[] newstypeid);

	public boolean updateCache(ContentValues values, String datetime,
			String[] newstypeid);

	public Map<String, String> viewCache(
			String datetime,
			String[] newstypeid);

	public List<Map<String, String>> listCache(
			String datetime,
			String[] newstypeid);

	public void clearFeedTable();
}
