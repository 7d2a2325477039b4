/*
 * End-to-end Robolectric tests of the company pages against the backend script. Each test logs in,
 * opens the company library tab of the main tabs, taps a company row, then walks tabs and child
 * screens by clicks. Robolectric does not run started activities, so child() builds each screen a
 * parent started for a result and returnTo() hands its result back. current() reads the tab
 * shell's LocalActivityManager. The class setup restarts the script and adds news and products;
 * the tests read and change that shared data, and the refused-sends test sets it up again
 * afterwards.
 */
package com.torsavio.activity.companyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.companyinfo.CompanyInformationActivity_n;
import com.torsavio.activity.companyinstall.CompanyInstallActivity_n;
import com.torsavio.activity.companylist.CompanyListActivity_n;
import com.torsavio.activity.companylist.CompanyListAdapter_n;
import com.torsavio.activity.companyproduct.ComapnyProductActivity_n;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.companyproduct.ProductMessageActivity_n;
import com.torsavio.activity.companynews.CompanyNewsActivity_n;
import com.torsavio.activity.companynews.NewsMessageActivity_n;
import com.torsavio.activity.install.StoreActivity_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.NewsMessage;
import com.torsavio.entity.Product;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A company's own pages, opened as a person opens them: a row tapped in the company library tab. */
@RunWith(RobolectricTestRunner.class)
public class CompanyPagesTest {

