/*
 * Robolectric tests for the rules behind the settings screens: local input checks, replies the
 * server refuses, and results passed back between screens. Each test logs in through Session,
 * opens a screen either by tapping a tab or by building it directly with screen, then types, taps
 * and waits on Backend.waitFor until a dialog, toast, enabled state or list count shows the
 * outcome. Most driving helpers come from InstallJobsTest. One backend serves the whole class: it
 * is started before the first test, stopped after the last, and restarted by any test that stops
 * it.
 */
package com.torsavio.activity.install;

import static com.torsavio.activity.install.InstallJobsTest.MEMBER_ID;
import static com.torsavio.activity.install.InstallJobsTest.PRODUCT;
import static com.torsavio.activity.install.InstallJobsTest.answer;
import static com.torsavio.activity.install.InstallJobsTest.decode;
import static com.torsavio.activity.install.InstallJobsTest.favourites;
import static com.torsavio.activity.install.InstallJobsTest.open;
import static com.torsavio.activity.install.InstallJobsTest.started;
import static com.torsavio.activity.install.InstallJobsTest.tab;
import static com.torsavio.activity.install.InstallJobsTest.tap;
import static com.torsavio.activity.install.InstallJobsTest.text;
import static com.torsavio.activity.install.InstallJobsTest.type;
import static com.torsavio.activity.install.InstallJobsTest.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.R;
import com.torsavio.activity.RestPasswordActivity_n;
import com.torsavio.activity.User;
import com.torsavio.activity.companylist.CompanyListAdapter_n;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.zxing.MipcaActivityCapture;

