/*
 * Base fragment that gives subclasses shared helpers: the preferences store and fragment manager,
 * back-stack popping, starting and finishing activities with an optional slide animation, a
 * network check, and login state read from a stored account id and token. onCreate creates pref
 * and fm, and onDestroy nulls every field, so the helpers that use them only work between those
 * two callbacks.
 */
package com.torsavio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsavio.activity.R;
import com.torsavio.entity.AppPreferences;

public class BasicFragment_n extends Fragment implements OnClickListener {

    /**
     * Created in onCreate from the host activity; the login, logout, account id and token helpers
     * all read or write through it.
     */
    protected AppPreferences pref;
    protected FragmentManager fm;
    protected Fragment fragment;
    protected Button btnBack;
    protected RadioGroup radioGroup;
    protected RadioButton homeBtn;
    protected RadioButton dishBtn;
    protected RadioButton shoppingBtn;
    protected RadioButton aboutMeBtn;
    protected TextView topTitle;

    public interface OnDownloadStickerFinish {
        public void finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity supplies the context for the
        // preferences store.
        pref = new AppPreferences(getActivity());
        fm = getFragmentManager();
    }

    public void finishFragment() {
        // Any exception from popping the back stack is printed and swallowed, so callers never see
        // it fail.
        try {
            fm.popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initTopTitle(Activity mParentActivity, String content) {
    }

    protected void goSettingNetwork() {
        // API levels above HONEYCOMB_MR2 (14 and up) open the general settings screen; older
        // devices open the wireless settings screen directly.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            launchActivity(getActivity(), new Intent(
                    android.provider.Settings.ACTION_SETTINGS), false);
        } else {
            launchActivity(getActivity(), new Intent(
                    android.provider.Settings.ACTION_WIRELESS_SETTINGS), false);
        }
    }

    /**
     * The transition override is applied right after startActivity so it affects the launch just
     * made; goSettingNetwork always passes false, so settings open with the default animation.
     */
    private void launchActivity(FragmentActivity activity, Intent intent,
                                boolean isNeedAnimation) {
        activity.startActivity(intent);
        if (isNeedAnimation)
            activity.overridePendingTransition(R.anim.right_enter,
                    R.anim.left_out);
    }

    /**
     * Returns false when there is no connectivity service, no active network, or the active
     * network is not connected; only a connected active network gives true.
     */
    protected boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            return netinfo != null && netinfo.isConnected();
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void launchActivity(Activity fromActivity, Class<?> toActivity,
                                  boolean isNeedAnimation) {
        Intent intent = new Intent(fromActivity, toActivity);
        fromActivity.startActivity(intent);
        if (isNeedAnimation)
            fromActivity.overridePendingTransition(R.anim.right_enter,
                    R.anim.left_out);
    }

    // 退出当前页面
    protected void finishActivity(Activity activity, boolean isNeedAnimation) {
        activity.finish();
        if (isNeedAnimation)
            activity.overridePendingTransition(R.anim.right_enter,
                    R.anim.left_out);
    }

    // 判断用户是否已经登录
    protected boolean isLogedIn() {
        // Any non-empty stored token counts as logged in; doLogOut writes empty strings, so after
        // logout this returns false.
        return pref.getPref("com.catering.zy.token").length() > 0;
    }

    // 注销用户
    protected boolean doLogOut() {
        // Clears the account id first, then the token; returns false only if a save throws, in
        // which case the account id may already be empty while the token remains.
        try {
            pref.savePref("com.catering.zy.acc_id", "");
            pref.savePref("com.catering.zy.token", "");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 获取用户ID
    protected String getAccId() {
        return pref.getPref("com.catering.zy.acc_id");
    }

    // 获取用户TOKEN
    protected String getToken() {
        return pref.getPref("com.catering.zy.token");
    }

    @Override
    public void onDestroy() {
        // Dropping view and helper references at destroy; anything called after this that uses
        // pref or fm will hit null.
        pref = null;
        fragment = null;
        fm = null;
        btnBack = null;
        radioGroup = null;
        homeBtn = null;
        dishBtn = null;
        shoppingBtn = null;
        aboutMeBtn = null;
        topTitle = null;
        super.onDestroy();
    }

}
