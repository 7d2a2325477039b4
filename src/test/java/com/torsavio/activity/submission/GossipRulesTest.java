/*
 * Checks two behaviours of the posting screens through the running app: a pull-down refresh on the
 * member's own post list resets paging, so the next pull-up reloads the second page; and a guest
 * account gets no publish button. Backend.restart runs once before all tests and Backend.stop once
 * after them, while Host.prepare runs before each test.
 */
package com.torsavio.activity.submission;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.MySubmissionActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the gossip jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GossipRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Backend.restart();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        Backend.stop();
    }

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void pullDownOnMyPostsStartsPagingOverFromTheFirstPage() throws Exception {
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        for (int i = 0; i < 20; i++) {
            GossipJobsTest.post(user.getUserId_2(), "旧帖" + i);
        }
        MySubmissionActivity_n mine = GossipJobsTest.fromSettings();
        // The adapter is null until the first page arrives, so it is tested before its count is
        // read.
        Backend.waitFor(() -> mine.getListAdapter() != null && mine.getListAdapter().getCount() == 20);
        mine.onFooterRefresh(null);
        // A pull-up appends the next page, so going from 20 to 24 shows the second page held four
        // items.
        Backend.waitFor(() -> mine.getListAdapter().getCount() == 24);
        mine.onHeaderRefresh(null);
        // Back to 20 means the pull-down replaced the list with the first page rather than adding
        // to it.
        Backend.waitFor(() -> mine.getListAdapter().getCount() == 20);
        mine.onFooterRefresh(null); // the second page again, not the one after it
        // waitFor cannot detect that nothing arrived, so a fixed wait lets a late reply land
        // first; loading a later, empty page would leave the count at 20 rather than 24.
        Backend.idle(1500);
        assertEquals(24, mine.getListAdapter().getCount());
    }

    @Test
    public void guestSeesNoPublishButton() throws Exception {
        Session.login("guest100001", "654321");
        SubmissionActivity_n list = GossipJobsTest.fromHome();
        // GONE rather than INVISIBLE, so the button also takes no room in the layout.
        assertEquals(View.GONE, list.findViewById(R.id.button_publish).getVisibility());
    }
}
