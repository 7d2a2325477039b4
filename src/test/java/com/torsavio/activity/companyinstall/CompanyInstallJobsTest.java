/*
 * Drives the owner's company-management screens end to end under Robolectric, starting each test
 * from the settings screen and reaching the management hub inside the company tab shell. The tests
 * click buttons, fill fields and answer the system's intents (gallery, camera, crop, dialogs,
 * popups) by hand, then check the result twice: on screen through toasts, adapters and text views,
 * and on the server through GET calls made with the owner's id. The abstract base class keeps the
 * shared state, the tab shell and the hub activity, rebuilt before every test, while the Backend
 * is restarted once per class and idled after each test. Child screens are built from the intents
 * their parents recorded, and their results are handed back explicitly, child to parent and then
 * screen to shell, in the order the app would see them.
 */
package com.torsavio.activity.companyinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LocalActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavio.Backend;
import com.torsavio.Host;
import com.torsavio.Session;
import com.torsavio.activity.CompanyMainTabActivity_n;
import com.torsavio.activity.R;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.activity.install.InstallActivity_n;
import com.torsavio.entity.CompanyNews;
import com.torsavio.entity.Product;
import com.torsavio.entity.ProductMessage;
import com.torsavio.utils.ActivityUtils;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The owner's jobs in the company hub, reached as the owner reaches it: 设置 → 我的公司 → 企业管理 tab. */
@RunWith(RobolectricTestRunner.class)
public class CompanyInstallJobsTest extends CompanyInstallHub {

