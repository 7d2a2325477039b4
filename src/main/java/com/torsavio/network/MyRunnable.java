/*
 * Performs one HTTP request on the thread that runs it and hands the response body to a
 * MyNetCallBack. run picks the verb from sendType and sends it through one static
 * DefaultHttpClient shared by every instance. It reads the body only on status 200, then calls
 * back with that text or null. GET, PUT, DELETE and JSON requests carry four identity headers read
 * from the User. POST sends the map as a form body, while PUT and JSON send the map's "JSON" entry
 * as a JSON body.
 */
package com.torsavio.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torsavio.activity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MyRunnable implements Runnable {
	/**
	 * One of the request-type constants at the end of the class; any other value sends nothing and
	 * the callback gets null.
	 */
	final int sendType;

	final MyNetCallBack callBack;
	final String netUrl;
	/**
	 * Form fields for POST; for PUT and JSON only the value under "JSON" is read, as the raw
	 * request body.
	 */
	final Map<String, String> map;
	/**
	 * Passed back unchanged as the callback's urlType, so one callback can tell its requests
	 * apart.
	 */
	final int intUrl;

	final boolean isShowDialog;
	/**
	 * Source of the AppVerion, OS, DeviceID and UserID headers; if it is null for GET, PUT, DEL or
	 * JSON, the request fails inside the try and the callback gets null.
	 */
	private User myuser;

	public MyRunnable(int sendType, Map<String, String> map, User myuser,
			MyNetCallBack callBack, String netUrl, int intUrl,
			boolean isShowDialog) {
		super();
		this.sendType = sendType;

		this.map = map;
		this.callBack = callBack;
		this.netUrl = netUrl;
		this.intUrl = intUrl;
		this.isShowDialog = isShowDialog;
		this.myuser = myuser;
	}

	public static final int REQUEST_TIMEOUT = 10000;// 设置请求超时10秒钟
	public static final int SO_TIMEOUT = 10000; // 设置等待数据超时时间10秒钟

	@Override
	public void run() {
		String data = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			// The client is built once and then reused. The first DefaultHttpClient only supplies
			// default params and a scheme registry; the kept client pools connections through
			// ThreadSafeClientConnManager so concurrent runnables can share it. Timeouts reach it
			// only through the params of that first build.
			if (httpClient == null) {
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
						httpParams);
				ClientConnectionManager mgr = defaultHttpClient
						.getConnectionManager();
				HttpParams params2 = defaultHttpClient.getParams();
				httpClient = new DefaultHttpClient(
						new ThreadSafeClientConnManager(params2,
								mgr.getSchemeRegistry()), params2);
			}
			HttpResponse response = null;

			switch (sendType) {
			case MyRunnable.POST:
				// post请求方式
				HttpPost post = new HttpPost(netUrl);
				HttpEntity entity = getMapParams(map);
				post.setEntity(entity);
				response = httpClient.execute(post);
				break;
			case GET:
				// Get请求方式
				HttpGet get = new HttpGet(netUrl);
				get.setHeader("AppVerion", myuser.getAppVerion());
				get.setHeader("OS", myuser.getOS());
				get.setHeader("DeviceID", myuser.getDeviceId_2());
				get.setHeader("UserID", myuser.getUserId_2());
				response = httpClient.execute(get);
				break;
			case PUT:
				// Put请求方式
				HttpPut httpPut = new HttpPut(netUrl);
				httpPut.setHeader("AppVerion", myuser.getAppVerion());
				httpPut.setHeader("OS", myuser.getOS());
				httpPut.setHeader("DeviceID", myuser.getDeviceId_2());
				httpPut.setHeader("UserID", myuser.getUserId_2());
				// map.get("JSON") is the whole body, sent as UTF-8 application/json.
				StringEntity se1 = new StringEntity(map.get("JSON"), "UTF-8");
				se1.setContentEncoding("UTF-8");
				se1.setContentType("application/json");
				httpPut.setEntity(se1);
				response = httpClient.execute(httpPut);
				break;
			case DEL:
				// Del请求方式
				HttpDelete httpDelete = new HttpDelete(netUrl);
				httpDelete.setHeader("AppVerion", myuser.getAppVerion());
				httpDelete.setHeader("OS", myuser.getOS());
				httpDelete.setHeader("DeviceID", myuser.getDeviceId_2());
				httpDelete.setHeader("UserID", myuser.getUserId_2());
				response = httpClient.execute(httpDelete);
				break;
			case IMG:
				// 图片请求方式
				HttpGet httpGet = new HttpGet(netUrl);
				response = httpClient.execute(httpGet);
				break;
			case JSON:
				// JSON请求方式
				HttpPost httpPost = new HttpPost(netUrl);
				StringEntity jsonStringEntity = new StringEntity(
						map.get("JSON"), "UTF-8");
				jsonStringEntity.setContentEncoding("UTF-8");
				jsonStringEntity.setContentType("application/json");
				httpPost.setEntity(jsonStringEntity);

				httpPost.setHeader("AppVerion", myuser.getAppVerion());
				httpPost.setHeader("OS", myuser.getOS());
				httpPost.setHeader("DeviceID", myuser.getDeviceId_2());
				httpPost.setHeader("UserID", myuser.getUserId_2());
				response = httpClient.execute(httpPost);
				break;
			default:
				break;
			}

			// Only status 200 yields data. Any other status, any thrown exception, or a sendType
			// outside the constants leaves data null; the body is read or consumed either way, so the
			// pooled connection goes back to the pool.
			if (response.getStatusLine().getStatusCode() == 200) {
				data = EntityUtils.toString(response.getEntity());
			} else {
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {

		}
		// Reached whether the request succeeded or threw an Exception, so a non-null callback is
		// called once with data null on failure; it runs on this worker thread, and an exception
		// it throws is only logged.
		try {
			if (callBack != null) {
				callBack.back(data, intUrl);
				if (data != null) {
					Log.i("HttpUrl", data);
				}
			}
		} catch (Exception e) {
			Log.e(tag, String.valueOf(e.getMessage()));
		}
		try {
			if (isShowDialog) {
				mHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		}
	}

	/**
	 * Turns each map entry into a form pair, url-encoded as UTF-8, in keySet order; for example
	 * {a=1, b=x y} gives a=1&b=x+y. A null or empty map yields an empty form body.
	 */
	private HttpEntity getMapParams(Map<String, String> map) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (map != null && map.size() > 0) {
			for (String key : map.keySet()) {
				params.add(new BasicNameValuePair(key, map.get(key)));
			}
		}
		return new UrlEncodedFormEntity(params, "utf-8");
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this MyRunnable, so
	 * that thread must have one or construction throws.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		};
	};

	/**
	 * Public and static, so it can be preset from outside; run builds one only while it is null.
	 */
	public static DefaultHttpClient httpClient;
	static String tag = MyRunnable.class.getSimpleName();
	static final int POST = 1;// 请求方式POST
	static final int GET = 2;// 请求方式GET
	static final int PUT = 3;// 请求方式PUT
	static final int DEL = 4;// 请求方式DELETE
	static final int IMG = 5;// 请求图片
	static final int JSON = 6;// 请求方式JSON
}
