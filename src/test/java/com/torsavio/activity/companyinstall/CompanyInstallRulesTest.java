/*
 * Robolectric tests that drive the company owner's screens through their real clicks and gestures
 * against an HTTP server whose address comes from the torsavio.server system property. They check
 * refusal toasts on forms, paging of series, news and message lists, the hub started with a
 * "return" extra, replies that arrive after their screen is destroyed, and the failure text when
 * the server stops. The class extends CompanyInstallHub, so it shares the hub and shell activities
 * and helpers such as open, page, child and api. Tests that change server data end with
 * Backend.restart() so later tests start from the same data.
 */
package com.torsavio.activity.companyinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torsavio.Backend;
import com.torsavio.activity.R;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.Product;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the owner's jobs rest on: refused input, paging of a series page, the hub opened on its own. */
@RunWith(RobolectricTestRunner.class)
public class CompanyInstallRulesTest extends CompanyInstallHub {

    /**
     * The checks run in a fixed order: empty description, then a mail without '@', then a short
     * phone. Each field is set back to a valid value before the next field is tried, so every
     * toast comes from the field under test.
     */
    @Test
    public void infoRefusesEmptyFieldBadMailShortPhone() throws Exception {
        CompanyInstallInfoActivity_n info = open(R.id.button_info, CompanyInstallInfoActivity_n.class);
        info.findViewById(R.id.edite_button).performClick();
        set(info, R.id.edit_desc, "");
        info.findViewById(R.id.feedback_submit).performClick();
        assertEquals("企业简介不能为空", ShadowToast.getTextOfLatestToast());
        set(info, R.id.edit_desc, "织造");
        set(info, R.id.edit_mail, "huafang.example.com");
        info.findViewById(R.id.feedback_submit).performClick();
        assertEquals("企业邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        set(info, R.id.edit_mail, "sales@huafang.example.com");
        set(info, R.id.edit_phone, "8400001");
        info.findViewById(R.id.feedback_submit).performClick();
        assertEquals("联系电话至少输入8位数字", ShadowToast.getTextOfLatestToast());
        // Idling and then seeing the screen still open shows that a refusal keeps the form up
        // rather than finishing it.
        Backend.idle(500);
        assertFalse(info.isFinishing());
        // The server still holds the original mail and phone, so none of the refused submits
        // reached it.
        JSONObject company = api("company/information?CompanyID=" + COMPANY);
        assertEquals("huafang@example.com", company.getString("Email"));
        assertEquals("0575-84000001", company.getString("Telephone"));
    }

    /**
     * The add form is filled one field at a time, and each submit must be refused for the next
     * missing field: logo, then poster, then series, then price.
     */
    @Test
    public void productFormsRefuseMissingFields() throws Exception {
        CompanyInstallProductAddActivity_n add = open(R.id.button_add, CompanyInstallProductAddActivity_n.class);
        set(add, R.id.et_name, "试样");
        submit(add, "请添加产品Logo");
        // The tick after a refused submit keeps the next click from falling inside the
        // double-click guard.
        tick();
        add.findViewById(R.id.logo_image).performClick();
        // The logo and poster are picked at different sizes (150x150 and 250x150) through the same
        // photo item of the popup.
        pick(add, R.id.item_popupwindows_Photo, 150, 150);
        submit(add, "请添加产品海报");
        tick();
        add.findViewById(R.id.poster1).performClick();
        pick(add, R.id.item_popupwindows_Photo, 250, 150);
        set(add, R.id.et_guige, "50D");
        submit(add, "请选择产品系列");
        tick();
        add.findViewById(R.id.iv_series).performClick();
        tick();
        // The series comes from the first item, tv_0, of the latest popup window that the series
        // icon opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_0).performClick();
        set(add, R.id.et_midu, "190T");
        set(add, R.id.et_kezhong, "60");
        set(add, R.id.et_menfu, "150");
        submit(add, "请填写产品价格");
        // A refusal leaves the submit button enabled, so the owner can fix the field and press
        // again.
        assertTrue(add.findViewById(R.id.feedback_submit).isEnabled());
        // SD1001 still lists two products, so none of the refused submits created one.
        assertEquals(2, api("company/product?SeriesID=SD1001&CompanyID=" + COMPANY + "&PageIndex=0&PageSize=20")
                .getJSONArray("list").length());

        ListView sd1001 = page(1);
        sd1001.performItemClick(null, 0, 0);
        final CompanyInstallProductEditeActivity2_n detail = child(shell, CompanyInstallProductEditeActivity2_n.class);
        Backend.waitFor(() -> text(detail, R.id.desc_name).length() > 0);
        detail.findViewById(R.id.edite_button).performClick();
        CompanyInstallProductEditeActivity3 form = child(detail, CompanyInstallProductEditeActivity3.class);
        set(form, R.id.et_price, " ");
        form.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请填写产品报价", ShadowToast.getTextOfLatestToast());
        // After the refusal the edit form must still be open half a second later.
        Backend.idle(500);
        assertFalse(form.isFinishing());
    }

    /** Pull-up on a series page shows the next twenty products under the first, and they open. */
    @Test
    public void seriesPagePullUpShowsNextPage() throws Exception {
        // Twenty-one products go to SD1010, one more than a page of twenty.
        for (int i = 1; i <= 21; i++) {
            send("POST", "products/detail", new JSONObject().put("CompanyID", COMPANY).put("Name", "阳离子" + i)
                    .put("Logo", PNG).put("SeriesID", "SD1010").put("Specification", "75D").toString());
        }
        ListView cation = page(10);
        assertEquals(20, cation.getAdapter().getCount());
        // Selecting the last row puts the list at its end, where a pull-up can start; the idle
        // lets the selection settle first.
        cation.setSelection(19);
        Backend.idle(300);
        View pull = (View) cation.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=300, moves to 200 and lifts at 100, an upward drag of 200 px
        // on the pull container.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        // The second page adds exactly the one remaining product.
        Backend.waitFor(() -> cation.getAdapter().getCount() == 21);
        // The product posted first ends up last, at index 20, behind the twenty shown on the first
        // page.
        assertEquals("阳离子1", ((Product) cation.getAdapter().getItem(20)).getName());
        // The appended row must open like any other, so its detail screen shows that product's
        // name.
        cation.performItemClick(null, 20, 20);
        final CompanyInstallProductEditeActivity2_n detail = child(shell, CompanyInstallProductEditeActivity2_n.class);
        Backend.waitFor(() -> "阳离子1".equals(text(detail, R.id.desc_name)));
    }

    /** The owner's news list: after a pull down reloads page 0, the next pull up brings page 1 again. */
    @Test
    public void newsListPagesFromTheStartAfterAReload() throws Exception {
        // With the nineteen added here, page 0 fills to twenty and page 1 brings one more, so the
        // news total is twenty-one.
        for (int i = 1; i <= 19; i++) {
            send("POST", "company/news", new JSONObject().put("CompanyID", COMPANY).put("Title", "新闻" + i)
                    .put("Content", "内容" + i).toString());
        }
        final CompanyInstallNewsActivity_n list = open(R.id.button_news, CompanyInstallNewsActivity_n.class);
        Backend.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 20);
        // The refresh callbacks are called directly with a null view instead of through a gesture.
        list.onFooterRefresh(null);
        Backend.waitFor(() -> list.getListAdapter().getCount() == 21);
        // The header reload keeps only page 0, so the count drops back to twenty.
        list.onHeaderRefresh(null);
        Backend.waitFor(() -> list.getListAdapter().getCount() == 20);
        // Reaching twenty-one again means this pull asked for page 1 after the reload; a pull for
        // page 2 would find nothing past the twenty-first item.
        list.onFooterRefresh(null);
        Backend.waitFor(() -> list.getListAdapter().getCount() == 21);
    }

