/*
 * Exercises the Unicom tab of the main screen and the screens it opens, under Robolectric against
 * the stub server. Each test seeds the stub and the app's stored state through seed, opens a
 * screen, drives it, and checks both its views and the records the stub keeps in its named lists
 * (orders, serviceRequests, prettyNums, menus). Payments go through the pay helper; the pay SDK
 * answers on another thread, so until keeps running the main looper until the expected toast or
 * dialog appears. Several order fields are joined with "|" into one string, so a single assertion
 * shows every mismatch at once.
 */
package com.alvero.tm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.SplashActivity;
import com.alvero.tm.activity.indexCu.AaaaActivity;
import com.alvero.tm.activity.indexCu.AaaaOrderActivity;
import com.alvero.tm.activity.indexCu.CheckNameProcessActivity;
import com.alvero.tm.activity.indexCu.Old2NewActivity;
import com.alvero.tm.activity.indexCu.Old2NewOrderActivity;
import com.alvero.tm.activity.indexCu.QuickCheckNameActivity;
import com.alvero.tm.activity.indexCu.ReChargeActivity;
import com.alvero.tm.activity.indexCu.ServiceActivity;
import com.alvero.tm.activity.indexCu.UnQueryActivity;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.Watch;
import xufeng.android.generalframework.okhttp.OkHttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Unicom tab: banner and rows, number cancel, top-up, pretty numbers, trade-in, after-sales, web pages. */
public class CuTest extends JobTest {
    /**
     * SIM is the watch's own phone number, the one the tab tops up and cancels.
     */
    private static final String UID = "13800000001", IMEI = "860000000000001", SIM = "13700000007";

    /** the user, admin of a watch with a SIM number, as the app holds them after log-in and the home refresh */
    private Watch seed() {
        server.addAccount(UID, "abc123");
        server.bind(UID, IMEI);
        Watch w = server.addWatch(IMEI);
        w.name = "小明";
        w.mobile = SIM;
        w.gxnames.put(UID, "爸爸");
        AppApplication app = AppApplication.get();
        app.saveUid(UID);
        app.saveImei(IMEI);
        app.saveUserInfo(new UserInfo());
        // The locally stored watch is parsed from minimal JSON carrying the same IMEI, name and
        // number as the stub's, so screens that read local state and screens that query the stub
        // agree.
        app.saveWatch(new Gson().fromJson("{\"imei\":\"" + IMEI + "\",\"wearName\":\"小明\",\"mobile\":\"" + SIM
                + "\"}", com.alvero.tm.bean.Watch.class));
        return w;
    }

    /**
     * Tab 1 is the Unicom tab. Clearing the started-activity queue drops whatever was started
     * before the tab opened, so nextStarted later returns only what a row started.
     */
    private MainActivity cuTab() {
        MainActivity m = startActivity(MainActivity.class);
        ((BottomNavigationBar) view(m, "navigation")).selectTab(1);
        waitIdle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return m;
    }

    private String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private String text(Activity a, String id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Joins the text of every TextView in tree order, each followed by a newline; for example, a
     * title "A" over a button "B" gives "A\nB\n". It is used with contains when the wanted text is
     * only part of one view.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Throws NullPointerException if the row at that adapter position is not laid out.
     */
    private View row(Activity a, int i) {
        return ((RecyclerView) view(a, "recycleView")).findViewHolderForAdapterPosition(i).itemView;
    }

    /** the pay sheet shows the price and name; picks WeChat if asked, then confirms */
    private void pay(String price, String name, boolean weChat) {
        // The sheet's price carries a ¥ prefix; without WeChat picked, the order's channel is
        // alipay (see the top-up test).
        View sheet = dialog().getWindow().getDecorView();
        assertEquals("¥" + price, text(sheet, "textPrice"));
        assertEquals(name, text(sheet, "textTc"));
        if (weChat) {
            view(sheet, "relativeWx").performClick();
        }
        clickText(sheet, "确认支付");
    }

    /** waits for the pay SDK's thread to hand its answer to the screen */
    private void until(String what, BooleanSupplier c) throws InterruptedException {
        // The condition is checked first. On each miss the loop fails with the message once 10 s
        // have passed, runs waitIdle to deliver posted callbacks and then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(what, System.currentTimeMillis() < end);
            waitIdle();
        }
    }

    /**
     * The most recently recorded order; it throws if no order was recorded.
     */
    private JsonObject lastOrder() {
        List<JsonObject> orders = server.list("orders");
        return orders.get(orders.size() - 1);
    }