import java.util.Arrays;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the settings jobs rest on: input checks, refusals of the stand-in, results coming back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallRulesTest {

    /**
     * Runs once for the class, so all tests share one backend and its data.
     */
    @BeforeClass
    public static void start() throws Exception {
        Backend.restart();
    }

    @AfterClass
    public static void stop() throws Exception {
        Backend.stop();
    }

    @Before
    public void prepare() {
        Host.prepare();
        // Clears the static lastClickTime left behind by an earlier test, so every test starts
        // from the same ActivityUtils state.
        ReflectionHelpers.setStaticField(ActivityUtils.class, "lastClickTime", 0L);
    }

    @Test
    public void passwordChangeChecksTheFieldsFirstAndDisablesSubmitWhileItRuns() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        PersonalActivity_n me = open(PersonalActivity_n.class, tap(tab(), R.id.button_personal));
        RestPasswordActivity_n change = open(RestPasswordActivity_n.class, tap(me, R.id.password_edite));
        // Each row is old, new and confirm password plus the dialog text expected; each row breaks
        // one check: an empty old password, a five-character old password outside the 6 to 12
        // range, old equal to new, and confirm differing from new.
        String[][] cases = {{"", "abcdef", "abcdef", "请输入旧密码"}, {"12345", "abcdef", "abcdef", "密码长度为6到12位"},
                {"abcdef", "abcdef", "abcdef", "原密码与新密码不能相同"}, {"123456", "abcdef", "abcdeg", "新密码与确认密码不相同"}};
        // answer confirms the expected dialog and dismisses it, so the next row starts from a
        // screen with no dialog open.
        for (String[] c : cases) {
            type(change, R.id.edit_oldpassword, c[0]);
            type(change, R.id.edit_newpassword, c[1]);
            type(change, R.id.edit_confireword, c[2]);
            tap(change, R.id.submit_button);
            answer(c[3], AlertDialog.BUTTON_POSITIVE);
        }
        // The new password field still holds "abcdef" from the last row, so with "654321" and a
        // matching confirm every local check passes and only the server can refuse.
        type(change, R.id.edit_oldpassword, "654321");
        type(change, R.id.edit_confireword, "abcdef");
        change.findViewById(R.id.submit_button).performClick(); // the reply waits for the main looper
        // Checked straight after the click, before the reply is handled: submit stays disabled
        // while the request is in flight.
        assertFalse(change.findViewById(R.id.submit_button).isEnabled());
        Backend.waitFor(() -> change.findViewById(R.id.submit_button).isEnabled());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfileWithANonNumericAgeIsRefusedAndNothingChanges() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        PersonalActivity_n me = open(PersonalActivity_n.class, tap(tab(), R.id.button_personal));
        tap(me, R.id.edite_button);
        type(me, R.id.edit_age, "三十");
        type(me, R.id.edit_nikname, "小李");
        tap(me, R.id.feedback_submit);
        // A non-numeric age must be refused and shown in a toast; the later lines check that the
        // shown profile, the edit mode and the stored nickname all keep their old values.
        Backend.waitFor(() -> "年龄格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("李小姐", "29"), Arrays.asList(text(me, R.id.text_nikname), text(me, R.id.text_age)));
        assertEquals(View.VISIBLE, me.findViewById(R.id.feedback_submit).getVisibility());
        assertEquals("李小姐", userInfo(Session.MEMBER).getString("Nickname"));
    }

    @Test
    public void aFavouriteUnpraisedThenRemovedShowsBothOnReturn() throws Exception {
        // Adds a second favourite before login, so the store list is expected to hold two rows.
        Backend.api("POST", "favorites/product", MEMBER_ID, "{\"ProductID\":\"" + PRODUCT + "\"}");
        Session.login(Session.MEMBER, Session.PASSWORD);
        StoreActivity_n store = open(StoreActivity_n.class, tap(tab(), R.id.button_store));
        ListView list = (ListView) store.findViewById(R.id.news_list);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("2", praiseShown(list));

        CompanyProductDesActivity_n product = openRow(store, list);
        tap(product, R.id.best);
        // layout_parise becoming enabled again marks the end of the praise request.
        Backend.waitFor(() -> product.findViewById(R.id.layout_parise).isEnabled());
        // The store only learns of the change through the returned result, so the praise count is
        // read after back.
        back(store, product);
        assertEquals("1", praiseShown(list));

        CompanyProductDesActivity_n again = openRow(store, list);
        tap(again, R.id.best);
        Backend.waitFor(() -> again.findViewById(R.id.layout_parise).isEnabled());
        tap(again, R.id.store);
        Backend.waitFor(() -> again.findViewById(R.id.layout_store).isEnabled());
        back(store, again);
        // Removing the favourite drops a row from the list and from the stored favourites alike.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, favourites().length());
    }

    @Test
    public void aGuestIsAskedToLogInBeforeGivingFeedback() throws Exception {
        Session.login("guest100001", "654321");
        AbortActivity_n about = open(AbortActivity_n.class, tap(tab(), R.id.button_abort));
        // A null result means the tap started no activity; the login question comes first.
        assertNull(tap(about, R.id.abort_yijian));
        answer("您尚未登录，是否登录？", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity_n.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aFrameWithoutACodeKeepsTheScannerOpen() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        MipcaActivityCapture scanner = open(MipcaActivityCapture.class, tap(tab(), R.id.button_saosao));
        byte[] blank = new byte[320 * 240 * 3 / 2];
        Arrays.fill(blank, (byte) 128);
        decode(scanner, blank, 320, 240);
        Backend.idle(300);
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());
    }

    @Test
    public void theCompanyTabOpenedBeforeItsListArrivesShowsTheCompanies() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        // Only create runs here, so the company tab is clicked before the screen starts and before
        // its data has arrived.
        ActivityController<StoreActivity_n> store = Robolectric.buildActivity(StoreActivity_n.class,
                tap(tab(), R.id.button_store)).create();
        store.get().findViewById(R.id.bt_company).performClick();
        store.start().resume().visible();
        ListView list = (ListView) store.get().findViewById(R.id.news_list);
        // Passes once the loading dialog is gone and the list has switched to the company adapter
        // with its single entry.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter() instanceof CompanyListAdapter_n
                && list.getAdapter().getCount() == 1);
    }

    static <T extends Activity> ActivityController<T> screen(Class<T> type) {
        // Builds the screen from an explicit intent, without tapping through the tab host.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void leave(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
        // Tears the screen down right after the click, so any reply arrives after the activity is
        // destroyed.
        screen.pause().stop().destroy();
    }

    @Test
    public void repliesToSettingsScreensAlreadyLeftAreDropped() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        ActivityController<RestPasswordActivity_n> change = screen(RestPasswordActivity_n.class).setup();
        type(change.get(), R.id.edit_oldpassword, "111111");
        type(change.get(), R.id.edit_newpassword, "abcdef");
        type(change.get(), R.id.edit_confireword, "abcdef");
        leave(change, R.id.submit_button);
        ActivityController<PersonalActivity_n> me = screen(PersonalActivity_n.class).setup();
        tap(me.get(), R.id.edite_button);
        type(me.get(), R.id.edit_age, "三十");
        leave(me, R.id.feedback_submit);
        ActivityController<FeedBackActivity_n> feedback = screen(FeedBackActivity_n.class).setup();
        type(feedback.get(), R.id.content, "希望能按门幅筛选面料");
        leave(feedback, R.id.feedback_submit);
        ActivityController<CompanyRegisterActivity_n> form = screen(CompanyRegisterActivity_n.class).setup();
        type(form.get(), R.id.et_name, "苏州丽纺面料有限公司");
        leave(form, R.id.feedback_submit);
        // Store and about screens are created and destroyed at once, so work begun in create also
        // finishes after destruction.
        screen(StoreActivity_n.class).create().destroy();
        screen(AbortActivity_n.class).create().destroy();
        // Gives the late replies time to arrive; the test has no assertion, so it fails only if
        // handling a reply throws.
        Backend.idle(2000);
    }

    /** Waits until the screen is no longer blocked: its loading dialog gone, or the control usable again. */
    static void unblocked(View control, String message) throws Exception {
        // A null control means only the loading dialog has to close. The toast must then show the
        // expected message, so a screen blocked or silent after a failure fails here.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && (control == null || control.isEnabled()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrFailedRepliesLeaveNoSettingsScreenBlocked() throws Exception {
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        String id = user.getUserId_2();
        user.setUserId("00000000-0000-0000-0000-000000000000"); // a session the server no longer knows
        screen(StoreActivity_n.class).setup();
        // The store screen must clear its loading dialog and show the session message rather than
        // stay blocked.
        unblocked(null, "用户不存在或登录已失效，请重新登录");
        user.setUserId(id);
        // With the backend stopped every request fails, so each screen below must unblock and show
        // the connection message.
        Backend.stop();
        try {
            String offline = "网络连接失败，请稍后再试";
            screen(StoreActivity_n.class).setup();
            unblocked(null, offline);
            screen(AbortActivity_n.class).setup();
            unblocked(null, offline);
            PersonalActivity_n me = screen(PersonalActivity_n.class).setup().get();
            // Entering edit mode and submitting straight away still sends a request; the edit
            // button must become usable again once it fails.
            tap(me, R.id.edite_button);
            tap(me, R.id.feedback_submit);
            unblocked(me.findViewById(R.id.edite_button), offline);
            FeedBackActivity_n feedback = screen(FeedBackActivity_n.class).setup().get();
            type(feedback, R.id.content, "希望能按门幅筛选面料");
            feedback.findViewById(R.id.feedback_submit).performClick();
            unblocked(feedback.findViewById(R.id.feedback_submit), offline);
            RestPasswordActivity_n change = screen(RestPasswordActivity_n.class).setup().get();
            type(change, R.id.edit_oldpassword, "111111");
            type(change, R.id.edit_newpassword, "abcdef");
            type(change, R.id.edit_confireword, "abcdef");
            change.findViewById(R.id.submit_button).performClick();
            unblocked(change.findViewById(R.id.submit_button), offline);
        } finally {
            // Restarts the backend even when an assertion fails, so later tests still have a
            // server.
            Backend.restart();
        }
    }

    // ---- helpers ----

    static CompanyProductDesActivity_n openRow(StoreActivity_n store, ListView list) throws Exception {
        // Clicks row 0, then builds the product page from the intent the store started.
        list.performItemClick(null, 0, 0);
        CompanyProductDesActivity_n product = open(CompanyProductDesActivity_n.class, started());
        // A non-empty product name shows that the details have loaded.
        Backend.waitFor(() -> text(product, R.id.desc_name).length() > 0);
        return product;
    }

    /** Leaves the product page with its back button and gives its result to the favourites list. */
    static void back(StoreActivity_n store, CompanyProductDesActivity_n product) {
        // Kept before tapping back: receiveResult matches the result to the store's request
        // through the intent that opened the product page.
        Intent opened = product.getIntent();
        tap(product, R.id.button_return);
        assertTrue(product.isFinishing());
        // Robolectric does not pass results between activities by itself, so the code, result and
        // data of the finished page are handed to the store by hand.
        shadowOf(store).receiveResult(opened, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
    }

    static String praiseShown(ListView list) {
        // Builds a fresh row view from the adapter with no view to reuse, so the count read
        // reflects the adapter's current data.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.text_best)).getText().toString();
    }
}