    /** Opened on its own, as company registration opens it: a way back, and it starts and hears its screens itself. */
    @Test
    public void hubOnItsOwn() throws Exception {
        // The hub that CompanyInstallHub built has no "return" extra, and its return button is
        // hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.button_return).getVisibility());
        // The hub is rebuilt with "return" set to true, the way company registration starts it.
        hub = Robolectric.buildActivity(CompanyInstallActivity_n.class,
                new Intent(shell, CompanyInstallActivity_n.class).putExtra("return", true)).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.button_return).getVisibility());
        hub.findViewById(R.id.button_info).performClick();
        // The info screen is now started for a result from the hub itself, not from the tab shell.
        assertEquals(CompanyInstallInfoActivity_n.class.getName(),
                shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ListView sd1001 = page(1);
        sd1001.performItemClick(null, 0, 0);
        final CompanyInstallProductEditeActivity2_n detail = child(hub, CompanyInstallProductEditeActivity2_n.class);
        Backend.waitFor(() -> text(detail, R.id.desc_name).length() > 0);
        detail.findViewById(R.id.button_delete).performClick();
        confirm();
        Backend.waitFor(() -> detail.isFinishing());
        // Robolectric does not hand results back on its own, so the detail's result code and
        // intent are delivered to the hub by hand.
        shadowOf(hub).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        // After the delete one of SD1001's two products remains, so the hub reloaded the series
        // page on the result.
        Backend.waitFor(() -> sd1001.getAdapter().getCount() == 1);
        hub.findViewById(R.id.button_return).performClick();
        assertTrue(hub.isFinishing());
    }

    /** A message already read opens at once, without marking anything. */
    @Test
    public void readMessageOpensWithoutMarking() throws Exception {
        // Row 1 is a message that is already read.
        final CompanyInstallMessageActivity_n list = open(R.id.button_message, CompanyInstallMessageActivity_n.class);
        Backend.waitFor(() -> list.getListAdapter() != null);
        click(list, 1);
        MessageDescActivity_n desc = child(list, MessageDescActivity_n.class);
        assertEquals("能寄色卡吗？", text(desc, R.id.Content));
        // The detail screen was started with "update" false, so it has nothing to mark.
        assertFalse(desc.getIntent().getBooleanExtra("update", true));
        // The first message on the server is still unread, so opening row 1 marked nothing.
        assertFalse(api("company/message?CompanyID=" + COMPANY + "&pageIndex=0&pageSize=20")
                .getJSONArray("list").getJSONObject(0).getBoolean("IsRead"));
    }

    /** The owner's news list, back from another screen with the news-update flag set, shows the news reloaded. */
    @Test
    public void newsListReloadsOnResume() throws Exception {
        // start only builds the screen; setup then creates, starts and resumes it.
        ActivityController<CompanyInstallNewsActivity_n> list = start(R.id.button_news, CompanyInstallNewsActivity_n.class).setup();
        Backend.waitFor(() -> list.get().getListAdapter() != null);
        // This news item is added after the list has loaded, so only a reload can show it.
        send("POST", "company/news", new JSONObject().put("CompanyID", COMPANY).put("Title", "冬季新品")
                .put("Content", "加厚摇粒绒。").toString());
        // The static flag is set here the way another screen sets it after changing news.
        HttpConstant.isNewsUpdate = true;
        list.pause().resume();
        // The new title must be first, so the reload put the newest news at the top.
        Backend.waitFor(() -> "冬季新品".equals(((CompanyNews) list.get().getListAdapter().getItem(0)).getTitle()));
        Backend.restart();
    }

    /** The industry picker opens at the company's industry; confirming it unmoved keeps that industry. */
    @Test
    public void industryPickerConfirmedUnmovedKeepsTheShownIndustry() throws Exception {
        // The company's industry is changed on the server before the hub and info screen load it.
        send("PUT", "company/information", new JSONObject().put("CompanyID", COMPANY).put("Industry", "贸易").toString());
        openHub();
        CompanyInstallInfoActivity_n info = open(R.id.button_info, CompanyInstallInfoActivity_n.class);
        info.findViewById(R.id.edite_button).performClick();
        info.findViewById(R.id.edit_industry).performClick();
        // The picker is confirmed without being scrolled, so it must return the industry it opened
        // at.
        confirm();
        assertEquals("贸易", text(info, R.id.edit_industry));
        Backend.restart();
    }

    /** Screens left before their reply: the reply finds them gone and does nothing (no crash, no screen opened). */
    @Test
    public void screensLeftBeforeTheirReply() throws Exception {
        Backend.restart(); // the seed: an unread message, a product with posters
        ActivityController<CompanyInstallMessageActivity_n> messages =
                start(R.id.button_message, CompanyInstallMessageActivity_n.class).setup();
        Backend.waitFor(() -> messages.get().getListAdapter() != null);
        // The reload is left running while the unread row is clicked and the list is destroyed.
        messages.get().onHeaderRefresh(null);
        click(messages.get(), 0); // unread: marked read on the server first
        // The list is destroyed before the refresh and mark-read replies arrive.
        messages.pause().stop().destroy();
        ActivityController<CompanyInstallNewsActivity_n> news = start(R.id.button_news, CompanyInstallNewsActivity_n.class).setup();
        Backend.waitFor(() -> news.get().getListAdapter() != null);
        news.get().onHeaderRefresh(null);
        news.pause().stop().destroy();
        start(R.id.button_poster, CompanyInstallPosterActivity_n.class).create().destroy(); // before the first reply
        ActivityController<CompanyInstallPosterActivity_n> posters = start(R.id.button_poster, CompanyInstallPosterActivity_n.class).setup();
        // The poster screen has loaded once the latest dialog closes, and only then can a poster
        // be clicked.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        posters.get().findViewById(R.id.poster1).performClick();
        yes(); // delete a poster, then leave at once
        posters.pause().stop().destroy();
        // The idle lets every pending reply arrive at the destroyed screens.
        Backend.idle(1000);
        // Every activity the hub was asked to start is drained, and none may be the message
        // detail, because its list was gone when the mark-read reply came.
        for (Intent next; (next = shadowOf(hub).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName().endsWith("MessageDescActivity_n"));
        }
        ListView sd1001 = page(1);
        int row = row(sd1001, "190T涤塔夫"); // a product with posters
        sd1001.performItemClick(null, row, row);
        // The detail is built by hand twice from the shell's request: the first is destroyed
        // before its reply, the second is shown and used.
        Intent detail = shadowOf(shell).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(CompanyInstallProductEditeActivity2_n.class, detail).create().destroy();
        final CompanyInstallProductEditeActivity2_n shown =
                Robolectric.buildActivity(CompanyInstallProductEditeActivity2_n.class, detail).setup().get();
        Backend.waitFor(() -> text(shown, R.id.desc_name).length() > 0);
        shown.findViewById(R.id.edite_button).performClick();
        ActivityController<CompanyInstallProductEditeActivity3> form = Robolectric.buildActivity(
                CompanyInstallProductEditeActivity3.class, shadowOf(shown).getNextStartedActivityForResult().intent).setup();
        form.get().findViewById(R.id.poster1).performClick();
        yes(); // delete the poster, then leave at once
        form.pause().stop().destroy();
        ActivityController<CompanyInstallActivity_n> own = Robolectric.buildActivity(CompanyInstallActivity_n.class,
                new Intent(shell, CompanyInstallActivity_n.class).putExtra("return", true)).setup();
        hub = own.get(); // the hub as company registration opens it
        page(1);
        ((CompanyInstallProductFragment_n) ReflectionHelpers.getField(hub, "currentPage")).onHeaderRefresh(null);
        own.pause().stop().destroy();
        Backend.idle(1000);
        Backend.restart(); // the seed again for the other cases
    }

    /** With the server gone, every screen ends its loading and its pulls, and says the network failed. */
    @Test
    public void networkFailureEndsLoadingAndPulls() throws Exception {
        // The series page is opened before the server stops, so its list exists to be pulled.
        ListView sd1001 = page(1);
        Backend.stop();
        // The finally block restarts the server even when an assertion fails, so later tests still
        // find it.
        try {
            pullEnds((ViewGroup) sd1001.getParent());
            pullEnds(loadFails(R.id.button_news, CompanyInstallNewsActivity_n.class));
            pullEnds(loadFails(R.id.button_message, CompanyInstallMessageActivity_n.class));
            // Only load failure is checked for the poster screen; no pull view is taken from it.
            loadFails(R.id.button_poster, CompanyInstallPosterActivity_n.class);
        } finally {
            Backend.restart();
        }
    }

    /** Presses the positive button of the latest confirmation dialog, leaving its request under way. */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens a screen while the server is gone: its loading ends with the network failure text. */
    <T extends Activity> ViewGroup loadFails(int button, Class<T> type) throws Exception {
        // The toast record is cleared so the text checked next comes from this screen's load.
        ShadowToast.reset();
        T screen = open(button, type);
        // The latest dialog is the screen's loading dialog; once it closes the failed reply has
        // been handled.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The pull container is returned so pullEnds can drive its header and footer.
        return (ViewGroup) screen.findViewById(R.id.pull_refresh_view);
    }

    /** Pulls down at the top, then up at the end, and waits each time for the pull's hint to go. */
    static void pullEnds(ViewGroup pull) throws Exception {
        // The header is the container's first child and the footer its last, with the list at
        // index 1 between them.
        final View header = pull.getChildAt(0), footer = pull.getChildAt(pull.getChildCount() - 1);
        final ListView list = (ListView) pull.getChildAt(1);
        // A dy of 100 pulls down at the top, and -100 pulls up at the end.
        for (int dy : new int[] { 100, -100 }) {
            long t = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
            // The finger moves from y=300 to 300+dy and lifts at 300+2*dy, 200 px in all.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300 + 2 * dy, 0));
            // Right after release the hint of the pull just made must be showing.
            assertEquals(View.VISIBLE, (dy > 0 ? header : footer).getVisibility());
            // Both hints must go even though the request failed.
            Backend.waitFor(() -> header.getVisibility() == View.GONE && footer.getVisibility() == View.GONE);
            // The list is scrolled to its last row so the next, upward pull starts at the end.
            list.setSelection(list.getCount() - 1);
            Backend.idle(300);
        }
    }

    /** Clicks a hub button and builds (not yet creates) the screen the tab shell was asked to start. */
    <T extends Activity> ActivityController<T> start(int button, Class<T> type) {
        hub.findViewById(button).performClick();
        // The started intent is read from the shell, which received the hub's start-for-result
        // request.
        return Robolectric.buildActivity(type, shadowOf(shell).getNextStartedActivityForResult().intent);
    }

    /**
     * Base64 text sent as the Logo field of products posted by the tests.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Submits past the double-click guard and expects this refusal. */
    static void submit(CompanyInstallProductAddActivity_n add, String refusal) {
        tick();
        add.findViewById(R.id.feedback_submit).performClick();
        // The refusal is read from the latest toast, so the click must have shown one.
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    /** POST or PUT json on the stand-in as the owner (test data only). */
    static void send(String method, String path, String json) throws Exception {
        // The request goes to the server's /mobile/api/ prefix plus the given path.
        HttpURLConnection c = (HttpURLConnection) new URL(
                System.getProperty("torsavio.server") + "/mobile/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        // The UserID header carries OWNER_ID, so the server treats the request as the owner's.
        c.setRequestProperty("UserID", OWNER_ID);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any reply code other than 200 fails the test at once.
        assertEquals(200, c.getResponseCode());
        // Nothing is read from the reply; the stream is only closed.
        c.getInputStream().close();
    }
}
