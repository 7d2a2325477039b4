/*
 * Robolectric tests for the product library tab of the main shell and for its popup search.
 * Products are first added to the backend through addProduct, and then the tab is opened. openTab
 * fills the shell and store fields that list, tapSeries, current and search read, so it must run
 * first in every test that uses them. Each series button selects a page of a ViewPager, and its
 * list is found through the fragment tag FragmentPagerAdapter gives that position. The search form
 * opens a separate ProductSearchActivity_n, built from the intent the store started. The lists
 * page through results with pull-down reloads and pull-up appends.
 */
package com.torsavio.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.app.LocalActivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.adapter.ProductAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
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

/** The product library tab of the main shell and its search, reached as a person reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ProductStoreJobsTest {

    /**
     * Company id given to every product addProduct creates.
     */
    static final String COMPANY = "3f2a9c10-5b7e-4d21-9a0c-1e6f4b8d2c01";
    static final String OWNER_ID = "5d3c8a1e-7f24-4b9a-8c61-2e0f9b4a7d11";
    /**
     * Passed unchanged as the Logo field of every added product.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Set by openTab; store is the shell's current activity after the product tab is tapped.
     */
    MainTabActivity_n shell;
    ProductStoreActivity_n store;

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
    public void browseBySeriesPullDownReloadsPullUpAppendsWithoutRepeats() throws Exception {
        // Twenty-two products in series SD1010 are added before the tab opens, so that page needs
        // more than one request.
        for (int i = 0; i < 22; i++) {
            addProduct("阳离子样品" + i, "SD1010");
        }
        openTab(Session.MEMBER);
        ListView all = list(0);
        // "At least" is used because the all-series page also holds products that were not added
        // here.
        Backend.waitFor(() -> all.getCount() >= 8);
        assertTrue(names(all).contains("190T涤塔夫"));

        tapSeries(2); // 涤塔夫 = SD1001
        ListView polyester = list(2);
        Backend.waitFor(() -> polyester.getCount() == 2);
        assertTrue(names(polyester).contains("190T涤塔夫"));

        tapSeries(11); // 阳离子 = SD1010
        ListView cationic = list(11);
        // The first load shows 20 of the 22, so a page holds 20 rows.
        Backend.waitFor(() -> cationic.getCount() == 20);
        addProduct("阳离子新品", "SD1010"); // shifts one shown row onto page 1
        // With 23 products, newest first, page 0 is the new one plus 19 old ones, and page 1 holds
        // the last 3 old ones. One of those was already shown as row 19, so only 2 rows are
        // appended: 20 + 2 = 22, with no repeated name and the new product absent.
        pull(cationic, -400);
        Backend.waitFor(() -> cationic.getCount() == 22);
        assertEquals(22, new HashSet<String>(names(cationic)).size());
        assertTrue(!names(cationic).contains("阳离子新品"));

        // A pull-down reload goes back to page 0: 20 rows with the newest first.
        pull(cationic, 400);
        Backend.waitFor(() -> cationic.getCount() == 20);
        assertEquals("阳离子新品", names(cationic).get(0));
        // after a reload (pull-down, or the page shown again) the next pull-up continues with page 1
        pull(cationic, -400);
        // After the reload, page 1 gives all 3 of its rows: 20 + 3 = 23.
        Backend.waitFor(() -> cationic.getCount() == 23);
        // Leaving the series and coming back reloads it, and the following pull-up must again give
        // 23, so the page index is reset there too.
        tapSeries(2);
        tapSeries(11);
        ListView again = list(11);
        Backend.waitFor(() -> again.getCount() == 20);
        pull(again, -400);
        Backend.waitFor(() -> again.getCount() == 23);
    }

    @Test
    public void filterSearchFromThePopupPagesReportsNoMatchAndResets() throws Exception {
        for (int i = 0; i < 21; i++) {
            // Twenty-one matches is one more than a page, so the name search needs one pull-up to
            // show them all.
            addProduct("导电布样品" + i, "SD1020");
        }
        openTab(Session.MEMBER);
        store.findViewById(R.id.product_search).performClick();
        // The popup's content view holds the form fields and its buttons.
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText series = (EditText) form.findViewById(R.id.edite_xilie);
        // The series field is opened with touch events rather than performClick.
        tap(series);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        drag(picker.findViewById(R.id.minute_pv), -1); // from 全部 one row on: 涤塔夫
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmed choice reach the field before its text is checked.
        Backend.idle(20);
        assertEquals("涤塔夫", series.getText().toString());
        set(form, R.id.edite_pinming, "190T涤塔夫");
        set(form, R.id.edite_guige, "68D");
        set(form, R.id.edite_menfu, "150");
        // All four filters together match exactly one product.
        ListView found = search(form);
        Backend.waitFor(() -> found.getCount() == 1);
        assertEquals("190T涤塔夫", names(found).get(0));

        // Reset returns the series to 全部 and empties the three text fields.
        form.findViewById(R.id.reset).performClick();
        assertEquals("全部", series.getText().toString());
        for (int id : new int[] { R.id.edite_pinming, R.id.edite_guige, R.id.edite_menfu }) {
            assertEquals("", ((EditText) form.findViewById(id)).getText().toString());
        }
        tap(series); // the wheel opens at 全部; confirming it untouched keeps 全部
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle(20);
        assertEquals("全部", series.getText().toString());
        set(form, R.id.edite_pinming, "导电布样品");
        ListView many = search(form);
        // A name prefix alone gives a first page of 20, and a pull-up adds the 21st.
        Backend.waitFor(() -> many.getCount() == 20);
        pull(many, -400);
        Backend.waitFor(() -> many.getCount() == 21);

        set(form, R.id.edite_pinming, "没有这种布");
        ListView none = search(form);
        // With no match the list still gets an adapter, and a toast tells the user nothing was
        // found.
        Backend.waitFor(() -> none.getAdapter() != null);
        assertEquals("对不起，没有找到相应产品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productSearchLeftBeforeItsFirstReplyDoesNotCrash() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        // Destroyed right after create, so the first search reply comes to a screen that is gone;
        // the test passes if nothing throws.
        Robolectric.buildActivity(ProductSearchActivity_n.class, allSeries()).create().destroy();
        Backend.idle(1500); // the reply comes to a screen that is gone
    }

    @Test
    public void seriesPageAndProductSearchEndAPullUpWhenTheNetworkFails() throws Exception {
        openTab(Session.MEMBER);
        Backend.waitFor(() -> list(0).getAdapter() != null);
        // Page 0's fragment is found by its pager tag, so its own pull-up can be triggered below.
        Fragment page = store.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.product_viewpager + ":0");
        ProductSearchActivity_n search = Robolectric.buildActivity(ProductSearchActivity_n.class, allSeries()).setup().get();
        Backend.waitFor(() -> ((ListView) search.findViewById(R.id.list)).getAdapter() != null);
        // The backend stops only after both first loads have finished, so just the pull-ups fail.
        Backend.stop();
        try {
            ((com.torsavio.fragment.NewsFragment_n) page).onFooterRefresh(null);
            search.onFooterRefresh(null);
            // Both waiting flags must clear, and both indexes stay 0, so the page that failed is
            // asked for again.
            Backend.waitFor(() -> !(boolean) ReflectionHelpers.getField(search, "isupflag")
                    && !(boolean) ReflectionHelpers.getField(page, "isupflag"));
            // the next pull up asks for page 1 again
            assertEquals(0, (int) ReflectionHelpers.getField(search, "index"));
            assertEquals(0, (int) ReflectionHelpers.getField(page, "index"));
            assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally so that later tests find the backend running even if an
            // assertion failed.
            Backend.restart();
        }
    }

    /** The popup's search with no filter but the series 全部. */
    static Intent allSeries() {
        // The series id "All" in the intent is how the search is asked for every series.
        return new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity_n.class).putExtra("SeriesID", "All");
    }

    // ---- helpers ----

    /** Presses the popup's search button and opens the search screen it asked for; returns its list. */
    ListView search(View form) {
        // The right button starts the search screen; each call builds a new
        // ProductSearchActivity_n from that intent, so a list returned earlier belongs to an
        // earlier screen.
        form.findViewById(R.id.right).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(ProductSearchActivity_n.class.getName(), intent.getComponent().getClassName());
        return (ListView) Robolectric.buildActivity(ProductSearchActivity_n.class, intent).setup().get()
                .findViewById(R.id.list);
    }

    static void set(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart, with no move, read as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Drags a wheel by whole rows (40dp each; negative = up). */
    static void drag(View view, int rows) {
        // Rows are turned into pixels with the screen density; at a density of 1.5, rows -1 gives
        // toY = 300 − 60 = 240.
        float fromY = 300, toY = fromY + rows * 40 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    void openTab(String user) throws Exception {
        Session.login(user, Session.PASSWORD);
        // Each call builds a new shell after logging in, so every test starts from a fresh tab.
        shell = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        shell.findViewById(R.id.layout_iProduct).performClick();
        store = (ProductStoreActivity_n) current();
        // Gives the tab's first request time to start before the test reads its lists.
        Backend.idle(50);
    }

    Activity current() {
        return ((LocalActivityManager) ReflectionHelpers.getField(shell, "activityGroup")).getCurrentActivity();
    }

    void tapSeries(int i) {
        ((android.widget.LinearLayout) store.findViewById(R.id.layout_series)).getChildAt(i).performClick();
    }

    ListView list(int page) {
        Fragment f = store.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.product_viewpager + ":" + page);
        // The tag has the form "android:switcher:<pager id>:<position>", so page is the position
        // of the series button.
        return (ListView) f.getView().findViewById(R.id.list);
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        ProductAdapter a = (ProductAdapter) list.getAdapter();
        // An empty name list before the first load lets contains checks and waitFor predicates run
        // without a null adapter.
        if (a == null) {
            return out;
        }
        for (int i = 0; i < a.getCount(); i++) {
            out.add(a.getItem(i).getName());
        }
        return out;
    }

    /** Pulls a PullToRefreshView down (dy > 0) or up (dy < 0) by a finger drag. */
    static void pull(ListView list, float dy) throws Exception {
        // The list is scrolled to its top or its end first, so the parent takes the drag as a pull
        // in that direction.
        list.setSelection(dy > 0 ? 0 : list.getCount() - 1); // scrolled to the top or to the end first
        Backend.idle(50);
        View view = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Down drags start near the top and up drags lower down; for dy -400 the finger goes 600,
        // 400, 200 and lifts at 200.
        float y = dy > 0 ? 10 : 600;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Adds a product of the owner's company to the stand-in. */
    static void addProduct(String name, String series) throws Exception {
        // The product is posted as the owner account with a fixed specification; the series id
        // decides which page shows it.
        JSONObject reply = Backend.api("POST", "products/detail", OWNER_ID, new JSONObject().put("CompanyID", COMPANY)
                .put("Name", name).put("Logo", PNG).put("SeriesID", series).put("Specification", "50D"));
        assertEquals("0", reply.getString("ResultCode"));
    }
}
