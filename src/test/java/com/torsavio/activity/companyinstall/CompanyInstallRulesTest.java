package com.torsavio.activity.companyinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torsavio.Backend;
import com.torsavio.activity.R;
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
import org.robolectric.shadows.ShadowToast;

/** The rules the owner's jobs rest on: refused input, paging of a series page, the hub opened on its own. */
@RunWith(RobolectricTestRunner.class)
public class CompanyInstallRulesTest extends CompanyInstallHub {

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
        Backend.idle(500);
        assertFalse(info.isFinishing());
        JSONObject company = api("company/information?CompanyID=" + COMPANY);
        assertEquals("huafang@example.com", company.getString("Email"));
        assertEquals("0575-84000001", company.getString("Telephone"));
    }

    @Test
    public void productFormsRefuseMissingFields() throws Exception {
        CompanyInstallProductAddActivity_n add = open(R.id.button_add, CompanyInstallProductAddActivity_n.class);
        set(add, R.id.et_name, "试样");
        submit(add, "请添加产品Logo");
        tick();
        add.findViewById(R.id.logo_image).performClick();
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
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_0).performClick();
        set(add, R.id.et_midu, "190T");
        set(add, R.id.et_kezhong, "60");
        set(add, R.id.et_menfu, "150");
        submit(add, "请填写产品价格");
        assertTrue(add.findViewById(R.id.feedback_submit).isEnabled());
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
        Backend.idle(500);
        assertFalse(form.isFinishing());
    }

    /** Pull-up on a series page shows the next twenty products under the first, and they open. */
    @Test
    public void seriesPagePullUpShowsNextPage() throws Exception {
        for (int i = 1; i <= 21; i++) {
            post("products/detail", new JSONObject().put("CompanyID", COMPANY).put("Name", "阳离子" + i)
                    .put("Logo", PNG).put("SeriesID", "SD1010").put("Specification", "75D").toString());
        }
        ListView cation = page(10);
        assertEquals(20, cation.getAdapter().getCount());
        cation.setSelection(19);
        Backend.idle(300);
        View pull = (View) cation.getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        Backend.waitFor(() -> cation.getAdapter().getCount() == 21);
        assertEquals("阳离子1", ((Product) cation.getAdapter().getItem(20)).getName());
        cation.performItemClick(null, 20, 20);
        final CompanyInstallProductEditeActivity2_n detail = child(shell, CompanyInstallProductEditeActivity2_n.class);
        Backend.waitFor(() -> "阳离子1".equals(text(detail, R.id.desc_name)));
    }

    /** The owner's news list: after a pull down reloads page 0, the next pull up brings page 1 again. */
    @Test
    public void newsListPagesFromTheStartAfterAReload() throws Exception {
        for (int i = 1; i <= 19; i++) {
            post("company/news", new JSONObject().put("CompanyID", COMPANY).put("Title", "新闻" + i)
                    .put("Content", "内容" + i).toString());
        }
        final CompanyInstallNewsActivity_n list = open(R.id.button_news, CompanyInstallNewsActivity_n.class);
        Backend.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 20);
        list.onFooterRefresh(null);
        Backend.waitFor(() -> list.getListAdapter().getCount() == 21);
        list.onHeaderRefresh(null);
        Backend.waitFor(() -> list.getListAdapter().getCount() == 20);
        list.onFooterRefresh(null);
        Backend.waitFor(() -> list.getListAdapter().getCount() == 21);
    }

    /** Opened on its own, as company registration opens it: a way back, and it starts and hears its screens itself. */
    @Test
    public void hubOnItsOwn() throws Exception {
        assertEquals(View.GONE, hub.findViewById(R.id.button_return).getVisibility());
        hub = Robolectric.buildActivity(CompanyInstallActivity_n.class,
                new Intent(shell, CompanyInstallActivity_n.class).putExtra("return", true)).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.button_return).getVisibility());
        hub.findViewById(R.id.button_info).performClick();
        assertEquals(CompanyInstallInfoActivity_n.class.getName(),
                shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ListView sd1001 = page(1);
        sd1001.performItemClick(null, 0, 0);
        final CompanyInstallProductEditeActivity2_n detail = child(hub, CompanyInstallProductEditeActivity2_n.class);
        Backend.waitFor(() -> text(detail, R.id.desc_name).length() > 0);
        detail.findViewById(R.id.button_delete).performClick();
        confirm();
        Backend.waitFor(() -> detail.isFinishing());
        shadowOf(hub).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        Backend.waitFor(() -> sd1001.getAdapter().getCount() == 1);
        hub.findViewById(R.id.button_return).performClick();
        assertTrue(hub.isFinishing());
    }

    /** A message already read opens at once, without marking anything. */
    @Test
    public void readMessageOpensWithoutMarking() throws Exception {
        final CompanyInstallMessageActivity_n list = open(R.id.button_message, CompanyInstallMessageActivity_n.class);
        Backend.waitFor(() -> list.getListAdapter() != null);
        click(list, 1);
        MessageDescActivity_n desc = child(list, MessageDescActivity_n.class);
        assertEquals("能寄色卡吗？", text(desc, R.id.Content));
        assertFalse(desc.getIntent().getBooleanExtra("update", true));
        assertFalse(api("company/message?CompanyID=" + COMPANY + "&pageIndex=0&pageSize=20")
                .getJSONArray("list").getJSONObject(0).getBoolean("IsRead"));
    }

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Submits past the double-click guard and expects this refusal. */
    static void submit(CompanyInstallProductAddActivity_n add, String refusal) {
        tick();
        add.findViewById(R.id.feedback_submit).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    /** POST json on the stand-in as the owner (test data only). */
    static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                System.getProperty("torsavio.server") + "/mobile/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("UserID", OWNER_ID);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
