/*
 * Drives the app's network broadcast receiver by sending Wi-Fi state and connectivity broadcasts
 * through the application context. Each send runs the main looper so the receiver handles it, then
 * returns the latest toast. Wi-Fi going down must show a notice for the disabling and disabled
 * states and none when Wi-Fi is enabled. Connectivity changes must show no toast and only write a
 * log line under the tag "pzf".
 */
package com.torsavio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The receiver the manifest registers, reached through broadcasts sent with the app's context. */
@RunWith(RobolectricTestRunner.class)
public class NetBroadCastReciverTest {

    private static String send(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Without this reset, an earlier toast would be returned and a broadcast that shows
        // nothing could not be told apart from one that does.
        ShadowToast.reset();
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so the broadcast is handled only once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no toast was shown for this broadcast.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent wifi(int state) {
        // Builds the broadcast the system sends when the Wi-Fi state changes, with the new state
        // as an int extra.
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    @Test
    public void wifiGoingOffShowsItsNotices() {
        assertEquals("网络即将关闭，请检查网络", send(wifi(WifiManager.WIFI_STATE_DISABLING)));
        assertEquals("网络异常，请检查网络", send(wifi(WifiManager.WIFI_STATE_DISABLED)));
        assertNull(send(wifi(WifiManager.WIFI_STATE_ENABLED)));
    }

    @Test
    public void connectivityChangesAreOnlyLogged() {
        // A connected Wi-Fi network, marked available.
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A disconnected Wi-Fi network, marked unavailable.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // Cleared so that the two log entries below are the first ones under the tag.
        ShadowLog.clear();
        assertNull(send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up)));
        assertNull(send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down)));
        // One log line per broadcast, in the order sent: the connected one first, then the
        // disconnected one.
        assertEquals("有网络连接", ShadowLog.getLogsForTag("pzf").get(0).msg);
        assertEquals("无网络连接", ShadowLog.getLogsForTag("pzf").get(1).msg);
    }
}
