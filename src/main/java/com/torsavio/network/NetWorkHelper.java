/*
 * Static entry points that turn a URL and a parameter map into a MyRunnable request and submit it
 * to ThreadPoolHelper. They return at once, and the result arrives later through callBack with the
 * given url code. GET and DELETE move the map into the query string and pass no map on. POST
 * passes the map as form fields, PUT and JSON pass it for its "JSON" entry, and the bitmap request
 * drops it.
 */
package com.torsavio.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.torsavio.activity.User;

import java.util.Map;
import java.util.Set;

/**
 * 网络请求类 用于Http请求
 * 
 *
 */

public class NetWorkHelper {
	/**
	 * 
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求路径 url 请求码 map 请求参数
	 */
	public static void requestByGet(Context context, String requestUrl,
			MyNetCallBack callBack, int url, Map<String, String> map, User myuser,
			boolean isShowDialog) {
		// Builds requestUrl?k1=v1&k2=v2&; only values go through Uri.encode, keys are appended as
		// given, and order follows the map's entry set.
		StringBuffer sb = new StringBuffer();
		sb.append(requestUrl).append("?");
		if (map != null && map.size() > 0) {
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()))
						.append("&");
			}
		}
		String netUrl = sb.toString();
		// Drops the last character, either the trailing & or, for a null or empty map, the lone ?.
		// For example, base with {id=a b} gives base?id=a%20b, and with no map it gives base.
		netUrl = netUrl.substring(0, netUrl.length() - 1);
		Log.i("GetUrl", netUrl);
		doAsynRequest(MyRunnable.GET, null, myuser, callBack, netUrl, url,
				isShowDialog);
	}

	/**
	 * Every public method ends here; sendType chooses the verb and headers inside MyRunnable.run.
	 */
	private static void doAsynRequest(int sendType, Map<String, String> map,
			User myuser, MyNetCallBack callBack, String netUrl, int intUrl,
			boolean isShowDialog) {
		ThreadPoolHelper.excute(new MyRunnable(sendType, map, myuser, callBack, netUrl,
				intUrl, isShowDialog));
	}

	/**
	 * 
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求路径 callBack 请求回调 url 请求码 map 请求参数
	 */
	public static void requestByPost(Context context, String requestUrl,
			MyNetCallBack callBack, int url, Map<String, String> map,
			User myuser, boolean isShowDialog) {
		StringBuffer sb = new StringBuffer();
		sb.append(requestUrl);
		String netUrl = sb.toString();
		Log.i("PostUrl", netUrl);
		doAsynRequest(MyRunnable.POST, map, myuser, callBack, netUrl, url,
				isShowDialog);
	}

	/**
	 * 
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求路径 callBack 请求回调 url 请求码 map 请求参数
	 */
	public static void requestByPut(Context context, String requestUrl,
			MyNetCallBack callBack, int url, Map<String, String> map,
			User myuser, boolean isShowDialog) {
		StringBuffer sb = new StringBuffer();
		sb.append(requestUrl);
		String netUrl = sb.toString();
		Log.i("PutUrl", netUrl);
		doAsynRequest(MyRunnable.PUT, map, myuser, callBack, netUrl, url,
				isShowDialog);
	}

	/**
	 * 
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求路径 url 请求码 map 请求参数
	 */
	public static void requestByDelete(Context context, String requestUrl,
			MyNetCallBack callBack, int url, Map<String, String> map, User myuser,
			boolean isShowDialog) {
		StringBuffer sb = new StringBuffer();
		sb.append(requestUrl).append("?");
		if (map != null && map.size() > 0) {
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue()))
						.append("&");
			}
		}
		String netUrl = sb.toString();
		// The logged URL is the untrimmed one, so it still ends in & or ?.
		Log.i("DelUrl", netUrl);
		doAsynRequest(MyRunnable.DEL, null, myuser, callBack,
				netUrl.substring(0, netUrl.length() - 1), url, isShowDialog);
	}

	/**
	 * 
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求路径 url 请求码
	 */
	public static void requestForBitMap(Context context, String requestUrl,
			MyNetCallBack callBack, int url, Map<String, String> map, User myuser,
			boolean isShowDialog) {
		StringBuffer sb = new StringBuffer();
		sb.append(requestUrl);
		String netUrl = sb.toString();
		Log.i("PutUrl", netUrl);
		// IMG sends a plain GET with no identity headers and no parameters.
		doAsynRequest(MyRunnable.IMG, null, myuser, callBack, netUrl, url,
				isShowDialog);
	}

	/**
	 * 
	 * 
	 * @param context
	 *            上下文
	 * @param requestUrl
	 *            请求路径 url 请求码 map 请求参数
	 */
	public static void requestForJSON(Context context, String requestUrl,
			MyNetCallBack callBack, int url, Map<String, String> map, User myuser,
			boolean isShowDialog) {
		StringBuffer sb = new StringBuffer();
		sb.append(requestUrl);
		String netUrl = sb.toString();
		Log.i("JSONUrl", netUrl);

		// map must hold a "JSON" entry, which becomes the whole request body.
		doAsynRequest(MyRunnable.JSON, map, myuser, callBack, netUrl, url,
				isShowDialog);
	}
}
