/*
 * Checks the paging of the home company list by adding companies through the backend's register
 * calls until there are more than one page. The test reuses HomeJobsTest's openShell, loaded and
 * drag helpers on a new instance, and distinctIds counts company ids so that repeated rows show up
 * as a count lower than the row count.
 */
package com.torsavio.activity.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.R;
import com.torsavio.entity.CompanyInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home list's paging rule: pull-up appends the next page without repeats, pull-down starts again at page 0. */
@RunWith(RobolectricTestRunner.class)
public class HomePagingTest {

    /**
     * Counts the companies added in this run, so each addCompany call uses a new user name and
     * company name.
     */
    static int registered;

    @BeforeClass
    public static void start() throws Exception {
        Backend.restart();
    }

    @AfterClass
    public static void stop() throws Exception {
        Backend.stop();
    }

    @Test
    public void pullUpAppendsTheNextPageWithoutRepeatsAndPullDownStartsAgain() throws Exception {
        // These 20 added to the three companies already present make 23, so page 0 holds 20 and
        // page 1 holds 3.
        for (int i = 0; i < 20; i++) {
            addCompany(); // 23 companies: a page of 20 and one of 3
        }
        Host.prepare();
        Session.login(Session.MEMBER, Session.PASSWORD);
        HomeJobsTest tabs = new HomeJobsTest();
        Activity home = tabs.openShell();
        ListView list = tabs.loaded((ListView) home.findViewById(R.id.mylist), 20);
        String newest = addCompany(); // shifts page 1 by one: its first row is already shown

        // Scrolling to the last row and dragging up loads page 1; that page now starts with a row
        // already shown, so 23 distinct rows prove the repeat was dropped.
        pull(home, list, list.getAdapter().getCount() - 1, -100);
        tabs.loaded(list, 23);
        assertEquals(23, distinctIds(list.getAdapter()));

        // Dragging down at row 0 reloads page 0 only, so the list falls back to 20 rows with the
        // newest company first.
        pull(home, list, 0, 100);
        Backend.waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals(newest, ((CompanyInfo) list.getAdapter().getItem(0)).getCompanyId());
        pull(home, list, list.getAdapter().getCount() - 1, -100);
        // After the reset, page 1 holds the last four of the 24 companies, so the list must reach
        // 24 rows with no repeats.
        tabs.loaded(list, 24);
        assertEquals(24, distinctIds(list.getAdapter()));
    }

    /** Scrolls the list to a row, then drags (positive = down). */
    static void pull(Activity home, ListView list, int row, int dy) {
        // The list is scrolled to the row and the looper idled before the drag, so the pull view
        // sees the list's edge.
        list.setSelection(row);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        HomeJobsTest.drag(home.findViewById(R.id.pull_refresh_view), dy);
    }

    static int distinctIds(ListAdapter adapter) {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((CompanyInfo) adapter.getItem(i)).getCompanyId());
        }
        return ids.size();
    }

    /** A new registered user registers a company, as the app's register screens would; returns its id. */
    static String addCompany() throws Exception {
        // registered is incremented before use, so the first call adds 1 to the base number and
        // every later call uses a new user name.
        String phone = String.valueOf(13900000000L + ++registered);
        JSONObject user = Backend.api("POST", "user/register", "",
                "{\"UserName\":\"" + phone + "\",\"NickName\":\"新用户\",\"Password\":\"e14fcd72fc01736928c70c08a0328de5\",\"IsGuest\":\"0\"}");
        // The logo is read from a path relative to the working directory and sent as Base64
        // without line breaks.
        String logo = Base64.encodeToString(Files.readAllBytes(Paths.get("stubs/Content/images/logo1.png")), Base64.NO_WRAP);
        JSONObject company = Backend.api("POST", "company/information",
                user.getJSONObject("Result").getString("UserID"),
                "{\"Name\":\"测试纺织" + registered + "\",\"Logo\":\"" + logo + "\",\"Industry\":\"织厂\",\"Address\":\"柯桥\","
                        + "\"Email\":\"\",\"Telephone\":\"0575\",\"Template\":\"\",\"Introduction\":\"\"}");
        // The register reply's UserID is used as the caller for the company call, and that call's
        // CompanyID is returned.
        return company.getJSONObject("Result").getString("CompanyID");
    }
}
