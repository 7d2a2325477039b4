/*
 * Covers the settings tab and each screen reached from it, starting as the app does: login, tab
 * shell, tab button. tab builds a fresh shell, opens the settings tab and drains the intents the
 * home tab started, so tap returns only the intent its own click caused. tap moves the system
 * clock forward two seconds before each click, because the app drops clicks within a second;
 * prepare resets that guard's last click time. Image pick and crop results and scanner results are
 * handed back with receiveResult, which plays the part of the system returning to the caller, and
 * saved data is checked with direct Backend.api calls.
 */
package com.torsavio.activity.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.MySubmissionActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.RestPasswordActivity_n;
import com.torsavio.activity.SelectSexPopupWindow_n;
import com.torsavio.activity.User;
import com.torsavio.activity.companyinstall.CompanyInstallActivity_n;
import com.torsavio.activity.companylist.CompanyListAdapter_n;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.zxing.MipcaActivityCapture;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The settings tab ("iinstall") and the screens it leads to, from the app's own start: login, then the tab shell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallJobsTest {

    /**
     * The member whose favourites and profile these tests change; PRODUCT is the favourite added
     * and then removed, and OTHER_FAVOURITE is the one expected to remain.
     */
    static final String MEMBER_ID = "9a6e2f47-1c83-4d05-b7e2-6f1d3c8e5a22";
    static final String PRODUCT = "d1a4f7c2-1001-4e5a-9b3c-7f2e8d6a1b01";
    static final String OTHER_FAVOURITE = "a6e3b9d4-1022-4c17-8e2f-3b5d7a9c1e02";

    /**
     * Static so the static helpers can set and read it; each tab() call replaces it.
     */
    static MainTabActivity_n shell;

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
        ReflectionHelpers.setStaticField(ActivityUtils.class, "lastClickTime", 0L); // a fresh process, as the clock
    }

    @Test
    public void hubAsksAGuestToLogInAndLetsAUserReachEachEntry() throws Exception {
        InstallActivity_n hub = tab("guest100001", "654321");
        // For a guest the personal entry starts nothing and asks in a dialog; only the positive
        // answer leads to the login screen.
        assertNull(tap(hub, R.id.button_personal));
        answer("您尚未登录，是否登录？", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity_n.class.getName(), started().getComponent().getClassName());

        hub = tab(Session.OWNER, Session.PASSWORD);
        // entries and screens are paired by index, so an entry added to one array needs its screen
        // in the same place in the other.
        int[] entries = {R.id.button_personal, R.id.button_store, R.id.button_tgbl, R.id.button_saosao,
                R.id.button_abort};
        Class<?>[] screens = {PersonalActivity_n.class, StoreActivity_n.class, MySubmissionActivity_n.class,
                MipcaActivityCapture.class, AbortActivity_n.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i].getName(), tap(hub, entries[i]).getComponent().getClassName());
        }
        tap(hub, R.id.button_mycompany);
        // The company entry starts its screen only after a network reply, so waitStarted polls for
        // the intent instead of using tap's result.
        assertEquals(CompanyMainTabActivity_n.class.getName(), waitStarted().getComponent().getClassName());
        assertEquals("绍兴华纺织造有限公司", HttpConstant.currentInfo.getName());
    }

    @Test
    public void profileEditIsSavedAndShownAndANewAvatarIsUploaded() throws Exception {
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        PersonalActivity_n me = open(PersonalActivity_n.class, tap(tab(), R.id.button_personal));
        assertEquals("李小姐", text(me, R.id.text_nikname));
        assertEquals("手机：13800000002", text(me, R.id.text_phone));
        // The QR image is decoded back to text with readQr, so the test checks the drawn code and
        // not just that an image is set.
        assertEquals("addFriend:www.company.example?13800000002", readQr(me.findViewById(R.id.QRImage)));

        tap(me, R.id.edite_button);
        type(me, R.id.edit_nikname, "小李");
        type(me, R.id.edit_age, "31");
        Intent sexPick = tap(me, R.id.edit_sex);
        SelectSexPopupWindow_n sex = open(SelectSexPopupWindow_n.class, sexPick);
        sex.findViewById(R.id.btn_take_secret).performClick();
        // The sex popup is a separate activity, and its result goes back to the profile as the
        // system would deliver it.
        shadowOf(me).receiveResult(sexPick, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        type(me, R.id.edit_mail, "li@example");
        tap(me, R.id.feedback_submit);
        // An email without a dot after the @ is refused by an alert, and the form stays in edit
        // mode for the next values.
        answer("您输入的邮箱格式不正确，请重新输入", AlertDialog.BUTTON_POSITIVE);
        type(me, R.id.edit_mail, "xiaoli@example.com");
        type(me, R.id.edit_address, "浙江杭州");
        type(me, R.id.edit_industry, "家纺");
        tap(me, R.id.recommend_NO);
        tap(me, R.id.feedback_submit);
        Backend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("小李", "31", "保密", "xiaoli@example.com", "浙江杭州", "家纺"), Arrays.asList(
                text(me, R.id.text_nikname), text(me, R.id.text_age), text(me, R.id.text_sex),
                text(me, R.id.text_mail), text(me, R.id.text_address), text(me, R.id.text_industry)));
        assertEquals(View.VISIBLE, me.findViewById(R.id.text_nikname).getVisibility());
        JSONObject saved = userInfo(Session.MEMBER);
        // Saved values are joined into one string so a single assert shows every field; the
        // popup's secret choice is stored as Gender 0.
        assertEquals("小李|31|0|xiaoli@example.com|浙江杭州|家纺|false", saved.getString("Nickname") + "|"
                + saved.getInt("Age") + "|" + saved.getInt("Gender") + "|" + saved.getString("Email") + "|"
                + saved.getString("Area") + "|" + saved.getString("Industry") + "|" + saved.getBoolean("IsRecommend"));

        tap(me, R.id.edite_button);
        // A 150x150 crop filled with red is uploaded; the header URL changes once the upload's
        // reply is handled.
        pickAndCrop(me, R.id.headImage, Color.RED);
        Backend.waitFor(() -> !user.getHeaderURL().endsWith("/Content/images/head2.png"));
        ImageView head = (ImageView) me.findViewById(R.id.headImage);
        Backend.idle(1000); // the image loader may still redraw it, round, from the uploaded copy
        Bitmap shown = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        head.getDrawable().setBounds(0, 0, 150, 150);
        head.getDrawable().draw(new Canvas(shown));
        // Only the centre pixel is tested, because the loader may redraw the avatar round and
        // leave the corners transparent.
        assertTrue(Color.red(shown.getPixel(75, 75)) > 200 && Color.green(shown.getPixel(75, 75)) < 60);
        // The user's header URL must be the server property plus the path the backend stored, and
        // a GET on it must succeed.
        assertEquals(System.getProperty("torsavio.server") + userInfo(Session.MEMBER).getString("HeaderURL"),
                user.getHeaderURL());
        assertEquals(200, ((HttpURLConnection) new URL(user.getHeaderURL()).openConnection()).getResponseCode());
    }

    @Test
    public void logoutReturnsToLoginAndClearsThePushTags() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        InstallActivity_n hub = tab();
        // Push tags are set after login asynchronously, so the wait makes sure there are tags for
        // the logout to clear.
        Backend.waitFor(() -> !JPushInterface.getKeptTags().isEmpty());
        PersonalActivity_n me = open(PersonalActivity_n.class, tap(hub, R.id.button_personal));
        tap(me, R.id.button_reLogin);
        answer("您确定需要退出当前帐号吗？", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity_n.class.getName(), started().getComponent().getClassName());
        assertTrue(JPushInterface.getKeptTags().isEmpty());
        assertNull(HttpConstant.JpushList);
        // Logout finishes both the profile screen and the tab shell, not just the profile.
        assertTrue(me.isFinishing() && shell.isFinishing());
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndAfterwardsOnlyTheNewOneLogsIn() throws Exception {
        // A separate account, because this test changes its password and the shared backend keeps
        // the change for later tests.
        Session.login("13800000003", Session.PASSWORD);
        PersonalActivity_n me = open(PersonalActivity_n.class, tap(tab(), R.id.button_personal));
        RestPasswordActivity_n change = open(RestPasswordActivity_n.class, tap(me, R.id.layout_edite_password));
        type(change, R.id.edit_oldpassword, "111111");
        type(change, R.id.edit_newpassword, "abcdef");
        type(change, R.id.edit_confireword, "abcdef");
        tap(change, R.id.submit_button);
        Backend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password is refused with a toast, and the screen stays open so it can be
        // corrected.
        assertFalse(change.isFinishing());
        type(change, R.id.edit_oldpassword, Session.PASSWORD);
        tap(change, R.id.submit_button);
        Backend.waitFor(() -> change.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After the change, a login sent straight to the backend with this fixed hash string is
        // refused, while Session.login with the new password succeeds.
        assertEquals("用户名或密码错误", login("13800000003", "e14fcd72fc01736928c70c08a0328de5")
                .getString("ErrorMessage"));
        assertEquals("13800000003", Session.login("13800000003", "abcdef").getUsername());
    }

    @Test
    public void favouritesSwitchBetweenProductsAndCompaniesAndAnUnfavouritedProductLeaves() throws Exception {
        // Adding PRODUCT next to a favourite already held gives the member two favourite products.
        Backend.api("POST", "favorites/product", MEMBER_ID, "{\"ProductID\":\"" + PRODUCT + "\"}");
        Session.login(Session.MEMBER, Session.PASSWORD);
        StoreActivity_n store = open(StoreActivity_n.class, tap(tab(), R.id.button_store));
        ListView list = (ListView) store.findViewById(R.id.news_list);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        store.findViewById(R.id.bt_company).performClick();
        // Switching to companies swaps the list to the company adapter, and switching back
        // restores the two products.
        assertTrue(list.getAdapter() instanceof CompanyListAdapter_n);
        assertEquals(1, list.getAdapter().getCount());
        store.findViewById(R.id.bt_product).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // A null view is passed, because the store's item handler opens the product from the row
        // position alone.
        list.performItemClick(null, 0, 0);
        Intent opened = started();
        assertEquals(PRODUCT, opened.getStringExtra("productID"));
        CompanyProductDesActivity_n product = open(CompanyProductDesActivity_n.class, opened);
        Backend.waitFor(() -> text(product, R.id.desc_name).length() > 0);
        tap(product, R.id.store);
        // layout_store is enabled again after the favourite reply, so only then is the backend
        // list read.
        Backend.waitFor(() -> product.findViewById(R.id.layout_store).isEnabled());
        assertEquals(1, favourites().length());
        tap(product, R.id.button_return);
        // The product screen's result, delivered to the store, is what removes the unfavourited
        // row from the list.
        shadowOf(store).receiveResult(opened, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(OTHER_FAVOURITE, favourites().getJSONObject(0).getString("ProductID"));
    }

    @Test
    public void feedbackMustHaveTextAndASentOneIsAcceptedByTheStandIn() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        AbortActivity_n about = open(AbortActivity_n.class, tap(tab(), R.id.button_abort));
        FeedBackActivity_n feedback = open(FeedBackActivity_n.class, tap(about, R.id.abort_yijian));
        assertEquals(Session.MEMBER, text(feedback, R.id.edit_username));
        // Text of spaces only counts as empty, and the submit button stays enabled for another
        // try.
        type(feedback, R.id.content, "   ");
        tap(feedback, R.id.feedback_submit);
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.findViewById(R.id.feedback_submit).isEnabled());
        type(feedback, R.id.content, "希望能按门幅筛选面料");
        tap(feedback, R.id.feedback_submit);
        Backend.waitFor(() -> feedback.isFinishing());
        assertEquals("您的意见已发送成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheLatestVersionOpensTheUpdateLinkAndLoadsTermsAndHelp() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        // The installed version name is set below the backend's latest so the about page offers an
        // update.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        AbortActivity_n about = open(AbortActivity_n.class, tap(tab(), R.id.button_abort));
        // The version row is filled from a network reply, so the test waits for its exact text.
        Backend.waitFor(() -> text(about, R.id.versionNo).equals("最新版本V1.0"));
        tap(about, R.id.abort_checkversion);
        // dark enough to read at 4.5:1 on the white rows and on the #1b96d1 row it now sits on
        assertTrue(Color.luminance(((TextView) about.findViewById(R.id.versionNo)).getCurrentTextColor()) < 0.02f);
        // Confirming the update dialog opens the server's app page in a browser intent.
        answer("最新版本为1.0，请更新", AlertDialog.BUTTON_POSITIVE);
        Intent update = started();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(System.getProperty("torsavio.server") + "/Content/app.html", update.getDataString());

        // pages, screens and rows are paired by index; each page must load its URL, and that URL
        // must answer 200.
        String[] pages = {"/Content/term.html", "/Content/help.html"};
        Class<?>[] screens = {AbortXieYiActivity_n.class, AbortHelpActivity_n.class};
        int[] rows = {R.id.abort_xieyi, R.id.abort_help};
        for (int i = 0; i < pages.length; i++) {
            Activity page = open(screens[i].asSubclass(Activity.class), tap(about, rows[i]));
            String url = shadowOf((WebView) page.findViewById(R.id.word_web_view)).getLastLoadedUrl();
            assertEquals(System.getProperty("torsavio.server") + pages[i], url);
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }
    }

    @Test
    public void aUserRegistersACompanyAndBecomesItsOwner() throws Exception {
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        tap(tab(), R.id.button_mycompany);
        answer("您还未注册企业APP,是否注册？", AlertDialog.BUTTON_POSITIVE);
        CompanyRegisterActivity_n form = open(CompanyRegisterActivity_n.class, started());
        // Each submit stops at the first missing or invalid field, so the fields are filled one at
        // a time in the form's own check order.
        submitExpecting(form, "请添加企业名称");
        type(form, R.id.et_name, "绍兴华纺织造有限公司");
        submitExpecting(form, "企业名称已存在");
        // A duplicate company name is also shown by painting the name field red.
        assertEquals(Color.RED, ((EditText) form.findViewById(R.id.et_name)).getCurrentTextColor());
        type(form, R.id.et_name, "苏州丽纺面料有限公司");
        submitExpecting(form, "请添加企业LOGO");
        pickAndCrop(form, R.id.logo_image, Color.BLUE);
        assertTrue(((ImageView) form.findViewById(R.id.logo_image)).getDrawable() instanceof BitmapDrawable);
        submitExpecting(form, "请添加所属行业");
        tap(form, R.id.iv_series);
        // The industry list opens as a popup window; tv_4 is the entry whose text is then shown in
        // text_series.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_4).performClick();
        assertEquals("家纺", text(form, R.id.text_series));
        submitExpecting(form, "请添加企业电话");
        type(form, R.id.text_phone, "1234567");
        // A seven-digit phone number is refused; the form asks for at least eight digits.
        submitExpecting(form, "企业电话至少输入8位数字");
        type(form, R.id.text_phone, "051265551234");
        submitExpecting(form, "请添加企业邮箱");
        type(form, R.id.text_mail, "sales@lifang");
        submitExpecting(form, "企业邮箱格式不正确");
        type(form, R.id.text_mail, "sales@lifang.example.com");
        submitExpecting(form, "请添加企业地址");
        type(form, R.id.text_address, "江苏苏州吴江区");
        type(form, R.id.et_desc, "家纺面料");
        submitExpecting(form, "注册成功，定制您的企业内容吧！");

        // After registering, the company settings screen is started with the extra "return" set to
        // true, and the user becomes the company's owner.
        Intent hub = waitStarted();
        assertEquals(CompanyInstallActivity_n.class.getName(), hub.getComponent().getClassName());
        assertTrue(hub.getBooleanExtra("return", false));
        String companyId = userInfo(Session.MEMBER).getString("CompanyID");
        assertTrue(user.isCompanyUser());
        assertEquals(companyId, user.getMyCompanyID());
        assertEquals("苏州丽纺面料有限公司|家纺|051265551234", HttpConstant.currentCompany.getName() + "|"
                + HttpConstant.currentCompany.getIndustry() + "|" + HttpConstant.currentCompany.getTelephone());
        assertEquals(companyId, HttpConstant.currentCompany.getCompanyId());
        // The stored logo URL must be reachable, which shows the cropped image was uploaded.
        assertEquals(200, ((HttpURLConnection) new URL(HttpConstant.currentCompany.getLogo()).openConnection())
                .getResponseCode());
        assertTrue(form.isFinishing());
        open(CompanyInstallActivity_n.class, hub);
    }

    @Test
    public void aScannedQrCodeReturnsItsTextToTheSettingsTab() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        Intent scan = tap(tab(), R.id.button_saosao);
        MipcaActivityCapture scanner = open(MipcaActivityCapture.class, scan);
        // A 320x240 preview frame holding the QR code of the text goes straight into the scanner's
        // decode method, with no camera.
        decode(scanner, frame("addFriend:www.company.example?13800000001", 320, 240), 320, 240);
        Backend.waitFor(() -> scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        final List<String> read = new ArrayList<String>();
        // The result intent is wrapped so that any read of its extras records the "result" string;
        // the list shows the shell really read the scanned text.
        Intent result = new Intent(shadowOf(scanner).getResultIntent()) {
            @Override
            public Bundle getExtras() {
                Bundle extras = super.getExtras();
                read.add(extras.getString("result"));
                return extras;
            }
        };
        assertTrue(result.getParcelableExtra("bitmap") instanceof Bitmap);
        shadowOf(shell).receiveResult(scan, shadowOf(scanner).getResultCode(), result);
        assertEquals(Arrays.asList("addFriend:www.company.example?13800000001"), read);
    }

    // ---- helpers ----

    /** Opens the settings tab of a fresh tab shell, as after a login. */
    static InstallActivity_n tab() {
        // A new shell every time, so no started intents or tab state carry over from an earlier
        // test.
        shell = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        shell.findViewById(R.id.layout_iInstall).performClick();
        // Drains every intent the home tab started on its own, so the next started() call sees
        // only intents caused by the test.
        while (started() != null) {
            // what the home tab opened on its own
        }
        return (InstallActivity_n) ((LocalActivityManager) ReflectionHelpers.getField(shell, "activityGroup"))
                .getCurrentActivity();
    }

    static InstallActivity_n tab(String user, String password) throws Exception {
        Session.login(user, password);
        return tab();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The class check runs first, so a wrong intent fails with the two class names instead of
        // building the wrong screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a view of the screen a moment after the last click (the app drops clicks within a second). */
    static Intent tap(Activity screen, int id) {
        // Two seconds is past the app's one-second guard; advancing the system clock keeps each
        // tap from being dropped as a double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the next started intent is read;
        // the result is null when no screen was started.
        ShadowLooper.idleMainLooper();
        return started();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent waitStarted() throws Exception {
        // Peeks without taking the intent, so the wait has no side effect, then takes it once it
        // is there.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is checked before a button is pressed, so an unexpected dialog
        // fails here instead of being answered.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void submitExpecting(CompanyRegisterActivity_n form, String toast) throws Exception {
        // Clearing earlier toasts makes the wait below pass only on a toast caused by this submit.
        ShadowToast.reset();
        tap(form, R.id.feedback_submit);
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the image, picks from the gallery in the popup and gives the system's crop result (150x150). */
    static void pickAndCrop(Activity screen, int image, int colour) {
        // The image tap opens a popup, not a screen, so tap must return null.
        assertNull(tap(screen, image));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery pick is answered with a content URI, and the screen replies by starting the
        // crop intent that is read next.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(150, crop.getIntExtra("outputX", 0));
        // The crop result carries a 150x150 bitmap filled with the given colour, matching the
        // outputX the screen asked for.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(colour);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** The text of the QR code an ImageView shows on a white screen. */
    static String readQr(View view) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Transparent pixels are made white because the QR reader works on luminance, and a
            // transparent black pixel would read as dark.
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** A camera preview frame (NV21: the luminance plane, then the chroma plane) showing the QR code of a text. */
    static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes; for
        // 320x240 that is 76800 plus 38400.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // In the luminance plane a set module becomes 0 and every other pixel 255; the whole
            // chroma plane is 128, so the frame has no colour.
            nv21[i] = i < width * height && code.get(i % width, i / width) ? 0 : (byte) (i < width * height ? 255 : 128);
        }
        return nv21;
    }

    static void decode(MipcaActivityCapture scanner, byte[] nv21, int width, int height) {
        // decode is called by reflection with its exact parameter types byte[], int and int,
        // because it is not reachable from the test.
        ReflectionHelpers.callInstanceMethod(scanner, "decode", ClassParameter.from(byte[].class, nv21),
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
    }

    static JSONObject userInfo(String userName) throws Exception {
        // Read with an empty caller id, by user name, and returns the Result object of the reply.
        return Backend.api("GET", "user/information?UserName=" + userName, "", null).getJSONObject("Result");
    }

    static JSONArray favourites() throws Exception {
        return Backend.api("GET", "favorites/product?userId=" + MEMBER_ID, MEMBER_ID, null).getJSONArray("Result");
    }

    static JSONObject login(String userName, String passwordMd5) throws Exception {
        // Posts straight to the backend, bypassing the app, so the reply is returned whole with
        // its ErrorMessage.
        return Backend.api("POST", "user/login", "", "{\"UserName\":\"" + userName + "\",\"Password\":\"" + passwordMd5 + "\"}");
    }
}