    /**
     * Ids used in direct Backend.api calls: the company that the owner's posts and deletions go
     * to, and the user ids sent as UserID.
     */
    static final String COMPANY = "3f2a9c10-5b7e-4d21-9a0c-1e6f4b8d2c01";
    static final String OWNER_ID = "5d3c8a1e-7f24-4b9a-8c61-2e0f9b4a7d11";
    /** A one-pixel PNG, as an upload. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    static final String MEMBER_ID = "9a6e2f47-1c83-4d05-b7e2-6f1d3c8e5a22";

    @BeforeClass
    public static void start() throws Exception {
        // A fresh backend process drops whatever an earlier test class added, so the counts below
        // start from the script's seed data.
        Backend.restart();
        // With pages of 20, the 19 added news and the two the comment implies are seeded make 21:
        // one full page and a single row on page two.
        for (int i = 1; i <= 19; i++) { // the owner's company gets 21 news and 21 products: two pages each
            Backend.api("POST", "company/news", OWNER_ID, new JSONObject().put("CompanyID", COMPANY)
                    .put("Title", "新闻" + i).put("Content", "内容" + i));
        }
        // The 17 products all go into series SD1001. With the four the comment above implies,
        // there are 21 products in all, and productsTab finds 19 in SD1001.
        for (int i = 1; i <= 17; i++) {
            Backend.api("POST", "products/detail", OWNER_ID, new JSONObject().put("CompanyID", COMPANY)
                    .put("Name", "新品" + i).put("SeriesID", "SD1001").put("Logo", PNG));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stopping releases the port for the next class's restart.
        Backend.stop();
    }

    @Test
    public void companyHome() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.MEMBER, "绍兴华纺织造有限公司");
        final CompanyHomeActivity_n home = (CompanyHomeActivity_n) current(shell);
        assertEquals("绍兴华纺织造有限公司", text(home, R.id.company_title));
        final ViewPager posters = (ViewPager) home.findViewById(R.id.moveNews_viewpager);
        // The posters and the news list arrive in separate replies, so the wait covers both
        // adapters.
        Backend.waitFor(() -> posters.getAdapter() != null && home.getListAdapter() != null);
        assertEquals(2, posters.getAdapter().getCount());
        // One indicator view per poster.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.layout_circle_images)).getChildCount());
        assertEquals(20, home.getListAdapter().getCount());
        // Dragging up at the end of the list asks for page two, which holds one row.
        pull(home.getListView(), -600);
        Backend.waitFor(() -> home.getListAdapter().getCount() == 21);
        assertEquals("春季面料订货会通知", ((CompanyNews) home.getListAdapter().getItem(20)).getTitle());

        // Row 20 is the single row that came from page two.
        click(home.getListView(), 20);
        CompanyNewsActivity_n news = child(shell, CompanyNewsActivity_n.class);
        assertEquals("春季面料订货会通知", text(news, R.id.newsTitle));
        news.findViewById(R.id.message_button).performClick();
        final NewsMessageActivity_n write = child(news, NewsMessageActivity_n.class);
        ((EditText) write.findViewById(R.id.content)).setText("请寄样品");
        write.findViewById(R.id.feedback_submit).performClick();
        // The comment screen finishes only after its reply arrives, so waiting for isFinishing
        // waits for the server to store the comment.
        Backend.waitFor(() -> write.isFinishing());
        returnTo(news, write);
        news.findViewById(R.id.button_return).performClick();
        returnTo(shell, news);
        // Coming back to the home tab reloads the news list from page one, so it drops back to 20
        // rows. Paging again then brings back row 20, now carrying the new comment.
        Backend.waitFor(() -> home.getListAdapter().getCount() == 20);
        pull(home.getListView(), -600);
        Backend.waitFor(() -> home.getListAdapter().getCount() == 21);
        List<NewsMessage> comments = ((CompanyNews) home.getListAdapter().getItem(20)).getNewscomments();
        assertEquals("请寄样品", comments.get(0).getContent());
    }

    @Test
    public void favouriteCompany() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.MEMBER, "南通锦绣家纺有限公司");
        final CompanyHomeActivity_n home = (CompanyHomeActivity_n) current(shell);
        final View star = home.findViewById(R.id.iv_store);
        Backend.waitFor(() -> home.findViewById(R.id.button_share).getVisibility() == View.GONE); // info read
        assertEquals(View.VISIBLE, star.getVisibility());
        layout(star);
        // Positions exist only after layout. The star must lie to the right of the return button,
        // so the two do not overlap.
        assertTrue(star.getLeft() > home.findViewById(R.id.button_return).getRight()); // not over 返回
        assertEquals(R.drawable.company_store, drawable(star));
        // A favourite is checked on two sides: the push tag kept through JPushInterface, and the
        // favourites list on the backend.
        String tag = (MEMBER_ID + "8b41").replace("-", "");
        // Each tap follows tick(), because the app ignores a tap that comes within a second of the
        // last accepted one.
        tick();
        star.performClick();
        Backend.waitFor(() -> JPushInterface.getKeptTags().contains(tag));
        assertEquals(R.drawable.company_store2, drawable(star));
        assertTrue(favourites().contains("8b41d7e2-0a6c-4f39-b5e8-7d2c9f1a3e02"));
        tick();
        star.performClick();
        Backend.waitFor(() -> !JPushInterface.getKeptTags().contains(tag));
        assertEquals(R.drawable.company_store, drawable(star));
        // After removal, not even the first part of the id appears in the favourites text.
        assertFalse(favourites().contains("8b41d7e2"));
        // The tag built from COMPANY is still kept, so removing one favourite leaves the other
        // tags in place.
        assertTrue(JPushInterface.getKeptTags().contains((MEMBER_ID + "3f2a").replace("-", "")));
    }

    @Test
    public void infoTabForVisitorsManageTabForOwner() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.MEMBER, "绍兴华纺织造有限公司");
        shell.findViewById(R.id.layout_company_iInfo).performClick();
        CompanyInformationActivity_n info = (CompanyInformationActivity_n) current(shell);
        assertEquals("绍兴华纺织造有限公司", text(info, R.id.text_name));
        assertEquals("织厂", text(info, R.id.text_industry));
        assertEquals("0575-84000001", text(info, R.id.text_phone));
        assertEquals("huafang@example.com", text(info, R.id.text_email));
        assertEquals("浙江省绍兴市柯桥区纺织路88号", text(info, R.id.text_address));
        assertTrue(text(info, R.id.text_desc).startsWith("专业生产涤塔夫"));

        // A second login, as the owner. The owner's shell hides the info tab and shows
        // layout_company_iInstall in its place.
        shell = open(Session.OWNER, "绍兴华纺织造有限公司");
        assertEquals(View.GONE, shell.findViewById(R.id.layout_company_iInfo).getVisibility());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.layout_company_iInstall).getVisibility());
        shell.findViewById(R.id.layout_company_iInstall).performClick();
        assertTrue(current(shell) instanceof CompanyInstallActivity_n);
    }

    @Test
    public void shareOwnCompanyAndReturn() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.OWNER, "绍兴华纺织造有限公司");
        final CompanyHomeActivity_n home = (CompanyHomeActivity_n) current(shell);
        final View share = home.findViewById(R.id.button_share);
        // For the owner the star is hidden once the company info has been read, which marks the
        // screen as ready.
        Backend.waitFor(() -> home.findViewById(R.id.iv_store).getVisibility() == View.GONE); // info read
        assertEquals(View.VISIBLE, share.getVisibility());
        tick();
        share.performClick();
        // The chooser is read from the application's list of started activities.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("纺织圈欢迎您的关注"));
        tick();
        // The return button on the home tab closes the whole shell.
        home.findViewById(R.id.button_return).performClick();
        assertTrue(shell.isFinishing());
        assertEquals(4, shadowOf(shell).getResultCode());
    }

    @Test
    public void pushBadgesUntilProductsOpened() throws Exception {
        // The login sets up the session; the main tabs are built fresh below.
        Session.login(Session.MEMBER, Session.PASSWORD);
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        MainTabActivity_n main = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        ImageView dot = (ImageView) main.findViewById(R.id.iv_jpush);
        assertEquals(View.GONE, dot.getVisibility());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 7, the id the broadcast names, so the app can cancel
        // it later. The end of the test expects no notification to be left.
        notifications.notify(7, new Notification.Builder(app, "push").setContentTitle("华纺上新").build());
        // The broadcast carries JPush's notification-received action, is addressed to the app's
        // own package, and puts the company id in the extras JSON.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"CompanyID\":\"" + COMPANY + "\"}"));
        // Idling the main looper delivers the broadcast before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_iInstall).performClick();
        // After the push, the dot is shown once the layout_iInstall tab is opened.
        assertEquals(View.VISIBLE, dot.getVisibility());

        tick();
        current(main).findViewById(R.id.button_store).performClick();
        final StoreActivity_n store = child(main, StoreActivity_n.class);
        store.findViewById(R.id.bt_company).performClick();
        final ListView rows = (ListView) store.findViewById(R.id.news_list);
        // The favourites page switches to the company adapter when its reply arrives; the member
        // has one favourite company.
        Backend.waitFor(() -> rows.getAdapter() instanceof CompanyListAdapter_n && rows.getCount() == 1);
        // The row's badge counts the one pending push.
        assertEquals("1", text(rows, 0, R.id.bt_relay2));
        click(rows, 0);
        CompanyMainTabActivity_n shell = child(store, CompanyMainTabActivity_n.class);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.iv_jpush).getVisibility());
        shell.findViewById(R.id.layout_company_iProduct).performClick();
        // Opening the products tab clears the dot and cancels the notification.
        assertEquals(View.GONE, shell.findViewById(R.id.iv_jpush).getVisibility());
        assertEquals(0, shadowOf(notifications).size());

        shell.findViewById(R.id.layout_company_iHome).performClick();
        tick();
        current(shell).findViewById(R.id.button_return).performClick();
        returnTo(store, shell);
        // A fresh row view shows the adapter's data after the return: the badge is now gone.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.bt_relay2).getVisibility());
        store.findViewById(R.id.button_return).performClick();
        returnTo(main, store);
        // The main tabs' dot is cleared too once the favourites screen returns.
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void productsTab() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.MEMBER, "绍兴华纺织造有限公司");
        shell.findViewById(R.id.layout_company_iProduct).performClick();
        ComapnyProductActivity_n products = (ComapnyProductActivity_n) current(shell);
        // Page 0 is the page listing all of the company's products.
        final ListView all = page(products, 0);
        Backend.waitFor(() -> all.getAdapter() != null);
        assertEquals(20, all.getCount());
        pull(all, -600);
        Backend.waitFor(() -> all.getCount() == 21);
        // Row 20 came from page two; its label names the company.
        assertEquals("190T涤塔夫", text(all, 20, R.id.product_name));
        assertEquals("生产厂家：绍兴华纺织造有限公司", text(all, 20, R.id.text_companyname));

        click(all, 0);
        final CompanyProductDesActivity_n detail = child(shell, CompanyProductDesActivity_n.class);
        Backend.waitFor(() -> text(detail, R.id.desc_name).length() > 0);
        assertEquals(text(all, 0, R.id.product_name), text(detail, R.id.desc_name));
        // The row shows its count before the tap. The same row is read again after the return to
        // see the change.
        assertEquals("0", text(all, 0, R.id.text_best));
        tick();
        detail.findViewById(R.id.best).performClick();
        // The changed drawable shows that the server accepted the tap.
        Backend.waitFor(() -> drawable(detail.findViewById(R.id.best)) == R.drawable.best2);
        tick();
        detail.findViewById(R.id.button_return).performClick();
        returnTo(shell, detail);
        // Returning from the detail refreshes the list, so row 0 now shows 1.
        assertEquals("1", text(all, 0, R.id.text_best));
        ((TextView) ((ViewGroup) products.findViewById(R.id.layout_series)).getChildAt(2)).performClick(); // 涤塔夫
        // Series child 2 opens page 2, whose list holds 19 rows: the 17 products added in start()
        // with SD1001 plus two more.
        final ListView sd1001 = page(products, 2);
        Backend.waitFor(() -> sd1001.getAdapter() != null);
        assertEquals(19, sd1001.getCount());
    }

    // ---- rules the jobs rest on ----

    /** A list reloaded from its first page (pull-down, or a series page shown again) pages on from page two. */
    @Test
    public void reloadedListsPageFromTheStart() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.MEMBER, "绍兴华纺织造有限公司");
        final CompanyHomeActivity_n home = (CompanyHomeActivity_n) current(shell);
        Backend.waitFor(() -> home.getListAdapter() != null);
        final ListView news = home.getListView();
        // If a reload did not reset the paging, the third pull would ask for page three, which is
        // empty with 21 rows, and the count would stay at 20.
        pull(news, -600);
        Backend.waitFor(() -> news.getCount() == 21);
        pull(news, 600);
        Backend.waitFor(() -> news.getCount() == 20);
        pull(news, -600);
        Backend.waitFor(() -> news.getCount() == 21);

        shell.findViewById(R.id.layout_company_iProduct).performClick();
        ComapnyProductActivity_n products = (ComapnyProductActivity_n) current(shell);
        final ListView all = page(products, 0);
        Backend.waitFor(() -> all.getAdapter() != null);
        pull(all, -600);
        Backend.waitFor(() -> all.getCount() == 21);
        pull(all, 600);
        Backend.waitFor(() -> all.getCount() == 20);
        pull(all, -600);
        Backend.waitFor(() -> all.getCount() == 21);
        ViewGroup series = (ViewGroup) products.findViewById(R.id.layout_series);
        // Tapping another series and then the first one shows the all-products page again, and it
        // reloads from page one.
        series.getChildAt(1).performClick();
        series.getChildAt(0).performClick();
        Backend.waitFor(() -> all.getCount() == 20);
        pull(all, -600);
        Backend.waitFor(() -> all.getCount() == 21);
    }

    /** Screens left before their replies come: the replies find them closed; the tabs close with their shell. */
    @Test
    public void screensLeftBeforeTheirReplies() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.MEMBER, "绍兴华纺织造有限公司");
        // create, start and resume leave the main looper alone: no reply is handled before the screen is left
        Robolectric.buildActivity(CompanyListActivity_n.class).create().start().resume().pause().stop().destroy();
        // The shell is destroyed with its tab still open, and the tab activity must be destroyed
        // along with it.
        ActivityController<CompanyMainTabActivity_n> tabs = Robolectric.buildActivity(CompanyMainTabActivity_n.class)
                .create().start().resume();
        Activity home = current(tabs.get());
        tabs.pause().stop().destroy();
        assertTrue(home.isDestroyed());
        // Idling lets the pending replies arrive. The test passes if handling them for closed
        // screens throws nothing.
        Backend.idle(500);

        shell.findViewById(R.id.layout_company_iProduct).performClick();
        ComapnyProductActivity_n products = (ComapnyProductActivity_n) current(shell);
        final ListView all = page(products, 0);
        Backend.waitFor(() -> all.getAdapter() != null);
        pull(all, -600);
        ((ViewPager) products.findViewById(R.id.product_viewpager)).setCurrentItem(2, false); // page 0's view goes
        // Lets the page-two reply arrive after its list's view is gone.
        Backend.idle(500);
    }

    /** A comment, product message or favourite star that the server refuses, or that gets no answer, can be tapped again. */
    @Test
    public void refusedOrUnansweredSendsCanBeTriedAgain() throws Exception {
        CompanyMainTabActivity_n shell = open(Session.MEMBER, "绍兴华纺织造有限公司");
        final CompanyHomeActivity_n home = (CompanyHomeActivity_n) current(shell);
        Backend.waitFor(() -> home.getListAdapter() != null
                && home.findViewById(R.id.button_share).getVisibility() == View.GONE); // info read
        String newsId = ((CompanyNews) home.getListAdapter().getItem(0)).getNewsId();
        click(home.getListView(), 0);
        CompanyNewsActivity_n news = child(shell, CompanyNewsActivity_n.class);
        news.findViewById(R.id.message_button).performClick();
        NewsMessageActivity_n comment = child(news, NewsMessageActivity_n.class);
        shell.findViewById(R.id.layout_company_iProduct).performClick();
        final ListView all = page((ComapnyProductActivity_n) current(shell), 0);
        Backend.waitFor(() -> all.getAdapter() != null);
        String productId = ((Product) all.getAdapter().getItem(0)).getProductID();
        click(all, 0);
        final CompanyProductDesActivity_n detail = child(shell, CompanyProductDesActivity_n.class);
        Backend.waitFor(() -> text(detail, R.id.desc_name).length() > 0);
        tick();
        detail.findViewById(R.id.share).performClick();
        // The message screen is started with a plain start, not for a result, so it is built from
        // the detail's started intent rather than through child().
        ProductMessageActivity_n message = Robolectric.buildActivity(ProductMessageActivity_n.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) comment.findViewById(R.id.content)).setText("请寄样品");
        ((EditText) message.findViewById(R.id.content)).setText("最少起订多少米？");
        // Three send controls: the news comment, the product message and the favourite star.
        final View[] submit = { comment.findViewById(R.id.feedback_submit), message.findViewById(R.id.feedback_submit),
                home.findViewById(R.id.iv_store) };
        // the owner deletes the news and the product meanwhile
        Backend.api("DELETE", "company/news?CompanyID=" + COMPANY + "&NewID=" + newsId, OWNER_ID, null);
        Backend.api("DELETE", "products/detail?ProductID=" + productId, OWNER_ID, null);
        try {
            // In the first round the server answers but refuses. In the second the process is
            // stopped, so requests cannot connect. Each round expects its own toast.
            for (String said : new String[] { "产品不存在", "网络连接失败，请稍后再试" }) {
                if (said.startsWith("网络")) {
                    Backend.stop();
                }
                tick();
                for (View button : submit) {
                    button.performClick();
                    // A control is disabled as soon as it is tapped, so it cannot send twice while
                    // a request is open.
                    assertFalse(button.isEnabled());
                }
                // All three enabled again means every request has ended, whether refused or
                // failed.
                Backend.waitFor(() -> submit[0].isEnabled() && submit[1].isEnabled() && submit[2].isEnabled());
                assertTrue(ShadowToast.showedToast(said));
            }
        } finally {
            // Runs even if a round fails, so the remaining tests find the backend running with
            // this class's data.
            start(); // the stand-in as this class had it
        }
    }

    // ---- helpers ----

    /** Logs in, opens the company library tab of the main tabs and taps the company's row. */
    static CompanyMainTabActivity_n open(String user, String name) throws Exception {
        Session.login(user, Session.PASSWORD);
        Host.prepare();
        // MainTabActivity_n is built directly, because Session.login consumed the login's started
        // intent.
        MainTabActivity_n main = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        main.findViewById(R.id.layout_iCompany).performClick();
        final CompanyListActivity_n list = (CompanyListActivity_n) current(main);
        Backend.waitFor(() -> list.getListAdapter() != null);
        ListView view = list.getListView();
        // Every row with a matching name is tapped, and the first started intent is used below. A
        // name with no row leaves no intent, and the test fails at that point.
        for (int i = 0; i < view.getCount(); i++) {
            if (name.equals(((CompanyInfo) view.getAdapter().getItem(i)).getName())) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
            }
        }
        // Read from the application's list of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CompanyMainTabActivity_n.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CompanyMainTabActivity_n.class, intent).setup().get();
    }

    /** Builds the screen that a screen (or its tab shell) started for a result. */
    static <T extends Activity> T child(Activity parent, Class<T> type) throws Exception {
        // Waiting covers children that are started only after a server reply.
        Backend.waitFor(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
        // The intent is consumed, so each started child is built only once.
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Gives a finished screen's result to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        // receiveResult calls the parent's onActivityResult with the request code recorded for the
        // child's intent, as Android does after the child finishes.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    static void click(ListView list, int position) {
        // A fresh row view from the adapter is passed as the clicked view, and the position also
        // serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * A finger drag on the list's pull-to-refresh frame, after scrolling the list to its end (to pull up, dy
     * negative: next page) or its start (dy positive: reload).
     */
    static void pull(ListView list, int dy) {
        // setSelection moves to the last row when dy is negative, or to the first row otherwise,
        // so the pull-to-refresh frame finds the list at that edge.
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        // Layout makes the selection take effect, because a list places its rows during layout.
        layout(list);
        View view = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Example: dy = -600 moves the finger from y 700 up to y 100 and lifts it there, 10 ms per
        // step. The events go straight to the parent frame's onTouchEvent rather than through
        // dispatch.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 700, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 700 + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 700 + dy, 0));
    }

    static String text(ListView list, int position, int id) {
        // The row is built fresh from the adapter, so it shows the adapter's current data, not a
        // row on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static int drawable(View view) {
        // The background's resource id tells which drawable the app set, for example the plain or
        // the filled star.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The member's favourite companies as the stand-in keeps them. */
    static String favourites() throws Exception {
        // Returns the Result array as JSON text, so contains() in the tests is a substring check.
        return Backend.api("GET", "favorites/company_list?userId=" + MEMBER_ID, MEMBER_ID, null).getJSONArray("Result")
                .toString();
    }

    /** Measures and lays out the screen as a phone's window does (480x800). */
    static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The list of the products tab's page at a position (one page per series), laid out as shown. */
    static ListView page(ComapnyProductActivity_n products, int position) {
        // Measuring lets the ViewPager create its page fragments and their views. A page not
        // created yet has no view, and getView() returns null for it.
        layout(products.getWindow().getDecorView());
        // fragments is the activity's own field, read by reflection. There is one page per series,
        // and index 0 lists all products.
        List<Fragment> pages = ReflectionHelpers.getField(products, "fragments");
        return (ListView) pages.get(position).getView().findViewById(R.id.list);
    }

    static Activity current(Activity shell) {
        // activityGroup is the shell's LocalActivityManager, and its current activity is the tab
        // on screen.
        return ((LocalActivityManager) ReflectionHelpers.getField(shell, "activityGroup")).getCurrentActivity();
    }

    /** Lets the clock pass the app's one-second double-click guard. */
    static void tick() {
        // 1100 ms clears the 1000 ms guard of isFastClick with 100 ms to spare. Under Robolectric,
        // SystemClock.uptimeMillis reads the main looper's clock, so advancing that clock is
        // enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
