/*
 * Records push notifications that carry a company id into the shared static
 * HttpConstant.JpushList, creating that list on first use.
 */
package com.torsavio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.MyJPush;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 收到推送通知时记下通知id和所属公司，供主界面和公司列表显示提醒标记。
 * 公司id在附加字段 EXTRA_EXTRA 的 JSON 里：{"CompanyID": "..."}。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// onReceive runs on the main thread for every broadcast this receiver gets, and all
		// actions other than a received notification are ignored.
		if (!JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			return;
		}
		MyJPush jpush = new MyJPush();
		// Defaults to 0 when the intent carries no notification id.
		jpush.setNotifactionId(intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
		try {
			jpush.setCompanyId(new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA))
					.getString("CompanyID"));
		} catch (Exception e) {// 没有公司id的通知不记
			// A missing extra, bad JSON or a missing CompanyID key all end here, so such a
			// notification is never recorded.
			return;
		}
		if (HttpConstant.JpushList == null) {
			HttpConstant.JpushList = new ArrayList<MyJPush>();
		}
		HttpConstant.JpushList.add(jpush);
	}
}
