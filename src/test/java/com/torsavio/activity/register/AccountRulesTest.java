/*
 * Robolectric tests for the checks on the login, register, sign-up detail and password reset
 * screens, and for how each screen handles a server refusal. Each screen is built straight from an
 * intent aimed at itself. The click helper returns the message of the dialog a click opened.
 * Checks are tested in the order the screens apply them: each step fixes the field that just
 * failed, so the next check shows its message. Server replies are awaited either as a dialog,
 * through dialogWhenReplied, or as a toast. The register test also runs the verification-code
 * countdown on the main looper.
 */
package com.torsavio.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.CheckPhoneActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.SetPhoneActivity_n;
import com.torsavio.activity.start.LoginActivity_n;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules under the account jobs: form checks in the code's order, server refusals, the code countdown. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @BeforeClass
    public static void up() throws Exception {
        Backend.restart();
    }

    @AfterClass
    public static void down() throws Exception {
        Backend.stop();
    }

    @Before
    public void prepare() {
        Host.prepare();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup runs the activity through create, start and resume, so its views and listeners
        // exist before the test types anything.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Clicks the view and returns the message of the dialog it opened. */
    private static String click(Activity a, int id) {
        // The reset stops a dialog from an earlier click from being taken for this one; null means
        // the click opened no dialog, for example when its answer comes later from the server.
        ShadowAlertDialog.reset();
        a.findViewById(id).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static String dialogWhenReplied() throws Exception {
        // Any dialog counts, so the caller must have reset ShadowAlertDialog beforehand; the tests
        // do this by calling click first.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginChecksTheFormAndSendsTheTypedPassword() throws Exception {
        LoginActivity_n login = open(LoginActivity_n.class);
        // Username is checked before password, so the second message appears only once a name is
        // typed.
        assertEquals("请输入用户名", click(login, R.id.button_user));
        type(login, R.id.userName, Session.MEMBER);
        assertEquals("请输入密码", click(login, R.id.button_user));

        // a guest's saved password must not replace the password someone types for another account
        login.findViewById(R.id.button_tourist).performClick();
        // Waits until the guest login has started the next screen, so the guest's details have
        // been saved.
        Backend.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        LoginActivity_n later = open(LoginActivity_n.class);
        // The new login screen opens with the guest's name filled in.
        assertTrue(((TextView) later.findViewById(R.id.userName)).getText().toString().startsWith("guest"));
        type(later, R.id.userName, Session.MEMBER);
        type(later, R.id.passWord, Session.PASSWORD);
        later.findViewById(R.id.button_user).performClick();
        // Reaching MainTabActivity_n with the member's name shows the typed password was sent, not
        // the guest's saved one.
        Backend.waitFor(() -> {
            Intent next = shadowOf(later).getNextStartedActivity();
            return next != null && MainTabActivity_n.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void registerCodeNeedsAgreementAndANewPhoneThenCountsDown() throws Exception {
        RegisterActivity_n register = open(RegisterActivity_n.class);
        // The agreement box is checked before the phone number, even when the number is empty.
        assertEquals("未勾选协议", click(register, R.id.lay_getCode));
        ((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
        assertEquals("请输入11位手机号码", click(register, R.id.lay_getCode));
        type(register, R.id.userphone, "1390000");
        // A seven-digit number still gets the same message, so the length must be exactly 11.
        assertEquals("请输入11位手机号码", click(register, R.id.lay_getCode));

        type(register, R.id.userphone, Session.MEMBER);
        register.findViewById(R.id.lay_getCode).performClick();
        Backend.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A phone that is already registered is refused with a toast, and the button stays usable.
        assertTrue(register.findViewById(R.id.lay_getCode).isEnabled());

        type(register, R.id.userphone, "13900000088");
        register.findViewById(R.id.lay_getCode).performClick();
        Backend.smsCode("13900000088");
        Backend.idle(300);
        TextView countdown = (TextView) register.findViewById(R.id.tv_code);
        // One second after the code is sent the countdown reads 59秒, so it counts down from 60;
        // the button is disabled while it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", countdown.getText().toString());
        assertFalse(register.findViewById(R.id.lay_getCode).isEnabled());
        // After 61 more seconds the countdown has ended, and the button is enabled again with the
        // retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", countdown.getText().toString());
        assertTrue(register.findViewById(R.id.lay_getCode).isEnabled());
    }

    @Test
    public void signUpFormIsCheckedInOrder() {
        UserDescActivity_n desc = open(UserDescActivity_n.class);
        assertEquals("请输入昵称", click(desc, R.id.btn_register));
        // The nickname must be 2 to 8 characters: "a" (1) and "abcdefghi" (9) fail, and "ab"
        // passes.
        type(desc, R.id.edit_nickname, "a");
        assertEquals("昵称长度为2到8位", click(desc, R.id.btn_register));
        type(desc, R.id.edit_nickname, "abcdefghi");
        assertEquals("昵称长度为2到8位", click(desc, R.id.btn_register));
        type(desc, R.id.edit_nickname, "ab");
        assertEquals("请输入密码", click(desc, R.id.btn_register));
        // The password must be 6 to 12 characters: 5 and 13 digits fail, and 6 passes.
        type(desc, R.id.edit_passWord, "12345");
        assertEquals("密码长度为6到12位", click(desc, R.id.btn_register));
        type(desc, R.id.edit_passWord, "1234567890123");
        assertEquals("密码长度为6到12位", click(desc, R.id.btn_register));
        type(desc, R.id.edit_passWord, "123456");
        assertEquals("请输入确认密码", click(desc, R.id.btn_register));
        // The confirmation must equal the password exactly; one differing digit is refused.
        type(desc, R.id.confirm_password, "123457");
        assertEquals("密码与确认密码不相同", click(desc, R.id.btn_register));
    }

    @Test
    public void resetRefusesUnknownPhonesAndWrongCodes() throws Exception {
        CheckPhoneActivity_n check = open(CheckPhoneActivity_n.class);
        type(check, R.id.userphone, "13900000099");
        click(check, R.id.lay_getCode);
        // An unregistered phone is refused with a dialog after the server replies, and the code
        // button stays enabled.
        assertEquals("该手机号未注册", dialogWhenReplied());
        assertTrue(check.findViewById(R.id.lay_getCode).isEnabled());

        // An empty code is refused before any request is sent.
        assertEquals("请输入验证码", click(check, R.id.getCode));
        type(check, R.id.userphone, Session.MEMBER);
        click(check, R.id.lay_getCode);
        Backend.smsCode(Session.MEMBER);
        // A code that differs from the one sent is refused by the server, and the verify button
        // stays enabled.
        type(check, R.id.ed_code, "000000");
        click(check, R.id.getCode);
        assertEquals("验证码错误", dialogWhenReplied());
        assertTrue(check.findViewById(R.id.getCode).isEnabled());

        // The screen is built with the wrong code as the verification extra, so once every form
        // check passes the server still refuses it.
        SetPhoneActivity_n set = Robolectric.buildActivity(SetPhoneActivity_n.class,
                new Intent(check, SetPhoneActivity_n.class).putExtra("username", Session.MEMBER)
                        .putExtra("verification", "000000")).setup().get();
        assertEquals("请输入密码", click(set, R.id.btn_register));
        type(set, R.id.edit_password, "12345");
        assertEquals("密码长度为6到12位", click(set, R.id.btn_register));
        type(set, R.id.edit_password, "123456");
        assertEquals("请输入确认密码", click(set, R.id.btn_register));
        type(set, R.id.edit_confirm_password, "654321");
        assertEquals("密码与确认密码不相同", click(set, R.id.btn_register));
        type(set, R.id.edit_confirm_password, "123456");
        click(set, R.id.btn_register);
        assertEquals("验证码错误", dialogWhenReplied());
    }
}
