/*
 * Robolectric tests that drive the news screens the way a user reaches them: the main tab shell's
 * home page opens the news list, a row opens the item detail, and the detail opens the comment
 * screen. The backend is started once for the class, and Host.prepare runs before each test. The
 * helpers chain these steps. Each takes the intent the previous screen started and builds the next
 * screen from it. Robolectric does not pass results between activities built on their own, so each
 * result is handed back with receiveResult. The tests also cover a comment sent with an unknown
 * user id, a screen destroyed before its first reply, and a failed network.
 */
package com.torsavio.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.activity.companynews.CompanyNewsActivity_n;
import com.torsavio.activity.companynews.NewsMessageActivity_n;
import com.torsavio.activity.start.LoginActivity_n;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.NewsMessage;
import com.torsavio.utils.MyPreference;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** News, reached as a user reaches it: the home tab's drawer → 新闻 → a news item → 评论. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * Company id written into the news item that post() creates; the list must show it as a fifth
     * row, so it has to be a company whose news the member's list includes.
     */
    static final String COMPANY1 = "3f2a9c10-5b7e-4d21-9a0c-1e6f4b8d2c01";
    /**
     * Acting account passed to Backend.api by post(); post() asserts a ResultCode of "0", so the
     * backend must accept this id for posting.
     */
    static final String OWNER_ID = "5d3c8a1e-7f24-4b9a-8c61-2e0f9b4a7d11";

    @BeforeClass
    public static void start() throws Exception {
        // The backend runs for the whole class; the network-failure test stops it itself and
        // restarts it in a finally block so the tests after it still find it running.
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
    public void newsPagesOpensAnItemAndTakesAComment() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        NewsActivity_n news = openNews();
        // Four rows is the first load before anything is posted; the post below goes straight to
        // the backend, so the list can only learn of it through a refresh.
        ListView list = loaded(news.getListView(), 4);
        post("company/news", "{\"CompanyID\":\"" + COMPANY1 + "\",\"Title\":\"秋季新品发布\",\"Content\":\"新品上市\"}");
        // A downward drag of 100 over the refresh view reloads the first page; the post then
        // appears as row 0, so a reload replaces the rows and puts the newest first.
        drag(news.findViewById(R.id.pull_refresh_view), 100);
        loaded(list, 5);
        assertEquals("秋季新品发布", ((CompanyNews) list.getAdapter().getItem(0)).getTitle());
        // The list is moved to its last row and the looper advanced 50 ms before the upward drag,
        // so that the drag reads as "load the next page" and not as a pull-down.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        drag(news.findViewById(R.id.pull_refresh_view), -100);
        // After 500 ms of backend time the count is still 5: all five items came on the first
        // page, and the pull-up adds no repeats.
        Backend.idle(500);
        assertEquals(5, list.getAdapter().getCount());

        // Position 1 is now the item that was first before the post, because the new post took row
        // 0.
        CompanyNewsActivity_n item = openItem(news, 1);
        assertEquals("华纺新增喷气织机生产线", text(item, R.id.newsTitle));
        assertEquals("本月新增喷气织机三十台，雪纺类产品交期缩短至七天。", text(item, R.id.newsContent));
        ImageView picture = (ImageView) item.findViewById(R.id.newsImage);
        // The picture arrives asynchronously, so the test polls until a drawable of the expected
        // width is set instead of checking it at once.
        Backend.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 250);
        ListView comments = (ListView) item.findViewById(R.id.message_list);
        assertEquals(2, comments.getAdapter().getCount());

        NewsMessageActivity_n write = openComment(item);
        // Submitting with an empty field must only show a toast and keep the screen open; nothing
        // is sent.
        write.findViewById(R.id.feedback_submit).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.content)).setText("请问有样品吗");
        write.findViewById(R.id.feedback_submit).performClick();
        Backend.waitFor(() -> write.isFinishing());
        // The intent that item started for a result is paired with write's result code and intent;
        // after this the comment list shows 3 rows, with the new comment first.
        shadowOf(item).receiveResult(shadowOf(item).getNextStartedActivityForResult().intent,
                shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals("请问有样品吗", ((NewsMessage) comments.getAdapter().getItem(0)).getContent());

        item.findViewById(R.id.button_return).performClick();
        // Same manual hand-back one level up; news then updates row 1 from the returned result.
        shadowOf(news).receiveResult(shadowOf(news).getNextStartedActivityForResult().intent,
                shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        // The comment count on the list's own row reaches 3 only through that result, because
        // openItem gave the detail screen parcelled copies and not the list's objects.
        Backend.waitFor(() -> ((CompanyNews) list.getAdapter().getItem(1)).getNewscomments().size() == 3);
        assertEquals(0, (int) ReflectionHelpers.getField(news, "index")); // the next pull up asks for page 1
        // Opening the same row again shows the new comment first, so the detail screen reads
        // comments from the row it is handed.
        CompanyNewsActivity_n again = openItem(news, 1);
        ListView shown = (ListView) again.findViewById(R.id.message_list);
        assertEquals("请问有样品吗", ((NewsMessage) shown.getAdapter().getItem(0)).getContent());

        Session.login("guest100001", "654321");
        NewsActivity_n guestNews = openNews();
        Backend.waitFor(() -> guestNews.getListAdapter() != null);
        // A guest can read an item but gets no comment button.
        assertEquals(View.GONE, openItem(guestNews, 1).findViewById(R.id.message_button).getVisibility());
    }

    @Test
    public void aCommentWithAnUnknownSessionSendsTheUserBackToLogin() throws Exception {
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        // A password is saved first so that the test can later see it cleared.
        MyPreference.getInstance(user).SetPassword(Session.PASSWORD);
        NewsActivity_n news = openNews();
        loaded(news.getListView(), 4);
        NewsMessageActivity_n write = openComment(openItem(news, 0));
        // The id is changed after the screens are open, so only the comment request carries an id
        // the backend does not know.
        user.setUserId("00000000-0000-4000-8000-000000000099");
        ((EditText) write.findViewById(R.id.content)).setText("还在吗");
        write.findViewById(R.id.feedback_submit).performClick();
        Backend.waitFor(() -> write.isFinishing());
        // The refused comment finishes the screen, starts the login screen and empties the saved
        // password.
        assertEquals(LoginActivity_n.class.getName(), started().getComponent().getClassName());
        assertEquals("", MyPreference.getInstance(user).getPassword());
    }

    @Test
    public void newsLeftBeforeItsFirstReplyDoesNotCrash() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        // Only create runs before destroy, so the first list request is still in flight when the
        // screen goes; the test passes if nothing throws.
        Robolectric.buildActivity(NewsActivity_n.class).create().destroy();
        // 1500 ms of backend time lets the late reply arrive and be handled.
        Backend.idle(1500); // the reply comes to a screen that is gone
    }

    @Test
    public void newsEndsItsLoadingWhenTheNetworkFails() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        NewsActivity_n news = openNews();
        // The first load must finish before the backend stops, so only the later requests fail.
        Backend.waitFor(() -> news.getListAdapter() != null);
        Backend.stop();
        try {
            // A second list screen is built while the backend is down; its first load fails, and
            // its loading dialog must close.
            NewsActivity_n first = Robolectric.buildActivity(NewsActivity_n.class).setup().get();
            // The pull-up is triggered directly rather than by a drag; the test passes null as the
            // view.
            news.onFooterRefresh(null);
            // Both failures must clear their waiting state: the new screen's dialog stops showing
            // and news's isupflag goes back to false.
            Backend.waitFor(() -> !((android.app.Dialog) ReflectionHelpers.getField(first, "dialog")).isShowing()
                    && !(boolean) ReflectionHelpers.getField(news, "isupflag"));
            assertEquals(0, (int) ReflectionHelpers.getField(news, "index")); // the next pull up asks for page 1 again
            assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.restart();
        }
    }

    // ---- helpers ----

    /** The news list as the home tab's drawer opens it. */
    static NewsActivity_n openNews() {
        // The shell's home page is the current activity of its LocalActivityManager, which is read
        // through the private "activityGroup" field.
        MainTabActivity_n shell = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        Activity home = ((LocalActivityManager) ReflectionHelpers.getField(shell, "activityGroup")).getCurrentActivity();
        home.findViewById(R.id.layout_news).performClick();
        // The click starts NewsActivity_n through the application; opened() takes that intent and
        // checks its target, and the screen is built from it.
        return Robolectric.buildActivity(NewsActivity_n.class, opened(NewsActivity_n.class)).setup().get();
    }

    static CompanyNewsActivity_n openItem(NewsActivity_n news, int position) {
        ListView list = news.getListView();
        // The row view comes from the adapter itself, and the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // delivered() copies the intent through a Parcel, as real delivery does, so changes the
        // detail makes to its extras cannot reach the list's objects.
        return Robolectric.buildActivity(CompanyNewsActivity_n.class, delivered(opened(CompanyNewsActivity_n.class)))
                .setup().get();
    }

    static NewsMessageActivity_n openComment(CompanyNewsActivity_n item) {
        item.findViewById(R.id.message_button).performClick();
        // Peek leaves the intent queued, so the later getNextStartedActivityForResult in the first
        // test still finds it for receiveResult.
        Intent i = shadowOf(item).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NewsMessageActivity_n.class, i).setup().get();
    }

    /** The intent as the system hands it to the new screen: through a Parcel, so its extras are copies. */
    static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The parcel is rewound so that reading starts where writing began; recycle returns it to
        // the pool once the copy exists.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    static ListView loaded(ListView list, int rows) throws Exception {
        // Waits for an exact row count, not just any adapter, and returns the same list so calls
        // can be chained.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static Intent started() {
        // Takes the next activity started anywhere in the application and removes it from the
        // queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent opened(Class<?> type) {
        Intent i = started();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A drag over the view (positive = down), judged by the view on ACTION_UP. */
    static void drag(View view, int dy) {
        // The drag starts at the view's vertical middle, moves half the distance, then lifts at
        // the full distance; for a height of 800 and dy 100, y goes 400, 450, 500.
        float from = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, from + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, from + dy, 0));
    }

    /** A company owner's POST on the stand-in, as the owner's client would send it. */
    static void post(String path, String json) throws Exception {
        // A ResultCode of "0" is taken as accepted; anything else fails the test before the UI is
        // touched.
        assertEquals("0", Backend.api("POST", path, OWNER_ID, json).getString("ResultCode"));
    }
}
