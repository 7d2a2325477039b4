/*
 * Static helpers used by the screens. Only the click guard keeps state between calls: one static
 * timestamp, read and written under the class lock so every caller shares one window. The other
 * helpers are pure conversions or checks: a request map, a hex digest, a JPEG Base64 string and an
 * e-mail pattern. The list-height helper measures every adapter row and writes the total into the
 * ListView's layout params.
 */
package com.torsavio.utils;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 界面通用工具方法
 */
public class ActivityUtils {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 上一次有效点击的时间，0表示尚未点击 */
	private static long lastClickTime;

	/**
	 * 把JSON请求体放入参数表，网络请求从键"JSON"读取请求体
	 */
	public static Map<String, String> getJsonParser(String json) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("JSON", json);
		return map;
	}

	/**
	 * 32位小写十六进制MD5
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x gives exactly two digits.
				// For example, byte -1 becomes ff rather than ffffffff, and the 16 digest bytes
				// give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 图片转为Base64字符串（JPEG），bitmap为null时返回null
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most JPEG detail. NO_WRAP leaves out line breaks, so the result is
		// a single line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 距上一次有效点击不足1秒则视为重复点击
	 * 
	 * @return true 表示应忽略本次点击
	 */
	public static synchronized boolean isFastClick() {
		long time = SystemClock.uptimeMillis();
		// Example: a click at 5000 ms is accepted and stored. One at 5600 ms is ignored and does
		// not move the timestamp, so one at 6100 ms is accepted again. The time >= check keeps a
		// stored time later than now from blocking clicks.
		if (lastClickTime != 0 && time >= lastClickTime && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 按所有行的高度设置ListView高度（用于嵌在ScrollView中的列表）
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports the height it asks for
			// with no limit from the list.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 50 px with a 2 px divider give 150 + 2 * 2
		// = 154. An empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
