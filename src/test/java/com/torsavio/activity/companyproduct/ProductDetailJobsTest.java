/*
 * Drives the product detail screen the way a user reaches it, with no shortcut into the screen.
 * open logs in, builds the main tab shell, waits for the product tab's list and calls reopen,
 * which taps a row and builds the detail from the intent the shell was asked to start. The fields
 * shell, list, opened, detail and controller carry that state between the helpers, so every test
 * must call open before click, toggle, back or rowPraise. Changes are checked twice: on the
 * screen, and by direct GET calls through Backend.api as a given user id.
 */
package com.torsavio.activity.companyproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.product.ProductStoreActivity_n;
import com.torsavio.adapter.ProductAdapter;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The product detail, opened from a row of the product library tab as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobsTest {

    /**
     * COMPANY is the id that inbox reads messages for, and OWNER_ID and MEMBER_ID are the caller
     * ids that get() passes to Backend.api; the ids have to match data the backend already holds.
     */
    static final String COMPANY = "3f2a9c10-5b7e-4d21-9a0c-1e6f4b8d2c01";
    static final String OWNER_ID = "5d3c8a1e-7f24-4b9a-8c61-2e0f9b4a7d11";
    static final String MEMBER_ID = "9a6e2f47-1c83-4d05-b7e2-6f1d3c8e5a22";
    static final String SD1001 = "d1a4f7c2-1001-4e5a-9b3c-7f2e8d6a1b01";

    /**
     * Set by open and replaced on every open call; back() delivers the detail's result to this
     * shell, so it must be the shell that started the detail.
     */
    MainTabActivity_n shell;
    /**
     * The product tab's first page list; position and rowPraise read their rows from it.
     */
    ListView list;
    /**
     * The intent the shell was asked to start; it is reused to build more detail screens and as
     * the request intent when back hands over the result.
     */
    Intent opened;
    CompanyProductDesActivity_n detail;
    ActivityController<CompanyProductDesActivity_n> controller;

    /**
     * The backend starts once for the whole class, so all tests share its data; the praise test
     * therefore undoes both of its toggles before it ends.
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
    }

    @Test
    public void detailShowsTheProduct() throws Exception {
        open(Session.MEMBER, Session.PASSWORD, "190T涤塔夫");
        assertEquals("190T涤塔夫", text(R.id.desc_name));
        // The detail's poster pager has to hold exactly two pages for this product.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.moveNews_viewpager)).getAdapter().getCount());
        assertEquals("绍兴华纺织造有限公司", text(R.id.text_compantname));
        assertEquals("3.2元/米", text(R.id.text_companyprice));
        assertEquals("0575-84000001", text(R.id.text_companyphone));
        assertEquals("浙江省绍兴市柯桥区纺织路88号", text(R.id.text_companyaddress));
        assertEquals("68D*68D", text(R.id.text_guige));
        assertEquals("150cm", text(R.id.text_menfu));
        assertEquals("190T", text(R.id.text_midu));
        assertEquals("60g", text(R.id.text_kezhong));
        assertEquals("涤塔夫", text(R.id.text_xilie));
        assertEquals("常用里布，手感柔软，可染各色。", text(R.id.product_des));
    }

    @Test
    public void praiseAndFavouriteThenUndoBothAndTheRowFollows() throws Exception {
        String id = "f4c8a2e6-1003-4b91-a7d5-9e1c3f5b7d03"; // 春亚纺, nobody's praise or favourite yet
        open(Session.MEMBER, Session.PASSWORD, "春亚纺");
        // best2 and store2 are the "on" drawables and best and store the "off" ones; toggle waits
        // for each of them, so the backend reads below run only after the screen has shown its new
        // state.
        toggle(R.id.best, R.drawable.best2);
        toggle(R.id.store, R.drawable.store2);
        assertTrue(detailOf(id).getBoolean("IsPraise"));
        assertEquals(1, detailOf(id).getInt("Praise"));
        // The favourite shows up only in the member's favourite list, so a substring search of the
        // whole JSON text for the product id is enough.
        assertTrue(get("favorites/product?userId=" + MEMBER_ID, MEMBER_ID).toString().contains(id));
        // back() must run before rowPraise, because the list row changes only once the shell
        // receives the detail's result.
        back();
        assertEquals("1", rowPraise("春亚纺"));

        // The shell and list from the first visit are kept, so the second visit starts from the
        // row that the first visit just updated.
        reopen("春亚纺");
        toggle(R.id.best, R.drawable.best);
        toggle(R.id.store, R.drawable.store);
        assertFalse(detailOf(id).getBoolean("IsPraise"));
        assertEquals(0, detailOf(id).getInt("Praise"));
        assertFalse(get("favorites/product?userId=" + MEMBER_ID, MEMBER_ID).toString().contains(id));
        back();
        assertEquals("0", rowPraise("春亚纺"));
    }

    @Test
    public void praiseThenUnpraiseInOneVisitLeavesTheRowCount() throws Exception {
        open(Session.MEMBER, Session.PASSWORD, "涤棉府绸");
        // The count is read before the visit, so this test works whatever praise count the shared
        // backend holds.
        String before = rowPraise("涤棉府绸");
        toggle(R.id.best, R.drawable.best2);
        toggle(R.id.best, R.drawable.best);
        back();
        assertEquals(before, rowPraise("涤棉府绸"));
    }

    @Test
    public void leaveAMessageByTheQuickDialogAndTheMessageScreenEmptyRefused() throws Exception {
        open(Session.MEMBER, Session.PASSWORD, "190T涤塔夫");
        click(R.id.message_button);
        // An empty text is refused by a toast and nothing is sent; the button is then tapped again
        // to open a new dialog.
        quickMessage("");
        assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
        click(R.id.message_button);
        quickMessage("能做防水处理吗？");
        // The post is asynchronous, so only the success toast shows that it is done before the
        // inbox is read.
        Backend.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(inbox().contains("能做防水处理吗？"));

        click(R.id.share);
        // The share button starts the full message screen rather than the quick dialog, and that
        // screen is built from the intent.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ProductMessageActivity_n screen = Robolectric.buildActivity(ProductMessageActivity_n.class, intent).setup().get();
        screen.findViewById(R.id.feedback_submit).performClick();
        assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.content)).setText("最少起订多少米？");
        screen.findViewById(R.id.feedback_submit).performClick();
        // The screen finishes itself only after a successful post, so finishing is the signal that
        // the reply has arrived.
        Backend.waitFor(() -> screen.isFinishing());
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        assertTrue(inbox().contains("最少起订多少米？"));
    }

    @Test
    public void companyNameOpensTheCompanyPhoneDialsOwnerSharesOwnProduct() throws Exception {
        open(Session.MEMBER, Session.PASSWORD, "190T涤塔夫");
        click(R.id.text_compantname);
        // The company screen starts only after a network reply, so the test peeks until an intent
        // appears and only then takes it.
        Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent company = shadowOf(detail).getNextStartedActivity();
        assertEquals(CompanyMainTabActivity_n.class.getName(), company.getComponent().getClassName());
        CompanyMainTabActivity_n tabs = Robolectric.buildActivity(CompanyMainTabActivity_n.class, company).setup().get();
        // The tab activity hosts its pages in a LocalActivityManager kept in the field
        // activityGroup; its current activity is the company home page.
        Activity home = ((LocalActivityManager) ReflectionHelpers.getField(tabs, "activityGroup")).getCurrentActivity();
        assertEquals("绍兴华纺织造有限公司", ((TextView) home.findViewById(R.id.company_title)).getText().toString());

        click(R.id.text_companyphone);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle(20);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0575-84000001", dial.getDataString());

        // A new login and a new shell; only the owner of the product sees button_share.
        open(Session.OWNER, Session.PASSWORD, "190T涤塔夫");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_share).getVisibility());
        click(R.id.button_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the real ACTION_SEND intent in EXTRA_INTENT, so the shared text
        // is read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("纺织圈"));
    }

    @Test
    public void guestsSeeNoPraiseFavouriteMessageOrShare() throws Exception {
        open("guest100001", "654321", "190T涤塔夫");
        assertTrue(detail.findViewById(R.id.desc_name).isShown());
        // isShown is false when the view or any of its parents is hidden, so this checks each
        // entry, whether it is hidden directly or through its layout.
        for (int id : new int[] { R.id.layout_parise, R.id.layout_store, R.id.layout_share, R.id.message_button,
                R.id.button_share }) {
            assertFalse(detail.findViewById(id).isShown());
        }
    }

    /**
     * The loading dialog closes when the product is refused (unknown id); the poster timer stops when the detail
     * closes, and none starts when it is left before its reply.
     */
    @Test
    public void refusedProductEndsLoadingAndLeftDetailStopsItsPosters() throws Exception {
        open(Session.MEMBER, Session.PASSWORD, "190T涤塔夫");
        // The timer is taken before destroy because the check below needs the same instance.
        Timer timer = ReflectionHelpers.getField(detail, "timer");
        controller.pause().stop().destroy();
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled; if it
            // does not throw, the AssertionError is raised, and the catch does not swallow it
            // because it catches only IllegalStateException.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            throw new AssertionError("poster timer still running");
        } catch (IllegalStateException cancelled) {
        }
        ActivityController<CompanyProductDesActivity_n> left = Robolectric
                .buildActivity(CompanyProductDesActivity_n.class, opened).create().start().resume(); // looper not idled
        // The screen is destroyed before its product reply is handled; after idling 500 ms the
        // field must still be null, which shows that a late reply does not create a timer.
        left.pause().stop().destroy();
        Backend.idle(500);
        assertNull(ReflectionHelpers.getField(left.get(), "timer"));

        // The all-zero product id is taken to be absent from the backend, so the detail request is
        // refused.
        final CompanyProductDesActivity_n gone = Robolectric.buildActivity(CompanyProductDesActivity_n.class,
                new Intent(opened).putExtra("productID", "f0000000-0000-0000-0000-000000000000")).setup().get();
        final android.app.Dialog loading = ReflectionHelpers.getField(gone, "dialog");
        // The dialog is read right after setup, before the refusal arrives; the wait passes only
        // once the refusal closes it.
        Backend.waitFor(() -> !loading.isShowing());
        assertEquals("产品不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- helpers ----

    /** Types into the quick message dialog and presses 发布. */
    static void quickMessage(String text) throws Exception {
        // The quick message dialog is the latest alert dialog, and its custom view is the EditText
        // itself, so the cast works on the view directly.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle(20);
    }

    /** The owner's message inbox on the stand-in. */
    static String inbox() throws Exception {
        // The first page of 50 messages, read as the owner, holds every message these tests post.
        return get("company/message?CompanyID=" + COMPANY + "&pageIndex=0&pageSize=50", OWNER_ID).toString();
    }

    /** Logs in, opens the product tab of the main shell and taps the row of the named product. */
    void open(String user, String password, String name) throws Exception {
        Session.login(user, password);
        shell = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        shell.findViewById(R.id.layout_iProduct).performClick();
        ProductStoreActivity_n store = (ProductStoreActivity_n) ((LocalActivityManager) ReflectionHelpers
                .getField(shell, "activityGroup")).getCurrentActivity();
        // Gives the store tab 50 ms to build its pager fragments before the fragment lookup.
        Backend.idle(50);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 is the first page holding the full list.
        Fragment all = store.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.product_viewpager + ":0");
        list = (ListView) all.getView().findViewById(R.id.list);
        // Waits until at least eight rows are loaded, enough for every product these tests look up
        // by name.
        Backend.waitFor(() -> list.getCount() >= 8);
        reopen(name);
    }

    /** Taps the product's row; the app asks the tab shell to start the detail (request 5). */
    void reopen(String name) throws Exception {
        int row = position(name);
        // A fresh row view from the adapter is passed in, because the list is not laid out and has
        // no child views to click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // The detail is started for a result with request code 5; back() depends on that request
        // to deliver the result.
        assertEquals(5, shadowOf(shell).getNextStartedActivityForResult().requestCode);
        opened = shadowOf(shell).getNextStartedActivity();
        assertEquals(CompanyProductDesActivity_n.class.getName(), opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(CompanyProductDesActivity_n.class, opened).setup();
        detail = controller.get();
        // The detail loads asynchronously, so an empty product name means the reply has not been
        // shown yet.
        Backend.waitFor(() -> text(R.id.desc_name).length() > 0);
    }

    /** The detail's own back button; its result goes to the tab shell as the system would deliver it. */
    void back() throws Exception {
        click(R.id.button_return);
        // The return button must finish the screen itself; the result code and intent are read
        // from it afterwards.
        assertTrue(detail.isFinishing());
        shadowOf(shell).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /**
     * Searches the rows in order and returns the first row whose name matches; if no row matches
     * it fails with AssertionError instead of returning -1.
     */
    int position(String name) {
        ProductAdapter a = (ProductAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    String rowPraise(String name) {
        int row = position(name);
        // getView builds the row from the adapter's current data, so the count reflects any change
        // the shell applied after back().
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.text_best)).getText().toString();
    }

    /** Taps a detail view after the app's one-second double-tap guard has passed. */
    void click(int id) {
        // Without this tick the app would drop a second tap that falls within its guard.
        tick();
        detail.findViewById(id).performClick();
    }

    /** Taps a praise/favourite button and waits for the screen to show its new state. */
    void toggle(int id, int drawable) throws Exception {
        click(id);
        View button = detail.findViewById(id);
        // Compares the resource id the background drawable was built from, which shows the screen
        // switched to the expected drawable and not just that a click happened.
        Backend.waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() == drawable);
    }

    static void tick() {
        // 1100 ms goes just past the one-second guard; idling the main looper also advances the
        // clock the guard reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    static JSONObject detailOf(String productId) throws Exception {
        // Read as MEMBER_ID, because IsPraise depends on the caller; Praise is the product's total
        // count.
        return (JSONObject) get("products/detail?productId=" + productId, MEMBER_ID);
    }

    /** GET on the stand-in as the given user; returns the envelope's Result. */
    static Object get(String path, String user) throws Exception {
        // Every reply is an envelope, and only its Result part is returned, whether that is an
        // object or an array.
        return Backend.api("GET", path, user, null).get("Result");
    }
}
