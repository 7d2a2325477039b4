/*
 * Reacts to system broadcasts: on a Wi-Fi state change it shows a toast while Wi-Fi is disabling
 * or disabled, and on a connectivity change it logs whether the network carried in the intent is
 * connected.
 */
package com.torsavio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

public class NetBroadCastReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		//wifi
		if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
			// A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so such an intent
			// would show the disabling toast.
			int wifiState=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:	
				Toast.makeText(context, "网络即将关闭，请检查网络", 3000).show();
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				Toast.makeText(context, "网络异常，请检查网络", 3000).show();
				break;
			default:
				break;
			}
		}
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){  		
	        NetworkInfo netType = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if(NetworkInfo.State.CONNECTED==netType.getState()){
				Log.e("pzf", "有网络连接");
				Log.i("网络监控", "系统提示");
			}else{
				Log.e("pzf", "无网络连接");
			}
		}
	}
 }
