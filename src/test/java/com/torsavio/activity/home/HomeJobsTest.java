/*
 * Covers the main tab shell, its home page and the company library, starting from a login as the
 * app does. openShell builds MainTabActivity_n and returns the page its LocalActivityManager
 * currently hosts; current reads that page again after a tab button is tapped. loaded waits for a
 * list to reach an exact row count and records its adapter in loadedAdapter, so a later step can
 * wait for that adapter to be replaced. started reads launch intents at application level,
 * including those started by embedded tab pages, and drag and frame feed touch events and frame
 * time by hand.
 */
package com.torsavio.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.ProductSearchActivity_n;
import com.torsavio.activity.User;
import com.torsavio.activity.companylist.CompanyListActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.fragment.HomeFragment_n;
import com.torsavio.utils.MyPreference;
import com.torsavio.activity.R;
import com.torsavio.activity.news.NewsActivity_n;
import com.torsavio.activity.submission.SubmissionActivity_n;
import com.torsavio.entity.HttpConstant;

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
import org.robolectric.util.ReflectionHelpers;

/** The main tabs, home page and company library, from the app's own start (login, then MainTabActivity_n). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static final String COMPANY1 = "3f2a9c10-5b7e-4d21-9a0c-1e6f4b8d2c01";
    static final String COMPANY2 = "8b41d7e2-0a6c-4f39-b5e8-7d2c9f1a3e02";
    static final String OWNER_ID = "5d3c8a1e-7f24-4b9a-8c61-2e0f9b4a7d11";

    /**
     * Set by openShell and read by current and frame, so openShell must run first in each test.
     */
    MainTabActivity_n shell;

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
    public void homePageShowsPostersCompaniesAndItsDrawerLeadsOn() throws Exception {
        // The favourite is added before the login, so the push tags set up at login include the
        // favourited company.
        Backend.api("POST", "favorites/company", OWNER_ID, "{\"CompanyID\":\"" + COMPANY2 + "\"}");
        Session.login(Session.OWNER, Session.PASSWORD);
        // Cleared so the wait below can only pass once this home page has set the current company
        // again.
        HttpConstant.currentCompany = null;
        Activity home = openShell();
        loaded((ListView) home.findViewById(R.id.mylist), 3);
        ViewPager posters = (ViewPager) home.findViewById(R.id.moveNews_viewpager);
        Backend.waitFor(() -> posters.getAdapter() != null && HttpConstant.currentCompany != null);
        // Three poster pages and a matching three indicator views inside layout_circle_images.
        assertEquals(3, posters.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.layout_circle_images)).getChildCount());
        assertEquals(COMPANY1, HttpConstant.currentCompany.getCompanyId());
        assertEquals("绍兴华纺织造有限公司", HttpConstant.currentCompany.getName());
        // The expected tag is the owner's id followed by the first four characters of the
        // favourited company's id, with all dashes removed.
        String tag = (OWNER_ID + COMPANY2.substring(0, 4)).replace("-", "");
        Backend.waitFor(() -> JPushInterface.getKeptTags().contains(tag));

        home.findViewById(R.id.iv_menu).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
        View right = home.findViewById(R.id.layoutRightDrawer);
        // Stops after at most 60 frames of 20 ms, so the drawer has about 1.2 s of simulated time
        // to open before the assert fails.
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(right); i++) {
            frame();
        }
        assertTrue(drawer.isDrawerOpen(right));
        home.findViewById(R.id.layout_news).performClick();
        // Each started() call takes one intent, so the two entries are checked in the order they
        // were tapped.
        assertEquals(NewsActivity_n.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.layout_tgbl).performClick();
        assertEquals(SubmissionActivity_n.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void tappingACompanyOpensItsPagesFromHomeAndLibrary() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        Activity home = openShell();
        // Row 1 of the home list is COMPANY2, while row 2 of the library below is COMPANY1; the
        // two lists are ordered differently.
        tap(loaded((ListView) home.findViewById(R.id.mylist), 3), 1);
        assertEquals(COMPANY2, HttpConstant.currentInfo.getCompanyId());
        // Building the company tabs from the intent shows that the intent is enough to open the
        // company's pages.
        Robolectric.buildActivity(CompanyMainTabActivity_n.class, opened(CompanyMainTabActivity_n.class)).setup();

        shell.findViewById(R.id.layout_iCompany).performClick();
        CompanyListActivity_n library = (CompanyListActivity_n) current();
        tap(loaded(library.getListView(), 3), 2);
        assertEquals(COMPANY1, HttpConstant.currentInfo.getCompanyId());
        Robolectric.buildActivity(CompanyMainTabActivity_n.class, opened(CompanyMainTabActivity_n.class)).setup();
    }

    @Test
    public void libraryPagesAndSearchesCompaniesByKeyword() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        openShell();
        shell.findViewById(R.id.layout_iCompany).performClick();
        CompanyListActivity_n library = (CompanyListActivity_n) current();
        ListView list = loaded(library.getListView(), 3);
        // A downward drag refreshes the list; the new load sets a new adapter, so the wait
        // compares against the one that loaded() recorded.
        drag(library.findViewById(R.id.pull_refresh_view), 100);
        Backend.waitFor(() -> list.getAdapter() != loadedAdapter);
        // An upward drag asks for the next page; with only three companies nothing is added, so
        // the count stays at three.
        drag(library.findViewById(R.id.pull_refresh_view), -100);
        Backend.idle(500);
        assertEquals(3, list.getAdapter().getCount());

        library.findViewById(R.id.moresearch).performClick();
        ProductSearchActivity_n search = Robolectric.buildActivity(ProductSearchActivity_n.class,
                opened(ProductSearchActivity_n.class)).setup().get();
        search.findViewById(R.id.btnSearch).performClick();
        // An empty keyword is refused by an alert before any request is sent.
        assertEquals("请输入关键字", alertMessage());
        ((EditText) search.findViewById(R.id.etSearch)).setText("家纺");
        search.findViewById(R.id.btnSearch).performClick();
        ListView results = loaded((ListView) search.findViewById(R.id.news_list), 1);
        assertEquals("南通锦绣家纺有限公司", ((CompanyInfo) results.getAdapter().getItem(0)).getName());
        ((EditText) search.findViewById(R.id.etSearch)).setText("毛纺");
        search.findViewById(R.id.btnSearch).performClick();
        // The search button is enabled again only after the reply, so this is the signal that the
        // empty result has arrived.
        Backend.waitFor(() -> search.findViewById(R.id.btnSearch).isEnabled());
        assertEquals("未找到相关的企业", alertMessage());
        // The earlier single result is cleared from the list, not left in place.
        assertEquals(0, results.getCount());
    }

    @Test
    public void anUnknownSessionSendsTheUserBackToLogin() throws Exception {
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        // A password is saved first, so the empty string asserted below shows the app cleared it.
        MyPreference.getInstance(user).SetPassword(Session.PASSWORD);
        // An id that the backend does not know; the home page's request with it makes the app end
        // the session.
        user.setUserId("00000000-0000-4000-8000-000000000099");
        Activity home = openShell(); // the home tab
        Backend.waitFor(() -> home.isFinishing());
        assertEquals(LoginActivity_n.class.getName(), started().getComponent().getClassName());
        assertEquals("", MyPreference.getInstance(user).getPassword());
    }

    @Test
    public void homeLeftBeforeItsRepliesDoesNotCrash() throws Exception {
        Session.login(Session.OWNER, Session.PASSWORD); // a company's owner: the home page asks for his company too
        // The page is created and destroyed without being resumed, while its requests are still
        // pending.
        Robolectric.buildActivity(HomeActivity2_n.class).create().start().stop().destroy();
        Backend.idle(1500); // the replies come to a page that is gone
    }

    @Test
    public void homeAndCompanySearchEndTheirLoadingWhenTheNetworkFails() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        Activity home = openShell();
        loaded((ListView) home.findViewById(R.id.mylist), 3);
        HomeFragment_n page = fragment(home);
        ProductSearchActivity_n search = Robolectric.buildActivity(ProductSearchActivity_n.class).setup().get();
        // Stopping the backend makes every request below fail; the finally block restarts it so
        // later tests in the class still have a server.
        Backend.stop();
        try {
            HomeFragment_n first = fragment(Robolectric.buildActivity(HomeActivity2_n.class).setup().get());
            // A null argument is passed because the pull-up handler does not use the view to load
            // the next page.
            page.onFooterRefresh(null);
            ((EditText) search.findViewById(R.id.etSearch)).setText("家纺");
            search.findViewById(R.id.btnSearch).performClick();
            // All three screens must close their loading state: the new home page's dialog, the
            // old page's isupflag and the search button.
            Backend.waitFor(() -> !busy(first) && !(boolean) ReflectionHelpers.getField(page, "isupflag")
                    && search.findViewById(R.id.btnSearch).isEnabled());
            assertEquals(0, (int) ReflectionHelpers.getField(page, "index")); // the next pull up asks for page 1 again
            assertTrue(!busy(search));
            assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.restart();
        }
    }

    static HomeFragment_n fragment(Activity home) {
        return (HomeFragment_n) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HomeFragment_n.TAG);
    }

    /**
     * Reads the private field dialog by reflection; a screen is busy while that loading dialog
     * shows.
     */
    static boolean busy(Object screen) {
        return ((Dialog) ReflectionHelpers.getField(screen, "dialog")).isShowing();
    }

    // ---- helpers ----


    Object loadedAdapter;

    /** Waits until the list shows that many rows and lays it out. */
    ListView loaded(ListView list, int rows) throws Exception {
        // Waits for an exact count, so a list that loads too many rows fails the wait as well as
        // one that loads too few.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        loadedAdapter = list.getAdapter();
        return list;
    }

    static void tap(ListView list, int position) {
        // The position is passed as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The screen the app asked to start, which must be of that class. */
    Intent opened(Class<?> type) {
        // Consumes the next started intent and fails unless it targets the given class.
        Intent i = started();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    Activity openShell() {
        shell = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        return current();
    }

    Activity current() {
        return ((LocalActivityManager) ReflectionHelpers.getField(shell, "activityGroup")).getCurrentActivity();
    }

    Intent started() {
        // Read at application level because the embedded tab pages start screens through the
        // application, not through the shell.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Draws the shell's window once and lets a frame's time pass. */
    void frame() {
        View decor = shell.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so the decor view is drawn onto a bitmap of at
        // least 1x1 even before layout gives it a size.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888)));
        // 20 ms of main looper time per frame lets the drawer animation advance between draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A drag over the view (positive = down), judged by the view on ACTION_UP. */
    static void drag(View view, int dy) {
        // The gesture starts at the view's vertical middle; for dy 100 on a 600-pixel-high view it
        // goes 300, 350, 400 and lifts at 400, with the events 10 ms apart.
        float from = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, from + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, from + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, from + dy, 0));
    }
}