    private static String f(JsonObject o, String k) {
        return StubServer.str(o, k);
    }

    @Test
    public void tabShowsBannerAndEachRowOpensItsScreen() {
        seed();
        MainActivity m = cuTab();
        assertEquals(f(server.map("txt").get("cubTitle"), "txt"), text(m, "cubText"));
        Object[][] rows = {{"relateRecharge", ReChargeActivity.class}, {"relateService", ServiceActivity.class},
                {"relateOldtonew", Old2NewActivity.class}, {"relateAaaa", AaaaActivity.class},
                {"relateRelayName", CheckNameProcessActivity.class}, {"relateCheckName", QuickCheckNameActivity.class},
                {"relateUnQuery", UnQueryActivity.class}};
        // Each click is followed by one nextStarted, so the queue is consumed one screen per row
        // in table order.
        for (Object[] r : rows) {
            click(m, (String) r[0]);
            assertEquals(((Class<?>) r[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void bannerFailingAfterTheAppClosedIsQuiet() throws Exception {
        seed();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitIdle();
        // The stub is reached through the http.proxyPort system property, so pointing it at the
        // silent socket sends the banner's request there.
        String port = System.getProperty("http.proxyPort");
        // The backlog lets connections complete, but nothing ever accepts or answers them, so the
        // banner request hangs.
        ServerSocket mute = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // takes calls, answers none
        try {
            System.setProperty("http.proxyPort", String.valueOf(mute.getLocalPort()));
            // Pooled connections are dropped so that the next request opens a new connection
            // through the changed proxy port.
            OkHttpUtils.getOkHttpClient().connectionPool().evictAll();
            ((BottomNavigationBar) view(c.get(), "navigation")).selectTab(1);
            shadowOf(Looper.getMainLooper()).idle();
            // The activity is fully torn down while the request is still hanging; closing the
            // socket then fails the call, and the failure is delivered to a destroyed screen. The
            // test passes if that raises nothing.
            c.pause().stop().destroy();
            mute.close(); // the banner's call fails now, its tab gone
            waitIdle();
        } finally {
            // Restored so that later tests reach the stub again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void cancelNumberAfterConfirmThenBackendRefusesIt() {
        Watch w = seed();
        MainActivity m = cuTab();
        click(m, "relateCanclePhone");
        View d = dialog().getWindow().getDecorView();
        assertTrue(texts(d).contains("确定将号码:" + SIM + "进行注销吗？"));
        clickText(d, "确定");
        assertEquals("注销成功", toast());
        // After the confirmed cancel, the stub clears the watch's number.
        assertEquals("", w.mobile);

        // The app still sends SIM, which the stub no longer holds for the watch, and the backend's
        // refusal text appears as the toast.
        click(m, "relateCanclePhone");
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("号码" + SIM + "不是您绑定的手表号码", toast());
    }

    @Test
    public void topUpListsPackagesAndAlipayAnswersUnpaid() throws Exception {
        seed();
        ReChargeActivity a = startActivity(ReChargeActivity.class);
        assertEquals(SIM, text(a, "textPhone"));
        assertEquals("小明", text(a, "textNick"));
        // Three packages are listed; row 1 is 畅享套餐 at ¥50, and tapping it opens the pay sheet.
        assertEquals(3, ((RecyclerView) view(a, "recycleView")).getAdapter().getItemCount());
        assertEquals("畅享套餐", text(row(a, 1), "textTop"));
        assertEquals("¥50", text(row(a, 1), "textPrice"));

        row(a, 1).performClick();
        waitIdle();
        pay("50", "畅享套餐", false);
        // Unless answerPaidForTest(true) is set, the pay SDK answers unpaid, so the screen shows
        // 支付失败.
        until("支付失败", () -> "支付失败".equals(toast()));
        JsonObject o = lastOrder();
        // The order is still recorded, with type recharge, package 2, the SIM, amount 50, channel
        // alipay and paid 0.
        assertEquals("recharge|2|" + SIM + "|50|alipay|0", f(o, "fl") + "|" + f(o, "tcid") + "|" + f(o, "mobile")
                + "|" + f(o, "tczf") + "|" + f(o, "channel") + "|" + f(o, "paid"));
    }

    @Test
    public void prettyNumbersByCategoryRefreshOneAndChooseANumber() {
        seed();
        AaaaActivity a = startActivity(AaaaActivity.class);
        // The list mixes category headers (rows 0 and 5) with their numbers below them.
        assertEquals("AAAA号", text(row(a, 0), "textTitle"));
        assertEquals("18601010000", text(row(a, 1), "textNo"));
        assertEquals("¥300", text(row(a, 1), "textPrice"));
        assertEquals("AABB号", text(row(a, 5), "textTitle"));
        assertEquals("18603030011", text(row(a, 6), "textNo"));

        // Refreshing from header 0 replaces only its own category: row 1 changes and row 6 in the
        // next category stays the same.
        view(row(a, 0), "textChange").performClick();
        waitIdle();
        assertEquals("刷新成功", toast());
        assertEquals("18601014444", text(row(a, 1), "textNo"));
        assertEquals("18603030011", text(row(a, 6), "textNo"));

        view(row(a, 1), "itemView").performClick();
        Intent next = nextStarted();
        assertEquals(AaaaOrderActivity.class.getName(), next.getComponent().getClassName());
        // The chosen number, its price and package id travel to the order screen as string extras.
        assertEquals("18601014444|300|2", next.getStringExtra("extraNum") + "|" + next.getStringExtra("extraZf")
                + "|" + next.getStringExtra("extraTcid"));

        for (JsonObject n : server.list("prettyNums")) {
            // substring(7) keeps the last four digits, so "18601014444" becomes "4444".
            n.addProperty("num", f(n, "num").substring(7)); // not 11 digits: shown, not offered
        }
        view(row(a, 0), "textChange").performClick();
        waitIdle();
        view(row(a, 1), "itemView").performClick();
        assertNull(nextStarted());
    }

    @Test
    public void prettyNumberOrderFailsUnpaidAndSucceedsWhenPaid() throws Exception {
        seed();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AaaaOrderActivity.class)
                .putExtra("extraNum", "18601010000").putExtra("extraZf", "300").putExtra("extraTcid", "2");
        AaaaOrderActivity a = startActivity(AaaaOrderActivity.class, i);
        // The number and price come from the extras and are shown with their labels.
        assertEquals("内置联通号码：18601010000", text(a, "textHaoma"));
        assertEquals("¥300", text(a, "textPrice"));
        type(a, "editName", "王芳");
        type(a, "editPhone", "13900000002");
        type(a, "editDetail", "上海市浦东新区世纪大道100号");
        click(a, "textSubmit");
        pay("300", "靓号抢购", false);
        until("支付失败", () -> "支付失败".equals(toast()));
        // An unpaid answer leaves the order screen open and records an order of type 0 with the
        // number as spid plus the buyer's name, phone and the amount.
        assertFalse(a.isFinishing());
        JsonObject o = lastOrder();
        assertEquals("0|18601010000|王芳|13900000002|300", f(o, "fl") + "|" + f(o, "spid") + "|" + f(o, "username")
                + "|" + f(o, "mobile") + "|" + f(o, "tczf"));

        // Switches the pay SDK to answer paid. The finally block switches it back, because the
        // other tests count on the unpaid answer.
        PayTask.answerPaidForTest(true);
        try {
            click(a, "textSubmit");
            pay("300", "靓号抢购", false);
            until("支付成功", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("支付成功"));
        } finally {
            PayTask.answerPaidForTest(false);
        }
        // Confirming the 支付成功 dialog closes the order screen.
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderFormsCheckNamePhoneAndAddressBeforePaying() throws Exception {
        seed();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AaaaOrderActivity.class)
                .putExtra("extraNum", "18601010000").putExtra("extraZf", "300").putExtra("extraTcid", "2");
        AaaaOrderActivity a = startActivity(AaaaOrderActivity.class, i);
        // Each row holds name, phone, address and the expected toast; the rows cover an empty
        // name, a 10-digit phone and the short address 上海市浦东 for the pretty-number form.
        String[][] pretty = {{"", "13900000002", "上海市浦东新区", "请输入姓名"},
                {"王芳", "1390000000", "上海市浦东新区", "请输入正确的联系电话"},
                {"王芳", "13900000002", "上海市浦东", "请输入正确的联系地址"}};
        Intent j = new Intent(RuntimeEnvironment.getApplication(), Old2NewOrderActivity.class)
                .putExtra("extraSpid", "g1").putExtra("extraTcid", "21");
        Old2NewOrderActivity b = startActivity(Old2NewOrderActivity.class, j);
        // For the trade-in form, a name of only a space, a 12-digit phone and an address of only
        // spaces are each rejected with that form's own wording.
        String[][] tradeIn = {{" ", "13900000002", "上海", "请输入收货人姓名"},
                {"王芳", "139000000021", "上海", "请输入正确的手机号"},
                {"王芳", "13900000002", "  ", "请输入详细的收货地址"}};
        // Each form is paired with its own table, and both forms are driven by the same field ids.
        for (Object[] run : new Object[][] {{a, pretty}, {b, tradeIn}}) {
            Activity s = (Activity) run[0];
            for (String[] c : (String[][]) run[1]) {
                type(s, "editName", c[0]);
                type(s, "editPhone", c[1]);
                type(s, "editDetail", c[2]);
                click(s, "textSubmit");
                assertEquals(c[3], toast());
            }
        }
        // No order was recorded, so every row was stopped before the pay step.
        assertTrue(server.list("orders").isEmpty());
    }

    @Test
    public void tradeInGoodsThenOrderPaysThroughWeChat() throws Exception {
        seed();
        Old2NewActivity a = startActivity(Old2NewActivity.class);
        assertEquals(2, ((RecyclerView) view(a, "recycleView")).getAdapter().getItemCount());
        assertTrue(text(row(a, 0), "textContent").startsWith("儿童手表Z1（以旧换新）"));
        assertEquals("¥299", text(row(a, 0), "textPrice"));
        view(row(a, 0), "textChange").performClick();
        Intent next = nextStarted();
        // The goods row's button passes the goods id and package id on to the order screen.
        assertEquals("g1|21", next.getStringExtra("extraSpid") + "|" + next.getStringExtra("extraTcid"));

        Old2NewOrderActivity o = startActivity(Old2NewOrderActivity.class, next);
        // The order screen shows the stub's hgexplain text and the price without a ¥ sign.
        assertEquals(f(server.map("txt").get("hgexplain"), "txt"), text(o, "textContent"));
        assertEquals("299", text(o, "textPrice"));
        type(o, "editName", "王芳");
        type(o, "editPhone", "13900000002");
        type(o, "editDetail", "上海市浦东新区世纪大道100号");
        click(o, "textSubmit");
        pay("299", "儿童手表Z1（以旧换新）", true);
        JsonObject order = lastOrder();
        assertEquals("1|g1|21|299|wxpay", f(order, "fl") + "|" + f(order, "spid") + "|" + f(order, "tcid") + "|"
                + f(order, "tczf") + "|" + f(order, "channel"));
        // Choosing WeChat records the order with channel wxpay and a prepay id from the stub that
        // starts with "wx".
        assertTrue(f(order, "prepay_id").startsWith("wx"));
        // the WeChat SDK finds no WeChat app: no answer comes back, the screen stays as it was
        Thread.sleep(300);
        waitIdle();
        // No toast was shown and the order screen is still open.
        assertNull(toast());
        assertFalse(o.isFinishing());
    }

    @Test
    public void afterSalesNeedsDescriptionAndPhoneThenIsSent() throws Exception {
        seed();
        ServiceActivity a = startActivity(ServiceActivity.class);
        assertEquals(f(server.map("txt").get("serviceTitle"), "txt"), text(a, "textTitle"));
        click(a, "btn_cofm");
        // Submitting checks the description first and then the phone, one toast each.
        assertEquals("请输入详细的问题描述", toast());
        type(a, "editDetail", "手表无法开机");
        click(a, "btn_cofm");
        assertEquals("请输入您的联系电话", toast());
        type(a, "editPhone", "13900000002");
        type(a, "editName", "王芳");
        click(a, "btn_cofm");
        assertEquals("提交成功", toast());
        assertTrue(a.isFinishing());
        JsonObject req = server.list("serviceRequests").get(0);
        // Once sent, the screen closes and the stub holds the user id, description, phone and
        // contact name.
        assertEquals(UID + "|手表无法开机|13900000002|王芳", f(req, "uid") + "|" + f(req, "wtms") + "|" + f(req, "lxdh")
                + "|" + f(req, "lxr"));
    }

    @Test
    public void realNamePagesLoadTheUrlsTheSplashSaved() {
        // The splash screen runs first and saves the page URLs that the three real-name screens
        // load.
        startActivity(SplashActivity.class);
        Object[][] pages = {{CheckNameProcessActivity.class, "checkNameProcess"},
                {QuickCheckNameActivity.class, "checkAdmin"}, {UnQueryActivity.class, "cubTitle"}};
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            Activity a = startActivity((Class<Activity>) p[0]);
            String url = "";
            for (JsonObject menu : server.list("menus")) {
                // The last menu whose menuid matches wins; if none matches, the expected URL stays
                // "".
                url = f(menu, "menuid").equals(p[1]) ? f(menu, "htmlurl") : url;
            }
            assertEquals(url, shadowOf((WebView) view(a, "webView")).getLastLoadedUrl());
        }
    }
}
