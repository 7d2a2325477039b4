/*
 * Drives the app's account screens through Robolectric, one test per job: first-run guest sign-up
 * through the two guides, login that remembers a password, guest entry, phone registration with
 * code, agreement and avatar, and a password reset by code. Each test opens a screen with open and
 * clicks its real controls. next then waits for the reply-driven start of the following screen,
 * and that intent is fed back into open, so screens chain in the order the app shows them. The
 * Backend server lives for the whole class, while Host.prepare runs before every test. The last
 * tests leave screens early, cut the network, reuse a sign-up form and check a terms-page link's
 * thread.
 */
package com.torsavio.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.CheckPhoneActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.SetPhoneActivity_n;
import com.torsavio.activity.User;
import com.torsavio.activity.register.RegisterActivity_n;
import com.torsavio.activity.register.UserDescActivity_n;
import com.torsavio.activity.register.XieyiActivity_n;
import com.torsavio.utils.MyPreference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The five account jobs, each from where the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * Runs once for the class, so every test shares one server and the accounts it holds; the
     * reset test's new password for Session.OWNER stays in place for later tests.
     */
    @BeforeClass
    public static void up() throws Exception {
        Backend.restart();
    }

    @AfterClass
    public static void down() throws Exception {
        Backend.stop();
    }

    /**
     * Runs before each test, unlike the server restart, so per-test app state is prepared while
     * server accounts carry over.
     */
    @Before
    public void prepare() {
        Host.prepare();
    }

    /**
     * setup() drives create, start, post-create, resume and visible, so the returned activity has
     * its views inflated and clickable.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Gives the login screen the same intent a launcher tap would send, with its main action and
     * launcher category, rather than one built by another screen.
     */
    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Waits for the activity to start the given screen and returns the intent it built. */
    static Intent next(Activity from, Class<?> type) throws Exception {
        // Only peeks, so the condition can be checked again and again without consuming anything;
        // only the oldest unconsumed start is looked at, so an earlier start of another screen
        // must be taken first or the wait never matches.
        Backend.waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        // Consumes the matched intent so the next call on this activity sees the start after it.
        return shadowOf(from).getNextStartedActivity();
    }

    static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns a guide to its last page, where its button is. */
    static void lastPage(Activity a) {
        // Jumps straight to the last index without scrolling; with an adapter of 3 pages this
        // selects item 2.
        ViewPager pager = (ViewPager) a.findViewById(R.id.moveNews_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Runs the main-looper work the page change posted, so the last page's button is in place
        // before a test clicks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstRunSignsUpAGuestAndTheNextStartOffersItsName() throws Exception {
        // On a fresh install the login screen starts the intro guide by itself instead of waiting
        // for input.
        LoginActivity_n first = open(LoginActivity_n.class, launcher());
        OpenActivity_n intro = open(OpenActivity_n.class, next(first, OpenActivity_n.class));
        lastPage(intro);
        intro.findViewById(R.id.button_in).performClick();
        // Entering from the intro has already stored a generated guest login name and a six-digit
        // password by the time the second guide opens.
        OpenActivity2_n guide = open(OpenActivity2_n.class, next(intro, OpenActivity2_n.class));
        String name = MyPreference.getInstance(guide).getLoginName();
        assertTrue(name.startsWith("guest"));
        assertTrue(MyPreference.getInstance(guide).getPassword().matches("\\d{6}"));
        // The application object doubles as the current User; 1 marks a guest and 0 a member, as
        // the login test checks.
        assertEquals(1, ((User) RuntimeEnvironment.getApplication()).getIsGuest());
        lastPage(guide);
        guide.findViewById(R.id.iv_in).performClick();
        next(guide, MainTabActivity_n.class);

        LoginActivity_n later = open(LoginActivity_n.class, launcher());
        // On a later start nothing is launched at once: the login screen stays and shows the saved
        // guest name.
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(name, text(later, R.id.userName));
        later.findViewById(R.id.button_user).performClick();
        next(later, MainTabActivity_n.class);
    }

    @Test
    public void loginRemembersThePasswordAndAWrongOneIsRefused() throws Exception {
        LoginActivity_n login = open(LoginActivity_n.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_n.class));
        text(login, R.id.userName, Session.MEMBER);
        text(login, R.id.passWord, "654321");
        login.findViewById(R.id.button_user).performClick();
        // The refusal comes back as a toast after the reply, so the test waits for it, then checks
        // that no screen was started.
        Backend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        text(login, R.id.passWord, Session.PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_mima)).setChecked(true);
        login.findViewById(R.id.button_user).performClick();
        next(login, MainTabActivity_n.class);
        assertEquals(0, ((User) RuntimeEnvironment.getApplication()).getIsGuest());

        // A new launch shows the member name, the password and a still-ticked box, all restored
        // from what the login saved.
        LoginActivity_n later = open(LoginActivity_n.class, launcher());
        assertEquals(Session.MEMBER, text(later, R.id.userName));
        assertEquals(Session.PASSWORD, text(later, R.id.passWord));
        assertTrue(((CheckBox) later.findViewById(R.id.cb_mima)).isChecked());
    }

    @Test
    public void guestEntersFromTheLoginScreen() throws Exception {
        LoginActivity_n login = open(LoginActivity_n.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_n.class));
        // The guest button signs in a generated guest account without any typed name.
        login.findViewById(R.id.button_tourist).performClick();
        next(login, MainTabActivity_n.class);
        User user = (User) RuntimeEnvironment.getApplication();
        assertEquals(1, user.getIsGuest());
        assertTrue(user.getUsername().startsWith("guest"));
    }

    @Test
    public void registerWithCodeAgreementAndAvatarThenLogIn() throws Exception {
        // Each registering test uses its own phone number, since the server keeps accounts for the
        // whole class.
        String phone = "13900000077";
        LoginActivity_n login = open(LoginActivity_n.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_n.class));
        login.findViewById(R.id.new_user).performClick();
        RegisterActivity_n register = open(RegisterActivity_n.class, next(login, RegisterActivity_n.class));
        text(register, R.id.userphone, phone);

        register.findViewById(R.id.register_xieyi).performClick();
        Intent toTerms = next(register, XieyiActivity_n.class);
        XieyiActivity_n terms = open(XieyiActivity_n.class, toTerms);
        WebView web = (WebView) terms.findViewById(R.id.word_web_view);
        // The terms page URL is built from the torsavio.server system property plus a fixed path.
        assertEquals(System.getProperty("torsavio.server") + "/Content/term.html", shadowOf(web).getLastLoadedUrl());
        terms.findViewById(R.id.feedback_submit).performClick();
        // Robolectric does not route results between separately built activities, so the agreement
        // screen's result is handed to the register screen by hand; it ticks cb_xieyi.
        shadowOf(register).receiveResult(toTerms, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertTrue(((CheckBox) register.findViewById(R.id.cb_xieyi)).isChecked());

        register.findViewById(R.id.lay_getCode).performClick();
        // Reads the code the server issued to this phone after lay_getCode asked for one.
        String code = Backend.smsCode(phone);
        // A made-up code is refused with a toast and starts nothing; only the issued code moves
        // on.
        text(register, R.id.ed_code, "000000");
        register.findViewById(R.id.getCode).performClick();
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        text(register, R.id.ed_code, code);
        register.findViewById(R.id.getCode).performClick();
        UserDescActivity_n desc = open(UserDescActivity_n.class, next(register, UserDescActivity_n.class));
        // The phone number typed on the register screen arrives as the user name of the profile
        // screen.
        assertEquals(phone, text(desc, R.id.edit_username));

        desc.findViewById(R.id.user_head).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The photo item in the head popup starts a gallery pick with ACTION_PICK.
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent gallery = shadowOf(desc).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI comes back and is passed on unchanged as the data of the crop
        // intent, as asserted next.
        shadowOf(desc).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(desc).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff1b96d1);
        // The crop result carries a 150 by 150 bitmap in the data extra, which the profile screen
        // keeps as the head to upload.
        shadowOf(desc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        text(desc, R.id.edit_nickname, "织女");
        text(desc, R.id.edit_passWord, "abc12345");
        text(desc, R.id.confirm_password, "abc12345");
        desc.findViewById(R.id.btn_register).performClick();
        // Registering ends back on the login screen with a success toast.
        next(desc, LoginActivity_n.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Logging in directly checks what the server stored: a member, the nickname, and a head
        // URL under the upload path rather than a default picture.
        User user = Session.login(phone, "abc12345");
        assertEquals(0, user.getIsGuest());
        assertEquals("织女", user.getNickname());
        assertTrue(user.getHeaderURL().contains("/Content/upload/"));
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        LoginActivity_n login = open(LoginActivity_n.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_n.class));
        login.findViewById(R.id.forget_password).performClick();
        CheckPhoneActivity_n check = open(CheckPhoneActivity_n.class, next(login, CheckPhoneActivity_n.class));
        // The reset is done for Session.OWNER, whose code is read back from the server just like
        // in registration.
        text(check, R.id.userphone, Session.OWNER);
        check.findViewById(R.id.lay_getCode).performClick();
        text(check, R.id.ed_code, Backend.smsCode(Session.OWNER));
        check.findViewById(R.id.getCode).performClick();
        SetPhoneActivity_n set = open(SetPhoneActivity_n.class, next(check, SetPhoneActivity_n.class));
        // The checked phone arrives on the new-password screen as its user name.
        assertEquals(Session.OWNER, text(set, R.id.edit_username));
        text(set, R.id.edit_password, "newpass1");
        text(set, R.id.edit_confirm_password, "newpass1");
        set.findViewById(R.id.btn_register).performClick();
        LoginActivity_n again = open(LoginActivity_n.class, next(set, LoginActivity_n.class));
        text(again, R.id.userName, Session.OWNER);
        text(again, R.id.passWord, Session.PASSWORD);
        again.findViewById(R.id.button_user).performClick();
        // After the reset the old Session.PASSWORD is refused, and only the new one leads to the
        // main tabs.
        Backend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        text(again, R.id.passWord, "newpass1");
        again.findViewById(R.id.button_user).performClick();
        next(again, MainTabActivity_n.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static Intent to(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Clicks the control and leaves the screen before the reply comes. */
    static void leave(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
        screen.pause().stop().destroy();
    }

    /**
     * Pairs ids and values by index; values must be at least as long as ids.
     */
    static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            text(a, ids[i], values[i]);
        }
    }

    /**
     * Field order matches the values passed with it: nickname, password, password again.
     */
    static final int[] SIGN_UP = {R.id.edit_nickname, R.id.edit_passWord, R.id.confirm_password};

    @Test
    public void repliesToScreensAlreadyLeftAreDropped() throws Exception {
        ActivityController<LoginActivity_n> login = Robolectric.buildActivity(LoginActivity_n.class, to(LoginActivity_n.class)).setup();
        fill(login.get(), new int[] {R.id.userName, R.id.passWord}, Session.MEMBER, Session.PASSWORD);
        leave(login, R.id.button_user);
        leave(Robolectric.buildActivity(LoginActivity_n.class, to(LoginActivity_n.class)).setup(), R.id.button_tourist);
        ActivityController<RegisterActivity_n> register = Robolectric.buildActivity(RegisterActivity_n.class, to(RegisterActivity_n.class)).setup();
        fill(register.get(), new int[] {R.id.userphone, R.id.ed_code}, "13900000055", "000000");
        leave(register, R.id.getCode);
        ActivityController<CheckPhoneActivity_n> check = Robolectric.buildActivity(CheckPhoneActivity_n.class, to(CheckPhoneActivity_n.class)).setup();
        fill(check.get(), new int[] {R.id.userphone, R.id.ed_code}, Session.MEMBER, "000000");
        leave(check, R.id.getCode);
        // Built directly with username and verification extras so the password screen can send
        // without the code-check step.
        ActivityController<SetPhoneActivity_n> set = Robolectric.buildActivity(SetPhoneActivity_n.class, to(SetPhoneActivity_n.class)
                .putExtra("username", Session.MEMBER).putExtra("verification", "000000")).setup();
        fill(set.get(), new int[] {R.id.edit_password, R.id.edit_confirm_password}, "123456", "123456");
        leave(set, R.id.btn_register);
        ActivityController<UserDescActivity_n> desc = Robolectric.buildActivity(UserDescActivity_n.class,
                to(UserDescActivity_n.class).putExtra("username", "13900000056")).setup();
        fill(desc.get(), SIGN_UP, "织工", "abc12345", "abc12345");
        leave(desc, R.id.btn_register);
        // Gives all five outstanding replies time to arrive and reach their destroyed screens.
        Backend.idle(2000);
    }

    /** Clicks a control while the server is unreachable and waits until the screen says so and lets it be clicked again. */
    static void clickOffline(Activity a, int id) throws Exception {
        // Clears earlier toasts and dialogs so the message checked below can only come from this
        // click.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        View control = a.findViewById(id);
        control.performClick();
        // The control must be disabled as soon as it is clicked and enabled again once the failure
        // is handled, or the wait below never ends.
        assertFalse(control.isEnabled());
        Backend.waitFor(control::isEnabled);
        // Some screens report the failure in an alert dialog and others in a toast; the dialog is
        // preferred when one was shown.
        String shown = ShadowAlertDialog.getLatestAlertDialog() == null ? ShadowToast.getTextOfLatestToast()
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals("网络连接失败，请稍后再试", shown);
    }

    @Test
    public void aNetworkFailureLeavesEveryAccountControlUsable() throws Exception {
        // Stops the server so every request fails; the finally block restarts it even if an
        // assertion fails, leaving it up for the tests after.
        Backend.stop();
        try {
            LoginActivity_n login = open(LoginActivity_n.class, to(LoginActivity_n.class));
            fill(login, new int[] {R.id.userName, R.id.passWord}, Session.MEMBER, Session.PASSWORD);
            clickOffline(login, R.id.button_user);
            // The tourist button is tried on the same screen whose login just failed, so it also
            // proves that screen is still usable.
            clickOffline(login, R.id.button_tourist);
            OpenActivity_n intro = open(OpenActivity_n.class, to(OpenActivity_n.class));
            lastPage(intro);
            clickOffline(intro, R.id.button_in);
            RegisterActivity_n register = open(RegisterActivity_n.class, to(RegisterActivity_n.class));
            ((CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
            text(register, R.id.userphone, "13900000057");
            clickOffline(register, R.id.lay_getCode);
            CheckPhoneActivity_n check = open(CheckPhoneActivity_n.class, to(CheckPhoneActivity_n.class));
            fill(check, new int[] {R.id.userphone, R.id.ed_code}, Session.MEMBER, "123456");
            clickOffline(check, R.id.lay_getCode);
            clickOffline(check, R.id.getCode);
            SetPhoneActivity_n set = open(SetPhoneActivity_n.class, to(SetPhoneActivity_n.class)
                    .putExtra("username", Session.MEMBER).putExtra("verification", "123456"));
            fill(set, new int[] {R.id.edit_password, R.id.edit_confirm_password}, "123456", "123456");
            clickOffline(set, R.id.btn_register);
            UserDescActivity_n desc = open(UserDescActivity_n.class, to(UserDescActivity_n.class).putExtra("username", "13900000057"));
            fill(desc, SIGN_UP, "织工", "abc12345", "abc12345");
            clickOffline(desc, R.id.btn_register);
        } finally {
            Backend.restart();
        }
    }

    @Test
    public void aHeadPickedOnALeftSignUpFormIsNotSentWithTheNextOne() throws Exception {
        // A form picks and crops a head and is destroyed unsent; a second form for the same phone
        // then registers without picking one.
        String phone = "13900000058";
        ActivityController<UserDescActivity_n> first = Robolectric.buildActivity(UserDescActivity_n.class,
                to(UserDescActivity_n.class).putExtra("username", phone)).setup();
        UserDescActivity_n left = first.get();
        left.findViewById(R.id.user_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent gallery = shadowOf(left).getNextStartedActivity();
        shadowOf(left).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(left).getNextStartedActivity();
        shadowOf(left).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        first.pause().stop().destroy();

        UserDescActivity_n desc = open(UserDescActivity_n.class, to(UserDescActivity_n.class).putExtra("username", phone));
        fill(desc, SIGN_UP, "织工", "abc12345", "abc12345");
        desc.findViewById(R.id.btn_register).performClick();
        next(desc, LoginActivity_n.class);
        // The account must get the server's default avatar path, so the head picked on the
        // destroyed form was not kept and sent.
        assertTrue(Session.login(phone, "abc12345").getHeaderURL().endsWith("/Content/images/avatar.png"));
    }

    @Test
    public void aLinkOnTheTermsPageIsLoadedOnTheMainThread() throws Exception {
        XieyiActivity_n terms = open(XieyiActivity_n.class, to(XieyiActivity_n.class));
        final List<Thread> loads = new CopyOnWriteArrayList<Thread>();
        // Records the thread loadUrl is called on without calling super, so no page is fetched.
        WebView link = new WebView(terms) {
            @Override
            public void loadUrl(String url) {
                loads.add(Thread.currentThread());
            }
        };
        WebView web = (WebView) terms.findViewById(R.id.word_web_view);
        ((ViewGroup) web.getParent()).addView(link); // a page shown in the screen, as the browser is
        // Returning true means the terms screen's client takes over the link instead of letting
        // the WebView follow it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(link, System.getProperty("torsavio.server") + "/Content/help.html"));
        Backend.waitFor(() -> !loads.isEmpty());
        // The load it starts must run on the main thread, whatever thread the client handed it to.
        assertEquals(Looper.getMainLooper().getThread(), loads.get(0));
    }
}