    @Test
    public void editCompanyInfo() throws Exception {
        // open clicks the hub's info button, checks that the shell was asked to start exactly this
        // class, and builds the screen from that recorded intent so its extras arrive.
        CompanyInstallInfoActivity_n info = open(R.id.button_info, CompanyInstallInfoActivity_n.class);
        // The original name must be on show before editing, so the later server check proves a
        // change rather than a leftover value.
        assertEquals("绍兴华纺织造有限公司", text(info, R.id.text_name));
        info.findViewById(R.id.edite_button).performClick();
        info.findViewById(R.id.edit_industry).performClick();
        // The picker is whatever AlertDialog was shown last, so nothing may open another dialog
        // between the field click and this line.
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.minute_pv);
        // With rows = -1 the pointer moves up 40dp: at density 1.0 from y 300 to y 260, at density
        // 2.0 to y 220.
        drag(wheel, -1); // one row up: the row after 织厂
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts, so the industry field is
        // updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("染整", text(info, R.id.edit_industry));
        set(info, R.id.edit_name, "绍兴华纺新材料有限公司");
        set(info, R.id.edit_phone, "0575-84000099");
        // The head image opens the picture popup that pick then reads as the application's latest
        // popup window.
        info.findViewById(R.id.user_head).performClick();
        // pick answers the gallery and then the crop with a 150 by 150 bitmap, which becomes the
        // new logo.
        pick(info, R.id.item_popupwindows_Photo, 150, 150);
        info.findViewById(R.id.feedback_submit).performClick();
        // The screen finishing itself is taken as the sign the save has completed; only then is
        // the toast read.
        Backend.waitFor(() -> info.isFinishing());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONObject company = api("company/information?CompanyID=" + COMPANY);
        assertEquals("绍兴华纺新材料有限公司", company.getString("Name"));
        assertEquals("染整", company.getString("Industry"));
        assertEquals("0575-84000099", company.getString("Telephone"));
        // The uploaded logo's path is not known here, so the check is only that it differs from
        // the original path.
        assertFalse(company.getString("Logo").equals("/Content/images/logo1.png"));
        // back passes the finished info screen's result to the shell; the home tab is then opened
        // to see the new name there too.
        back(info);
        shell.findViewById(R.id.layout_company_iHome).performClick();
        assertEquals("绍兴华纺新材料有限公司", text(current(), R.id.company_title));
    }

    @Test
    public void postersUpToThree() throws Exception {
        CompanyInstallPosterActivity_n screen = open(R.id.button_poster, CompanyInstallPosterActivity_n.class);
        // The latest dialog closing marks the end of loading, so the slots reflect the server's
        // posters before any is clicked.
        Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.poster3).performClick(); // empty slot: picture from the gallery
        pick(screen, R.id.item_popupwindows_Photo, 250, 150);
        // The poster screen stays open after an upload, so the wait is on the toast text rather
        // than on finishing.
        Backend.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // A count of three after one upload means two posters were there before.
        assertEquals(3, api("poster/company?CompanyID=" + COMPANY).getJSONArray("Posters").length());
        screen.findViewById(R.id.poster1).performClick(); // filled slot: delete it
        // confirm presses the positive button of the delete confirmation and runs the looper so
        // the delete request goes out.
        confirm();
        Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray posters = api("poster/company?CompanyID=" + COMPANY).getJSONArray("Posters");
        assertEquals(2, posters.length());
        // The removed poster's id must not appear anywhere in the serialized list.
        assertFalse(posters.toString().contains("1f6c2d0e-c001"));
        screen.findViewById(R.id.poster1).performClick(); // now empty again: from the camera
        // camera registers a media provider, lets the camera write a file and answers the crop
        // with a 250 by 150 bitmap.
        camera(screen, "test_CompanyInstallPosterActivity_n.jpg");
        Backend.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, api("poster/company?CompanyID=" + COMPANY).getJSONArray("Posters").length());
        // The return button finishes the poster screen; back then delivers its result to the
        // shell.
        screen.findViewById(R.id.button_return).performClick();
        back(screen);
        shell.findViewById(R.id.layout_company_iHome).performClick();
        final Activity home = current();
        final ViewPager shown = (ViewPager) home.findViewById(R.id.moveNews_viewpager);
        // The home pager loads asynchronously, so the wait covers both the adapter being set and
        // its count reaching three.
        Backend.waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 3);
    }

    @Test
    public void newsAddEditDelete() throws Exception {
        final CompanyInstallNewsActivity_n list = open(R.id.button_news, CompanyInstallNewsActivity_n.class);
        // The adapter is set only once the list has loaded, so counting before that would fail on
        // null.
        Backend.waitFor(() -> list.getListAdapter() != null);
        assertEquals(2, list.getListAdapter().getCount());
        list.findViewById(R.id.add_layout).performClick();
        // child waits until the list screen has asked to start the add screen, then builds it from
        // that intent.
        CompanyInstallNewsAddActivity_n add = child(list, CompanyInstallNewsAddActivity_n.class);
        set(add, R.id.edite_title, "秋季新品发布");
        set(add, R.id.edite_content, "新增二十款雪纺花型。");
        add.findViewById(R.id.newsImage).performClick();
        pick(add, R.id.item_popupwindows_Photo, 250, 150);
        add.findViewById(R.id.submission_submit).performClick();
        Backend.waitFor(() -> add.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // returnTo gives the add screen's result to the list, which reloads; the wait lets the
        // third item arrive.
        returnTo(list, add);
        Backend.waitFor(() -> list.getListAdapter().getCount() == 3);
        // The newest item sits at position 0, both in the adapter and in the server's first page.
        CompanyNews first = (CompanyNews) list.getListAdapter().getItem(0);
        assertEquals("秋季新品发布", first.getTitle());
        JSONObject added = api("company/news?CompanyID=" + COMPANY + "&pageIndex=0&pageSize=20")
                .getJSONArray("list").getJSONObject(0);
        assertEquals("新增二十款雪纺花型。", added.getString("Content"));
        // The picture path must not point at the default news images, proving the cropped bitmap
        // was uploaded.
        assertFalse(added.getString("Picture").startsWith("/Content/images/news"));

        // click builds the row view for position 0 through the adapter and passes it to
        // performItemClick, with the position doubling as the id.
        click(list, 0);
        CompanyInstallNewsEditeActivity_n edit = child(list, CompanyInstallNewsEditeActivity_n.class);
        // Edit mode is entered before the title is replaced, in the same order as on the info
        // screen.
        edit.findViewById(R.id.edite_button).performClick();
        set(edit, R.id.edite_title, "秋季新品发布会");
        edit.findViewById(R.id.submission_submit).performClick();
        Backend.waitFor(() -> edit.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        returnTo(list, edit);
        // The reload after returnTo is asynchronous, so the wait is on the new title reaching
        // position 0.
        Backend.waitFor(() -> "秋季新品发布会".equals(((CompanyNews) list.getListAdapter().getItem(0)).getTitle()));
        assertEquals("秋季新品发布会", api("company/news?CompanyID=" + COMPANY + "&pageIndex=0&pageSize=20")
                .getJSONArray("list").getJSONObject(0).getString("Title"));

        click(list, 1); // a seed item
        CompanyInstallNewsEditeActivity_n delete = child(list, CompanyInstallNewsEditeActivity_n.class);
        // The same edit screen class also offers deletion, confirmed by the dialog that follows.
        delete.findViewById(R.id.button_delete).performClick();
        confirm();
        Backend.waitFor(() -> delete.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        returnTo(list, delete);
        // Three items minus the deleted one leaves two, on screen and on the server.
        Backend.waitFor(() -> list.getListAdapter().getCount() == 2);
        assertEquals(2, api("company/news?CompanyID=" + COMPANY + "&pageIndex=0&pageSize=20")
                .getJSONArray("list").length());
        list.findViewById(R.id.button_return).performClick();
        back(list);
        shell.findViewById(R.id.layout_company_iHome).performClick();
        final Activity home = current();
        // text builds row 0 of the home list through its adapter, so it works before the list is
        // laid out; the wait covers the home tab's own loading.
        Backend.waitFor(() -> "秋季新品发布会".equals(text((ListView) home.findViewById(android.R.id.list), 0, R.id.newsTitle)));
        assertEquals(2, ((ListView) home.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void visitorMessages() throws Exception {
        final CompanyInstallMessageActivity_n list = open(R.id.button_message, CompanyInstallMessageActivity_n.class);
        // The message list loads asynchronously; two messages are expected, the first one unread.
        Backend.waitFor(() -> list.getListAdapter() != null);
        assertEquals(2, list.getListAdapter().getCount());
        ProductMessage unread = (ProductMessage) list.getListAdapter().getItem(0);
        assertFalse(unread.isRead());
        click(list, 0);
        // Opening the detail screen alone marks the message read on the server, checked right
        // after through IsRead.
        MessageDescActivity_n desc = child(list, MessageDescActivity_n.class);
        assertEquals("请问起订量是多少？", text(desc, R.id.Content));
        assertEquals("190T涤塔夫", text(desc, R.id.productName));
        assertTrue(api("company/message?CompanyID=" + COMPANY + "&pageIndex=0&pageSize=20")
                .getJSONArray("list").getJSONObject(0).getBoolean("IsRead"));
        // The product block opens the product description as a child of the detail screen, which
        // loads the product's name.
        desc.findViewById(R.id.layout_product).performClick();
        final CompanyProductDesActivity_n product = child(desc, CompanyProductDesActivity_n.class);
        Backend.waitFor(() -> "190T涤塔夫".equals(text(product, R.id.desc_name)));
        desc.findViewById(R.id.button_return).performClick();
        // After the detail screen's result reaches the list, its first item must switch to read
        // once the list refreshes.
        returnTo(list, desc);
        Backend.waitFor(() -> ((ProductMessage) list.getListAdapter().getItem(0)).isRead());
        list.findViewById(R.id.button_return).performClick();
        // The list's return button leaves a result intent whose flag_read extra must be true.
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("flag_read", false));
    }

    @Test
    public void productEditAndDelete() throws Exception {
        assertEquals(4, page(0).getAdapter().getCount()); // 全部: the company's four products
        ListView sd1001 = page(1); // 涤塔夫
        assertEquals(2, sd1001.getAdapter().getCount());
        // row finds the position by product name and fails the test if the name is not listed.
        int row = row(sd1001, "190T涤塔夫");
        // A null view is enough here; the position is passed as both position and id.
        sd1001.performItemClick(null, row, row);
        // The series list lives in the hub, yet the start is recorded on the shell, so the detail
        // screen is taken from there.
        final CompanyInstallProductEditeActivity2_n detail = child(shell, CompanyInstallProductEditeActivity2_n.class);
        Backend.waitFor(() -> "190T涤塔夫".equals(text(detail, R.id.desc_name)));
        detail.findViewById(R.id.edite_button).performClick();
        CompanyInstallProductEditeActivity3 form = child(detail, CompanyInstallProductEditeActivity3.class);
        assertEquals("涤塔夫", text(form, R.id.text_series));
        form.findViewById(R.id.poster1).performClick(); // a poster of the seed: delete it
        confirm();
        // A poster is deleted on the server at once, before any submit, so the wait polls the
        // product's detail until one is left.
        Backend.waitFor(() -> api("products/detail?productId=" + P1001).getJSONArray("Posters").length() == 1);
        form.findViewById(R.id.poster3).performClick(); // an empty slot: add one
        pick(form, R.id.item_popupwindows_Photo, 250, 150);
        // Filling an empty slot uploads straight away as well, bringing the count back to two.
        Backend.waitFor(() -> api("products/detail?productId=" + P1001).getJSONArray("Posters").length() == 2);
        form.findViewById(R.id.logo_image).performClick();
        pick(form, R.id.item_popupwindows_Photo, 150, 150);
        form.findViewById(R.id.iv_series).performClick();
        // The series chooser is the latest popup; its tv_2 entry is the one shown as 春亚纺.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_2).performClick();
        assertEquals("春亚纺", text(form, R.id.text_series));
        set(form, R.id.et_name, "190T涤塔夫防水");
        set(form, R.id.et_price, "3.2");
        form.findViewById(R.id.feedback_submit).performClick();
        Backend.waitFor(() -> form.isFinishing());
        returnTo(detail, form);
        Backend.waitFor(() -> "190T涤塔夫防水".equals(text(detail, R.id.desc_name)));
        assertEquals("春亚纺", text(detail, R.id.text_xilie));
        JSONObject saved = api("products/detail?productId=" + P1001);
        // The screen shows the series name, while the server stores its id: here SD1003 for the
        // entry picked.
        assertEquals("SD1003", saved.getString("Series"));
        assertEquals("3.2", saved.getString("CompanyPrice"));
        assertFalse(saved.getString("Logo").equals("/Content/images/product1.png"));
        // The deleted poster's id must be gone from the saved product's poster list.
        assertFalse(saved.getJSONArray("Posters").toString().contains("2a7d3e1f-p001"));
        detail.findViewById(R.id.button_return).performClick();
        back(detail);
        assertEquals(2, page(3).getAdapter().getCount()); // the series pages are rebuilt: it moved to 春亚纺
        sd1001 = page(1);
        // Only the other product of the first series remains on that tab after the move.
        assertEquals(1, sd1001.getAdapter().getCount());

        sd1001.performItemClick(null, 0, 0); // 210T涤塔夫: delete it
        final CompanyInstallProductEditeActivity2_n other = child(shell, CompanyInstallProductEditeActivity2_n.class);
        Backend.waitFor(() -> "210T涤塔夫".equals(text(other, R.id.desc_name)));
        other.findViewById(R.id.button_delete).performClick();
        confirm();
        Backend.waitFor(() -> other.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // reply keeps the whole envelope; the deleted product's detail must carry ResultCode "1".
        assertEquals("1", reply("products/detail?productId=6a2c4e8f-1001-4d57-b3f9-2a6e8c4f1b08")
                .getString("ResultCode"));
        back(other);
        // Back in the hub, the series tab still on show must empty as its last product is gone.
        Backend.waitFor(() -> shown().getAdapter().getCount() == 0);
    }

    @Test
    public void productAdd() throws Exception {
        // Showing the 全部 tab first ensures the hub has a loaded series page before the add screen
        // opens.
        page(0);
        final CompanyInstallProductAddActivity_n add = open(R.id.button_add, CompanyInstallProductAddActivity_n.class);
        set(add, R.id.et_name, "300T雪纺印花");
        set(add, R.id.et_guige, "75D*75D");
        set(add, R.id.et_midu, "300T");
        set(add, R.id.et_kezhong, "70");
        set(add, R.id.et_menfu, "145");
        set(add, R.id.et_price, "5.5");
        // Each tick puts 1.1 seconds of looper time between clicks so the one-second guard does
        // not swallow the next one.
        tick();
        add.findViewById(R.id.logo_image).performClick();
        pick(add, R.id.item_popupwindows_Photo, 150, 150);
        tick();
        // Only the second poster slot is filled, so the new product should have exactly one
        // poster.
        add.findViewById(R.id.poster2).performClick();
        pick(add, R.id.item_popupwindows_Photo, 250, 150);
        tick();
        add.findViewById(R.id.iv_series).performClick();
        tick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_21).performClick();
        assertEquals("雪纺", text(add, R.id.text_series));
        tick();
        add.findViewById(R.id.feedback_submit).performClick();
        Backend.waitFor(() -> add.isFinishing());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new product and one existing product make two in that series, with the new one
        // first.
        JSONArray listed = api("company/product?SeriesID=SD1022&CompanyID=" + COMPANY + "&PageIndex=0&PageSize=20")
                .getJSONArray("list");
        assertEquals(2, listed.length());
        JSONObject product = listed.getJSONObject(0);
        assertEquals("300T雪纺印花", product.getString("Name"));
        assertEquals(1, api("products/detail?productId=" + product.getString("ProductID"))
                .getJSONArray("Posters").length());
        back(add);
        // As used in these tests, tab 1 lists series SD1001, tab 3 SD1003 and tab 22 SD1022.
        ListView chiffon = page(22);
        assertEquals(2, chiffon.getAdapter().getCount());
        // row throws when the name is missing, so this call is itself the check that the new
        // product shows.
        row(chiffon, "300T雪纺印花");
    }
}

/** The owner's way to the hub, and the system's part of the jobs (results, touches, clock); the stand-in's state. */
abstract class CompanyInstallHub {

    /**
     * Ids the server already holds: the owner's company, the 190T product edited above and the
     * owner whose id every api call passes.
     */
    static final String COMPANY = "3f2a9c10-5b7e-4d21-9a0c-1e6f4b8d2c01";
    static final String P1001 = "d1a4f7c2-1001-4e5a-9b3c-7f2e8d6a1b01";
    static final String OWNER_ID = "5d3c8a1e-7f24-4b9a-8c61-2e0f9b4a7d11";

    /**
     * Both fields are set anew in openHub before every test; hub is the management tab activity
     * hosted inside shell.
     */
    CompanyMainTabActivity_n shell;
    CompanyInstallActivity_n hub;

    @BeforeClass
    public static void start() throws Exception {
        // The backend is started once for the whole class and stopped after it; per-test isolation
        // relies on openHub and settle.
        Backend.restart();
    }

    @AfterClass
    public static void stop() throws Exception {
        Backend.stop();
    }

    @Before
    public void openHub() throws Exception {
        // Setup order matters: reset the host, clear the click guard, log in, then walk from the
        // settings screen to the hub.
        Host.prepare();
        // a fresh process: no click from the former test within the double-click guard
        ReflectionHelpers.setStaticField(ActivityUtils.class, "lastClickTime", 0L);
        Session.login(Session.OWNER, Session.PASSWORD);
        final InstallActivity_n install = Robolectric.buildActivity(InstallActivity_n.class).setup().get();
        // Advances the clock past one second beyond the zeroed last click time, so the first click
        // is not swallowed.
        tick();
        install.findViewById(R.id.button_mycompany).performClick();
        // The shell may be started only after asynchronous work, so the wait is on a recorded
        // start before it is taken.
        Backend.waitFor(() -> shadowOf(install).peekNextStartedActivity() != null);
        shell = Robolectric.buildActivity(CompanyMainTabActivity_n.class, shadowOf(install).getNextStartedActivity())
                .setup().get();
        shell.findViewById(R.id.layout_company_iInstall).performClick();
        // The hub is whatever the shell shows after the management tab is clicked.
        hub = (CompanyInstallActivity_n) current();
    }

    /** Lets replies still under way reach the screens of this test, not the next one's. */
    @After
    public void settle() throws Exception {
        Backend.idle(1000);
    }

    /** The tab shell's current tab activity. */
    Activity current() {
        // The tab shell keeps its LocalActivityManager in the private field activityGroup, read by
        // reflection to get the tab on show.
        return ((LocalActivityManager) ReflectionHelpers.getField(shell, "activityGroup")).getCurrentActivity();
    }

    /** Shows the hub's series page at this tab (0 = 全部) and waits for its first products. */
    ListView page(int series) throws Exception {
        ((ViewGroup) hub.findViewById(R.id.layout_series)).getChildAt(series).performClick();
        // Polls until the hub's currentPage has the requested id in its arguments, a created view
        // and a list adapter; without the id check shown() could return the previous tab's list.
        Backend.waitFor(() -> {
            Fragment page = ReflectionHelpers.getField(hub, "currentPage");
            return page != null && page.getArguments().getInt("id") == series && page.getView() != null
                    && ((ListView) page.getView().findViewById(R.id.list)).getAdapter() != null;
        });
        return shown();
    }

    /** The product list of the series page on show. */
    ListView shown() {
        // Assumes a current page with a created view; called earlier it throws a
        // NullPointerException.
        Fragment page = ReflectionHelpers.getField(hub, "currentPage");
        return (ListView) page.getView().findViewById(R.id.list);
    }

    static int row(ListView list, String name) {
        // Linear search returning the first match, so with duplicate names only the first row is
        // found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Product) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Clicks a hub button and builds the screen the tab shell was asked to start. */
    <T extends Activity> T open(int button, Class<T> type) {
        hub.findViewById(button).performClick();
        // The hub's click is recorded on the shell; the start is consumed here, and none at all
        // ends in a NullPointerException.
        Intent intent = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to the tab shell, which forwards request 6 to the hub. */
    void back(Activity screen) {
        // The screen's own intent identifies the request, so the shell gets the result under the
        // code it started the screen with.
        shadowOf(shell).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Builds the screen that a screen started for a result. */
    static <T extends Activity> T child(Activity parent, Class<T> type) throws Exception {
        // Both a pending start and its class are checked, since a screen may first start other
        // activities such as the gallery or crop; peeking does not consume the start.
        Backend.waitFor(() -> shadowOf(parent).peekNextStartedActivityForResult() != null && type.getName().equals(
                shadowOf(parent).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Gives a finished child's result to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        // Delivers the child's result code and result intent to the parent, matched through the
        // child's starting intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void click(ListActivity list, int position) {
        ListView view = list.getListView();
        // A fresh row view is built from the adapter so the item click listener receives a real
        // view.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the latest confirmation dialog. */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper executes what the dialog's button posted before the caller waits
        // on its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses the camera in the app's picture popup; the camera writes its photo where asked, then the crop answers.
     * The system's media provider, which turns the file address into a content address on the way, answers the scan.
     */
    static void camera(Activity screen, String file) throws Exception {
        // A fresh temporary directory serves as external storage each call, so the camera file
        // lands where the test can write it.
        java.nio.file.Path sd = java.nio.file.Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sd);
        // For any method call the provider answers with a fixed content address under
        // EXTRA_STREAM; its other operations return null or zero.
        ContentProvider media = new ContentProvider() {
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
                return out;
            }
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Registered under the MediaStore authority so the app's resolver calls for that authority
        // reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // The latest popup must be the app's picture popup, opened by the caller's click just
        // before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A few bytes are written under the file name the caller gives, which must match the name
        // the app asked the camera to use.
        java.nio.file.Files.write(sd.resolve(file), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        // The camera's answer carries no data intent; the app is expected to read the photo from
        // the file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop must be asked for the very file written above.
        assertEquals(sd.resolve(file).toString(), crop.getData().getPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 150, Bitmap.Config.ARGB_8888)));
    }

    /** Chooses the gallery in the app's picture popup, then answers the gallery and the crop as the system would. */
    static void pick(Activity screen, int button, int width, int height) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The button picks which popup entry is pressed; callers pass the photo entry.
        popup.getContentView().findViewById(button).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Fails unless the app's next start is the crop action, checked before the bitmap is
        // handed back.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    /** Drags a wheel by whole rows (40dp each; negative = up). */
    static void drag(View view, int rows) {
        // The distance scales with display density: rows = -1 at density 2.0 gives toY = 300 - 80
        // = 220.
        float fromY = 300, toY = fromY + rows * 40 * view.getResources().getDisplayMetrics().density;
        // Down, move and up share one down time and are 10 ms apart, forming a single gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Lets the clock pass the app's one-second double-click guard. */
    static void tick() {
        // 1100 ms is just over the one-second guard, so the next click after a tick is always
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** GET on the stand-in as the owner; returns the envelope's Result (object, or {"list": array}). */
    static JSONObject api(String path) throws Exception {
        // The envelope's Result is taken as is, with no check of the result code.
        JSONObject reply = reply(path);
        Object result = reply.get("Result");
        // Array results are wrapped as {"list": array}, which is why list replies are read through
        // getJSONArray("list").
        return result instanceof JSONObject ? (JSONObject) result : new JSONObject().put("list", result);
    }

    static JSONObject reply(String path) throws Exception {
        // A GET with no body, sent on behalf of OWNER_ID.
        return Backend.api("GET", path, OWNER_ID, null);
    }
}
