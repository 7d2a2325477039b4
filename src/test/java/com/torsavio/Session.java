/*
 * Logs in through the real LoginActivity_n: it fills the user name and password fields, taps the
 * login button and pumps the looper until the login screen has started MainTabActivity_n.
 * Host.prepare() runs first because the screens reached from here start their tabs through
 * LocalActivityManager. The returned User is the shared application object.
 */
package com.torsavio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.start.LoginActivity_n;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs a user in through the app's own login screen, as a person would before reaching deeper screens. */
public final class Session {

    /** Seed users of stubs/data.json (password 123456). */
    public static final String OWNER = "13800000001";
    public static final String MEMBER = "13800000002";
    public static final String PASSWORD = "123456";

    private Session() {
    }

    public static User login(String userName, String password) throws Exception {
        Host.prepare();
        LoginActivity_n login = Robolectric.buildActivity(LoginActivity_n.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity_n.class)).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(userName);
        ((EditText) login.findViewById(R.id.passWord)).setText(password);
        login.findViewById(R.id.button_user).performClick();
        // Only the next started intent is looked at, so the wait succeeds only if the main tabs
        // are the first screen the login screen starts.
        Backend.waitFor(() -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainTabActivity_n.class.getName().equals(next.getComponent().getClassName());
        });
        // The intent is consumed so that later getNextStartedActivity calls in a test do not see
        // it again. Tests build MainTabActivity_n themselves when they need it.
        shadowOf(login).getNextStartedActivity();
        return (User) RuntimeEnvironment.getApplication();
    }
}
