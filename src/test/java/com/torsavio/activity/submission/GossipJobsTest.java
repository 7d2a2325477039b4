/*
 * Exercises the gossip screens reached from the main tabs: the public list with paging and a
 * detail picture pager, the member's own list with review states, publishing with pictures chosen
 * from two albums, and behaviour when screens close early or the network drops. The Backend server
 * is restarted before every test because assertions count rows of its seed data, and Session.login
 * signs in the member whose screens are opened. fromHome and fromSettings open MainTabActivity_n,
 * reach into the current tab screen and click its entry; next then builds whatever activity was
 * started. Gallery answers MediaStore image queries from an in-memory SQLite table that picture
 * fills.
 */
package com.torsavio.activity.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.ImageBucketChooseActivity_n;
import com.torsavio.activity.ImageChooseActivity_n;
import com.torsavio.activity.MainTabActivity_n;
import com.torsavio.activity.MySubmissionActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.utils.ActivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The gossip jobs, each from the home or settings tab the app starts them from. */
@RunWith(RobolectricTestRunner.class)
public class GossipJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Backend.restart(); // sets torsavio.server before the app reads it
    }

    @Before
    public void setUp() throws Exception {
        Backend.restart(); // each job counts rows of the seed
        Host.prepare();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void publicListPagesAndOpensDetailWithPicturePager() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        SubmissionActivity_n list = fromHome();
        // The adapter is only set once the first reply arrives, so its presence marks the end of
        // the first load.
        Backend.waitFor(() -> list.getListAdapter() != null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_publish).getVisibility());
        // only the published (Status "1") items, newest first
        assertEquals("[柯桥市场涤塔夫价格上涨, 某染厂停产整改]", texts(list.getListView(), R.id.title).toString());
        // Rows on the public list hide their status label.
        assertEquals(View.GONE, row(list.getListView(), 0).findViewById(R.id.status).getVisibility());

        list.onFooterRefresh(null); // next page is past the end: nothing added, nothing doubled
        // Gives the page request time to return; the count must still be 2.
        Backend.idle(1500);
        assertEquals(2, list.getListAdapter().getCount());
        // A header refresh reloads the first page in place of the rows, so the count stays 2
        // rather than doubling.
        list.onHeaderRefresh(null);
        Backend.idle(1500);
        assertEquals(2, list.getListAdapter().getCount());

        list.getListView().performItemClick(row(list.getListView(), 0), 0, 0);
        // The public list's click starts the detail screen, which shows the publisher with a label
        // prefix and the date.
        SubmissionDesActivity_n des = next(SubmissionDesActivity_n.class);
        assertEquals("柯桥市场涤塔夫价格上涨", text(des, R.id.title));
        assertEquals("爆料人：李小姐", text(des, R.id.publisher));
        assertEquals("2025-04-15", text(des, R.id.date));
        ViewPager pager = (ViewPager) des.findViewById(R.id.moveNews_viewpager);
        // The pager has one page per picture of the post, and the dot row one dot per page.
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) des.findViewById(R.id.layout_circle_images);
        assertEquals(2, dots.getChildCount());
        // Moving to page 1 marks dot 1 as selected and sets dot 0 back to the plain drawable.
        pager.setCurrentItem(1);
        assertEquals(shadowOf(dot(dots, 1).getBackground()).getCreatedFromResId(), R.drawable.dot_selected);
        assertEquals(shadowOf(dot(dots, 0).getBackground()).getCreatedFromResId(), R.drawable.dot_none);
    }

    @Test
    public void myPostsShowReviewStatusAndPage() throws Exception {
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        // Twenty new posts fill the first page exactly, so the member's four seeded posts come
        // only with the footer refresh, giving 24.
        for (int i = 0; i < 20; i++) {
            post(user.getUserId_2(), "旧帖" + i);
        }
        MySubmissionActivity_n mine = fromSettings();
        Backend.waitFor(() -> mine.getListAdapter() != null);
        assertEquals(20, mine.getListAdapter().getCount());
        mine.onFooterRefresh(null);
        Backend.waitFor(() -> mine.getListAdapter().getCount() == 24);
        List<String> titles = texts(mine.getListView(), R.id.title);
        // The seeded posts follow the new ones and show one each of the four review states, in
        // this order.
        assertEquals("[新面料展会消息, 柯桥市场涤塔夫价格上涨, 客户拖欠货款, 未经证实的传闻]",
                titles.subList(20, 24).toString());
        assertEquals("[审核中, 发布中, 锁定中, 已驳回]", texts(mine.getListView(), R.id.status).subList(20, 24).toString());
        assertEquals("爆料时间：2025-04-15", text(row(mine.getListView(), 21), R.id.time));

        mine.getListView().performItemClick(row(mine.getListView(), 23), 23, 23);
        SubmissionDesActivity_n des = next(SubmissionDesActivity_n.class);
        assertEquals("未经证实的传闻", text(des, R.id.title));
        // The last post has no pictures, so the detail pager gets no adapter at all.
        assertNull(((ViewPager) des.findViewById(R.id.moveNews_viewpager)).getAdapter());
    }

    @Test
    public void memberPublishesWithPicturesFromTwoAlbums() throws Exception {
        // Registers Gallery under the media authority, where the MediaStore image URIs point, so
        // the album chooser reads it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        picture(dir, "DCIM/Camera", "Camera", 1, Color.RED);
        picture(dir, "DCIM/Camera", "Camera", 2, Color.GREEN);
        picture(dir, "Pictures/Screenshots", "Screenshots", 3, Color.BLUE);
        picture(dir, "Pictures/Screenshots", "Screenshots", 4, Color.YELLOW);
        User user = Session.login(Session.MEMBER, Session.PASSWORD);
        SubmissionActivity_n list = fromHome();
        list.findViewById(R.id.button_publish).performClick();
        PublishActivity_n publish = next(PublishActivity_n.class);

        // Submit checks the title first and the content second, each refused with its own toast
        // before any request.
        publish.findViewById(R.id.publish_submit).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        setText(publish, R.id.publish_title, "坯布到货");
        publish.findViewById(R.id.publish_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        setText(publish, R.id.publish_content, "今天到了一批涤塔夫坯布");

        publish.findViewById(R.id.publish_picture1).performClick();
        // Album 0 is Camera; pictures 0 and 1 are both taken, leaving the third slot as the add
        // button.
        pick(publish, 0, "Camera", 0, 1);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_picture3).getVisibility());
        publish.findViewById(R.id.publish_picture3).performClick(); // the add slot after two pictures
        pick(publish, 1, "Screenshots", 0);
        // Title and content survive the trip through the album screens.
        assertEquals("坯布到货", text(publish, R.id.publish_title));
        assertEquals("今天到了一批涤塔夫坯布", text(publish, R.id.publish_content));

        publish.findViewById(R.id.publish_submit).performClick();
        // Finishing the publish screen marks a successful send.
        Backend.waitFor(publish::isFinishing);
        assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast());
        JSONObject sent = get("gossip/user?userId=" + user.getUserId_2(), user.getUserId_2()).getJSONObject(0);
        assertEquals("坯布到货", sent.getString("Title"));
        // The server got all three pictures: two from Camera and one from Screenshots.
        assertEquals(3, sent.getJSONArray("Pictures").length());

        MySubmissionActivity_n mine = fromSettings();
        Backend.waitFor(() -> mine.getListAdapter() != null);
        assertEquals("坯布到货", text(row(mine.getListView(), 0), R.id.title));
        // The new post shows under review on the member's own list but is absent from the public
        // list, which shows only published items.
        assertEquals("审核中", text(row(mine.getListView(), 0), R.id.status));
        SubmissionActivity_n again = fromHome();
        Backend.waitFor(() -> again.getListAdapter() != null);
        assertFalse(texts(again.getListView(), R.id.title).contains("坯布到货"));
    }

    @Test
    public void gossipListsLeftBeforeTheirFirstReplyDoNotCrash() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        // create() sends the first load; destroy() removes the screen before any reply.
        Robolectric.buildActivity(SubmissionActivity_n.class).create().destroy();
        Robolectric.buildActivity(MySubmissionActivity_n.class).create().destroy();
        Backend.idle(1500); // the replies come to screens that are gone
    }

    @Test
    public void gossipListsEndTheirLoadingWhenTheNetworkFails() throws Exception {
        Session.login(Session.MEMBER, Session.PASSWORD);
        SubmissionActivity_n list = fromHome();
        MySubmissionActivity_n mine = fromSettings();
        Backend.waitFor(() -> list.getListAdapter() != null && mine.getListAdapter() != null);
        // The lists have loaded once; from here every request fails, both first loads on new
        // screens and refreshes on the loaded ones.
        Backend.stop();
        Activity first = Robolectric.buildActivity(SubmissionActivity_n.class).setup().get();
        Activity firstMine = Robolectric.buildActivity(MySubmissionActivity_n.class).setup().get();
        list.onFooterRefresh(null);
        mine.onHeaderRefresh(null);
        // Every loading state must end: the progress dialogs close and the pull flags isupflag and
        // isdownflag are cleared.
        Backend.waitFor(() -> !busy(first) && !busy(firstMine) && !(boolean) ReflectionHelpers.getField(list, "isupflag")
                && !(boolean) ReflectionHelpers.getField(mine, "isdownflag"));
        assertEquals(0, (int) ReflectionHelpers.getField(list, "index")); // the next pull up asks for page 1 again
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the screen's private dialog field and reports whether it is still showing.
     */
    static boolean busy(Activity screen) {
        return ((android.app.Dialog) ReflectionHelpers.getField(screen, "dialog")).isShowing();
    }

    /** Takes the album chooser the publish screen started, picks pictures in one album and hands the result back. */
    private static void pick(PublishActivity_n publish, int album, String name, int... pictures) {
        // The publish screen starts the album chooser for a result, so the request is taken from
        // its queue rather than the application's.
        ShadowActivity.IntentForResult toBuckets = shadowOf(publish).getNextStartedActivityForResult();
        ImageBucketChooseActivity_n buckets = Robolectric.buildActivity(ImageBucketChooseActivity_n.class,
                toBuckets.intent).setup().get();
        AbsListView bucketList = (AbsListView) buckets.findViewById(R.id.listview);
        // Both albums list two pictures each, in this order.
        assertEquals("[Camera, Screenshots]", texts(bucketList, R.id.bucket_name).toString());
        assertEquals("[2张, 2张]", texts(bucketList, R.id.bucket_count).toString());
        bucketList.performItemClick(row(bucketList, album), album, album);
        ShadowActivity.IntentForResult toGrid = shadowOf(buckets).getNextStartedActivityForResult();
        ImageChooseActivity_n grid = Robolectric.buildActivity(ImageChooseActivity_n.class, toGrid.intent).setup().get();
        assertEquals(name, text(grid, R.id.title));
        AbsListView cells = (AbsListView) grid.findViewById(R.id.gridview);
        for (int p : pictures) {
            cells.performItemClick(row(cells, p), p, p);
        }
        // Three slots in all: album 0 is picked first with 3 free, album 1 after two pictures with
        // 3 minus 2, so 1 free.
        int room = 3 - album * 2;
        assertEquals("完成(" + pictures.length + "/" + room + ")", text(grid, R.id.finish_btn));
        if (album == 1) { // two pictures taken before leave room for one more only
            cells.performItemClick(row(cells, 1), 1, 1);
            assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
            assertEquals("完成(1/1)", text(grid, R.id.finish_btn));
        }
        grid.findViewById(R.id.finish_btn).performClick();
        // Results are handed back by hand, grid to album chooser, then album chooser to the
        // publish screen, in that order.
        shadowOf(buckets).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(publish).receiveResult(toBuckets.intent, shadowOf(buckets).getResultCode(),
                shadowOf(buckets).getResultIntent());
    }

    private static void picture(File dir, String folder, String bucket, int n, int color) throws Exception {
        // Writes a real 64 by 48 PNG under the app's external files folder so the chosen path
        // points to a readable image.
        File file = new File(dir, folder + "/IMG_" + n + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id comes from the folder's hashCode, so pictures in one folder share a
        // bucket.
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // Later n means older: n 1 gives 1699999999 and n 2 gives 1699999998, so IMG_1 sorts first
        // when newest comes first.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, 1700000000 - n);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
    }

    /** The home tab's 投稿 entry, as the drawer of the started app offers it. */
    static SubmissionActivity_n fromHome() throws Exception {
        MainTabActivity_n main = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        Backend.idle(300);
        // The home tab's screen is reached through the tab host, since the entry is one of its
        // views.
        tab(main).findViewById(R.id.layout_tgbl).performClick();
        return next(SubmissionActivity_n.class);
    }

    /** The settings tab's 投稿爆料 button. */
    static MySubmissionActivity_n fromSettings() throws Exception {
        MainTabActivity_n main = Robolectric.buildActivity(MainTabActivity_n.class).setup().get();
        // Switches the main screen to the settings tab before clicking in it.
        main.findViewById(R.id.layout_iInstall).performClick();
        Backend.idle(300);
        // the app's double-click guard keeps its last time across tests while the clock starts over
        ReflectionHelpers.setStaticField(ActivityUtils.class, "lastClickTime", 0L);
        tab(main).findViewById(R.id.button_tgbl).performClick();
        return next(MySubmissionActivity_n.class);
    }

    private static Activity tab(MainTabActivity_n main) {
        // The tab screens are hosted by a LocalActivityManager in the private activityGroup field,
        // and the current one holds the clicked controls.
        return ((LocalActivityManager) ReflectionHelpers.getField(main, "activityGroup")).getCurrentActivity();
    }

    static <T extends Activity> T next(Class<T> type) {
        // Reads the application-wide queue, so starts made by hosted tab screens are seen too;
        // unlike a waiting lookup it expects the start to be there already.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(AbsListView list, int position) {
        // Passing no convert view builds a fresh, unattached row for each call, good for reading
        // texts and for passing to performItemClick.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> texts(AbsListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    static String text(Object in, int id) {
        // Takes either a screen or a row view and reads the TextView with that id.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static ImageView dot(LinearLayout dots, int i) {
        // Each dot is an ImageView held as the first child of its own LinearLayout.
        return (ImageView) ((LinearLayout) dots.getChildAt(i)).getChildAt(0);
    }

    /** A post sent straight to the stand-in, as earlier publishing would have left it. */
    static void post(String userId, String title) throws Exception {
        // A ResultCode of 0 marks a post the server accepted; posts sent this way have no
        // pictures.
        assertEquals("0", Backend.api("POST", "gossip", userId, new JSONObject().put("UserID", userId).put("Title", title)
                .put("Content", "内容").put("Pictures", new JSONArray())).getString("ResultCode"));
    }

    static JSONArray get(String path, String userId) throws Exception {
        // Returns the Result array of the reply.
        return Backend.api("GET", path, userId, null).getJSONArray("Result");
    }

    /** Stands in for the device's media store: the images table behind MediaStore.Images.Media, no thumbnails. */
    public static class Gallery extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that lasts only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the images table is answered; any other path, such as a thumbnail query, gets a
            // null cursor.
            return uri.getPath().endsWith("/images/media") ? db.query("images", projection, selection, args,
                    null, null, sort) : null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
