/*
 * Base FragmentActivity that other screens extend for shared helpers. onCreate captures the
 * support FragmentManager and an AppPreferences instance, and both must exist before the fragment,
 * login and logout helpers run. The addToFragment overloads look a fragment up by tag and create
 * it reflectively when it is absent. They then merge the caller's arguments into its bundle and
 * replace a container with it, optionally on the back stack and with transition animations. Other
 * helpers start or finish activities with an optional slide transition, read or clear the stored
 * login token, and test connectivity, and onDestroy drops every held reference.
 */
package com.torsavio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torsavio.entity.AppPreferences;

public class BasicActivity_n extends FragmentActivity implements View.OnClickListener {
    /**
     * Support FragmentManager captured in onCreate and set to null in onDestroy, so subclasses can
     * use it only between those two callbacks.
     */
    protected FragmentManager fm;
    /**
     * This class never assigns it; it is only cleared in onDestroy.
     */
    protected ProgressDialog dialog;
    /**
     * This class never assigns it; it is only cleared in onDestroy.
     */
    protected ImageView btnBack;
    /**
     * Created in onCreate; isLogedIn and doLogOut read and write the login keys through it.
     */
    protected AppPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fm = getSupportFragmentManager();

        pref = new AppPreferences(this);
    }

    protected void setBackButtonHandler() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 附加fragment
     *
     * @param fm          FragmentManager
     * @param clazz       具体的fragment类
     * @param tag         此fragment对应的tag
     * @param args        intent bundle 传值
     * @param layoutId    此fragment要替换的layoutId
     * @param isPopBack   是否加入fragmentBack栈管理
     */
    public void addToFragment(FragmentManager fm,
                              Class<? extends Fragment> clazz, String tag, Bundle args, int layoutId,
                              boolean isPopBack) {
        // Looking the fragment up by tag first means a repeated call with the same tag reuses the
        // existing instance instead of creating a duplicate.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                // Reflective creation needs an accessible no-argument constructor. An empty Bundle
                // is attached so that caller args can later be merged into getArguments() rather
                // than replacing it.
                fragment = clazz.newInstance();
                fragment.setArguments(new Bundle());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // In this overload an already-added fragment is left untouched, so a repeated call with
        // the same tag does nothing. The overloads below pop back to it instead.
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            // putAll merges into the existing bundle, so keys left from an earlier call on a
            // reused fragment survive unless they are overwritten. Null or empty args leave the
            // bundle unchanged.
            if (args != null && !args.isEmpty()) {
                fragment.getArguments().putAll(args);
            }
            // replace removes whatever fragments sit in layoutId and shows this one under tag,
            // which is the key that later findFragmentByTag calls use.
            ft.replace(layoutId, fragment, tag);
            if (isPopBack) {// 是否将此Fragment于回退栈中管理
                // The tag doubles as the back-stack entry name, which lets popBackStack(tag, 0) in
                // the other overloads return to this entry.
                ft.addToBackStack(tag);
            }
            // commitAllowingStateLoss lets the call run after onSaveInstanceState without
            // throwing, at the cost that the change may be lost if the activity state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 附加fragment
     *
     * @param fm          FragmentManager
     * @param clazz       具体的fragment类
     * @param tag         此fragment对应的tag
     * @param args        intent bundle 传值
     * @param layoutId    此fragment要替换的layoutId
     * @param isPopBack   是否加入fragmentBack栈管理
     * @param isNeedAnimation 是否需要切换相关的动画效果
     */
    public void addToFragment(FragmentManager fm,
                              Class<? extends Fragment> clazz, String tag, Bundle args, int layoutId,
                              boolean isPopBack, boolean isNeedAnimation) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
                fragment.setArguments(new Bundle());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // When the fragment is already added, popBackStack(tag, 0) pops the entries above the one
        // named tag and keeps that entry. It runs asynchronously and does nothing if no entry has
        // that name, for example when the fragment was added with isPopBack false.
        if (fragment.isAdded()) {
            fm.popBackStack(tag, 0);
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (args != null && !args.isEmpty()) {
                fragment.getArguments().putAll(args);
            }
            // The four-argument form also sets the pop animations, so back navigation reuses
            // right_enter and left_out. The two-argument form animates only this transaction.
            if (isNeedAnimation) {
                ft.setCustomAnimations(R.anim.right_enter,
                        R.anim.left_out, R.anim.right_enter,
                        R.anim.left_out);
            } else {
                ft.setCustomAnimations(R.anim.show,
                        R.anim.dismiss);
            }
            ft.replace(layoutId, fragment, tag);
            if (isPopBack) {
                ft.addToBackStack(tag);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 附加fragment
     *
     * @param fm          FragmentManager
     * @param clazz       具体的fragment类
     * @param tag         此fragment对应的tag
     * @param args        intent bundle 传值
     * @param layoutId    此fragment要替换的layoutId
     * @param isPopBack   是否加入fragmentBack栈管理
     * @param status     此fragment对应的状态码
     * @param isNeedAnimation 是否需要切换相关的动画效果
     */
    public void addToFragment(FragmentManager fm,
                              Class<? extends Fragment> clazz, String tag, Bundle args, int layoutId,
                              boolean isPopBack, int status, boolean isNeedAnimation) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
                fragment.setArguments(new Bundle());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // This overload follows the same lookup and pop-or-replace flow as the one above.
        if (fragment.isAdded()) {
            fm.popBackStack(tag, 0);
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (args != null && !args.isEmpty()) {
                fragment.getArguments().putAll(args);
            }
            if (isNeedAnimation) {
                ft.setCustomAnimations(R.anim.right_enter,
                        R.anim.left_out, R.anim.right_enter,
                        R.anim.left_out);
            } else {
                ft.setCustomAnimations(R.anim.show,
                        R.anim.dismiss);
            }
            ft.replace(layoutId, fragment, tag);
            if (isPopBack) {
                ft.addToBackStack(tag);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 设置没有参数的activity launch对象
     *
     * @param mContext
     * @param clazz    具体的activity类
     */
    protected void launchActivity(Activity mContext,
                                  Class<?> clazz, boolean isNeedAnimation) {
        // Starts clazz with no extras. overridePendingTransition must follow startActivity
        // directly to apply to this transition.
        Intent intent = new Intent(mContext, clazz);
        mContext.startActivity(intent);
        if (isNeedAnimation)
            mContext.overridePendingTransition(R.anim.right_enter,
                    R.anim.left_out);
    }

    /**
     * 设置退出带动画
     *
     * @param activity
     */
    protected void finishActivity(Activity activity, boolean isNeedAnimation) {
        // overridePendingTransition called right after finish sets the animation for leaving this
        // activity.
        activity.finish();
        if (isNeedAnimation) {
            activity.overridePendingTransition(R.anim.right_enter,
                    R.anim.left_out);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    protected boolean isLogedIn() {
        // An empty stored token counts as logged out, which is why doLogOut writes empty strings
        // rather than removing the keys.
        String token = pref.getPref("com.catering.zy.token");
        return (token.length() > 0);
    }

    protected boolean doLogOut() {
        // Returns true once both the account id and the token are overwritten with empty strings;
        // any exception while saving is printed and yields false.
        boolean result = false;
        try {
            pref.savePref("com.catering.zy.acc_id", "");
            pref.savePref("com.catering.zy.token", "");
            result = true;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return result;
    }

    protected void popBackStack(FragmentManager fragmentManager) {
        // Pops only the top back-stack entry, asynchronously.
        fragmentManager.popBackStack();
    }

    // network
    protected boolean isNetworkAvailable(Context context) {
        // Returns true only when the service exists and the active network reports connected. With
        // no active network, getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // References are cleared before super.onDestroy, so helpers that use fm or pref must not
        // run after this point.
        this.fm = null;
        this.dialog = null;
        this.btnBack = null;
        this.pref = null;
        super.onDestroy();
    }

}
