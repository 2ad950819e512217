/*
 * Tests of the Find tab: monitor screens that store readings, health services and their payment,
 * self-tests and assessments in the web screen, weekly articles, and PayActivity started on its
 * own. Most tests log in, open a screen through findTab() or monitor(), send readings and wait
 * until backend holds them, then check what the screens list and the overview shows. The WebView
 * is driven by hand through page(), follow() and share(), and WeChat's payment answers are
 * collected by weChat() and answer(). The helpers share mid, monitor and block, and each test's
 * static payment and share flags are reset by unpaid() afterwards.
 */
package cn.pelrezo.zomcomreport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.activity.find.BloodFatManagerActivity;
import cn.pelrezo.zomcomreport.activity.find.BloodMonitorActivity;
import cn.pelrezo.zomcomreport.activity.find.HealthServerDetailActivity;
import cn.pelrezo.zomcomreport.activity.find.HistoricalRecordActivity;
import cn.pelrezo.zomcomreport.activity.find.MonitorActivity;
import cn.pelrezo.zomcomreport.activity.find.PelrezoAtActivity;
import cn.pelrezo.zomcomreport.activity.find.PhysicalManagerActivity;
import cn.pelrezo.zomcomreport.activity.find.SugarMonitorActivity;
import cn.pelrezo.zomcomreport.activity.find.WeightMonitorActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.pay.PayActivity;
import cn.pelrezo.zomcomreport.activity.webview.MedicalWebActivity;
import cn.pelrezo.zomcomreport.model.common_class.MyNetWorkRequest;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.MonitorBlockView;
import cn.pelrezo.zomcomreport.view.custom.NavView;
import cn.pelrezo.zomcomreport.wxapi.WXPayEntryActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, the Find tab: daily monitoring, health services and their payment, self-tests, assessment, weekly articles. */
public class FindTest extends AppTest {
    /**
     * Member id of the logged-in user; monitor() logs in only while it is null, so a test that
     * logged in first keeps its own id.
     */
    private String mid;
    /**
     * The overview screen opened by monitor(); value(), overview(), record() and
     * afterFailedFetch() all read it.
     */
    private MonitorActivity monitor;
    /**
     * Overview block set by open() and read by record() for its final overview check.
     */
    private int block;
    /** The handler weChat() gave the stand-in, which holds it only weakly: kept here until the test ends. */
    private IWXAPIEventHandler weChatHandler;

    /**
     * Resets static flags after each test, so one test's paid answers or last share do not carry
     * into the next.
     */
    @After
    public void unpaid() {
        WXAPIFactory.answerPaid = false;
        PayTask.answerPaid = false;
        OnekeyShare.lastShown = null;
    }

    @Test // 32
    public void overviewShowsTheLatestRecordOfEachKind() {
        mid = login("13800000701", "secret1");
        // Two blood-pressure readings are sent; the overview must show the later one, 150/95.
        measure("1", "high_press", "120", "low_press", "80", "pulse", "70");
        measure("1", "high_press", "150", "low_press", "95", "pulse", "80");
        measure("2", "sugar_value", "5.6", "type_detail_code", "1", "type_code", "1");
        measure("3", "hight_value", "170", "weight_value", "65");
        measure("6", "body_fat_value", "18");
        measure("7", "chol_value", "5.8", "trig_value", "1.2", "hdl_value", "1.3", "ldl_value", "2.9");
        monitor();
        // Waits until the lipid block reads 异常 as a sign that the overview has loaded; the other
        // blocks are then read once, without waiting.
        overview(R.id.blood_fat_manager, "异常");
        assertEquals("150/95", value(R.id.blood_manager));
        assertEquals("5.6", value(R.id.sugar_manager));
        // The weight block shows the weight, not the height sent with it.
        assertEquals("65", value(R.id.weight_manager));
        assertEquals("18", value(R.id.physical_manager));
    }

    @Test // 33
    public void recordBloodPressure() {
        // The fields are typed low, high, pulse (95, 145, 72), yet the stored result puts the high
        // pressure first: 145mmHg-95mmHg-72次/分.
        record(open(R.id.blood_manager, BloodMonitorActivity.class), "舒张压（低压）不能为空", "1", "145mmHg-95mmHg-72次/分", "145/95\n偏高\n",
                "145/95", new int[]{R.id.low_pressure, R.id.high_pressure, R.id.heart_rate}, "95", "145", "72");
    }

    @Test // 34
    public void recordBloodSugarWithItsPeriod() {
        SugarMonitorActivity sugar = open(R.id.sugar_manager, SugarMonitorActivity.class);
        click(sugar, R.id.after_meal);
        // Opens the meal-period dialog; its wheel is read from the latest dialog.
        sugar.showPeridTime(null);
        Dialog choose = ShadowDialog.getLatestDialog();
        idleFor(100);
        ViewGroup wheel = (ViewGroup) choose.findViewById(R.id.wheel);
        // Scrolls the wheel four item heights down, the height taken from its first item, and the
        // touch-up lets it settle on that item, which gives 午餐后 under after-meal.
        wheel.scrollTo(0, 4 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(200);
        click(choose.findViewById(android.R.id.content), R.id.sure);
        assertEquals("午餐后", ((TextView) sugar.findViewById(R.id.period_time)).getText().toString());
        // A lone dot is refused as an invalid value before the empty check, so the field is
        // cleared again before record().
        type(sugar, R.id.sugar_levels, ".");
        navRight(sugar);
        assertEquals("请输入正确的血糖值", toast());
        type(sugar, R.id.sugar_levels, "");
        record(sugar, "血糖值不能为空", "2", "餐后-午餐后-12.5mmol/L", "12.5\n偏高\n", "12.5", new int[]{R.id.sugar_levels}, "12.5");
    }

    @Test // 35
    public void recordHeightAndWeight() {
        // The stored index is 65 / 1.70² ≈ 22.49, rounded to 22.5.
        record(open(R.id.weight_manager, WeightMonitorActivity.class), "身高不能为空", "3", "170cm-65kg-22.5", "65/22.5\n正常\n", "65",
                new int[]{R.id.height_edit, R.id.weight_edit}, "170", "65");
    }

    @Test // 36
    public void recordBodyFat() {
        record(open(R.id.physical_manager, PhysicalManagerActivity.class), "体脂率不能为空", "6", "35%", "35\n偏高\n", "35",
                new int[]{R.id.physical}, "35");
    }

    @Test // 37
    public void recordBloodLipids() {
        BloodFatManagerActivity fat = open(R.id.blood_fat_manager, BloodFatManagerActivity.class);
        type(fat, R.id.cholesterol, ".");
        navRight(fat);
        assertEquals("请输入正确的总胆固醇", toast());
        type(fat, R.id.cholesterol, "");
        // The lipid block shows 异常 rather than a number.
        record(fat, "总胆固醇不能为空", "7", "5.8mmol-1.2mmol-1.3mmol-2.9mmol",
                "TC:5.8\n偏高\n", "异常", new int[]{R.id.cholesterol, R.id.triglycerides, R.id.hdl_c, R.id.ldl_c}, "5.8", "1.2", "1.3", "2.9");
    }

    @Test // 33 to 35 when the screen's first fetch of the records fails: a reading sent afterwards is listed
    public void recordAfterTheRecordsFailedToLoad() throws Exception {
        monitor();
        afterFailedFetch(R.id.blood_manager, BloodMonitorActivity.class, "1", "145/95\n", new int[]{R.id.low_pressure, R.id.high_pressure, R.id.heart_rate}, "95", "145", "72");
        afterFailedFetch(R.id.weight_manager, WeightMonitorActivity.class, "3", "65/22.5\n", new int[]{R.id.height_edit, R.id.weight_edit}, "170", "65");
        afterFailedFetch(R.id.sugar_manager, SugarMonitorActivity.class, "2", "5.6\n", new int[]{R.id.sugar_levels}, "5.6");
    }

    @Test // 38 and 40
    public void activateAFreeServiceAndSeeItsHistory() throws Exception {
        BloodMonitorActivity blood = open(R.id.blood_manager, BloodMonitorActivity.class);
        // Row 0 of the service list is the free blood-pressure reminder.
        HealthServerDetailActivity detail = service(blood, "血压自测提醒", 0);
        assertTrue(texts(detail).contains("每周提醒测量血压，异常时给出建议\n"));
        waitFor(detail, "您还未激活此服务或者服务已经过期");
        detail.activateClick(null);
        waitFor(detail, "服务到期时间：");
        // Back on the first tab, a reading is sent so the history has an entry to open.
        click(blood, R.id.top_choose_first_button);
        fill(blood, new int[]{R.id.low_pressure, R.id.high_pressure, R.id.heart_rate}, "80", "120", "70");
        submit(blood, "1");
        detail = service(blood, "血压自测提醒", 0);
        waitFor(detail, "您已开通此服务");
        detail.activateClick(null);
        final HistoricalRecordActivity history = next(detail, HistoricalRecordActivity.class);
        waitFor(history, "13800000700女士，您本次血压测量结果：正常");
        assertTrue(texts(history).contains("血压记录 "));
        ListView list = (ListView) ((ViewGroup) history.findViewById(R.id.main_liner)).getChildAt(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MedicalWebActivity web = next(history, MedicalWebActivity.class);
        // The detail page is addressed by the id backend gave the stored record.
        assertEquals("http://portal.example/Record/detail/id/" + backend.monitorRecords(mid, "1").getJSONObject(0).getString("id"), loaded(web));
        // The page shows the result built from 120, 80 and 70.
        assertTrue(page(web).contains("120mmHg-80mmHg-70次/分"));
    }

    @Test // 39
    public void buyAPaidServiceUnpaidThenPaid() {
        BloodMonitorActivity blood = open(R.id.blood_manager, BloodMonitorActivity.class);
        // Row 1 is the paid service, so activating it opens the payment screen instead.
        HealthServerDetailActivity detail = service(blood, "高血压专家管理", 1);
        waitFor(detail, "您还未激活此服务或者服务已经过期");
        detail.activateClick(null);
        WXPayEntryActivity pay = next(detail, WXPayEntryActivity.class);
        assertTrue(texts(pay).contains("高血压专家管理\n云康智慧健康服务\n98￥\n"));
        // The order is created asynchronously, so the test waits until backend holds it.
        waitUntil("order", new Callable<Boolean>() {
            public Boolean call() {
                return backend.orders(mid).size() == 1;
            }
        });
        waitSpinners(); // the order has reached the screen
        // Paying before a method is chosen shows a cancel toast.
        pay.payClick(null);
        waitFor(null, "取消支付");
        // With WeChat chosen but answerPaid still false, paying fails and the screen stays open.
        pay.weixinPay(null);
        pay.payClick(null);
        waitFor(null, "支付失败");
        assertFalse(pay.isFinishing());
        assertEquals("0", backend.orders(mid).getJSONObject(0).getString("if_pay"));

        // From here WeChat answers with success; the handler is registered before payClick so the
        // answer is caught.
        WXAPIFactory.answerPaid = true;
        List<PayResp> answers = weChat(pay);
        pay.payClick(null);
        PayResp paid = answer(answers);
        assertEquals(0, paid.errCode);
        // The order is marked paid in backend first, then the answer is handed to the screen
        // through onResp, as WeChat would hand it.
        backend.markOrderPaid(backend.orders(mid).getJSONObject(0).getString("orderno"));
        pay.onResp(paid);
        waitFor(null, "支付成功");
        assertTrue(pay.isFinishing());
        returnResult(pay, detail);
        waitFor(detail, "您已开通此服务");
    }

    @Test // 41
    public void selfTestResultIsShared() throws Exception {
        HomeActivity home = findTab();
        waitUntil("update offer", new Callable<Boolean>() { // before the screen's own dialog, which is looked up as the latest
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        click(home, R.id.activity_liner);
        PelrezoAtActivity tests = next(home, PelrezoAtActivity.class);
        // The list order is checked so that row 0, clicked next, is the cervical test.
        assertTrue(texts(tests).contains("颈椎测试\n准确帮您测试颈椎情况\n毒素测试\n"));
        ListView list = (ListView) tests.findViewById(R.id.activity_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MedicalWebActivity web = next(tests, MedicalWebActivity.class);
        assertTrue(texts(web).contains("颈椎测试\n分享\n"));
        String form = page(web);
        // The right button loads the script that reads the page; share() then runs it with the
        // unfinished form's HTML.
        navRight(web);
        share(web, form);
        // An unfinished test is not shared; the screen shows a dialog asking to finish first.
        assertNull(OnekeyShare.lastShown);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先测试完毕再进行分享"));

        // Following the answered form's address loads the result page that page() reads next.
        follow(web, "http://m.health-games.example/GameTest/cjz?q0=1&q1=1&q2=0&q3=0");
        String result = page(web);
        navRight(web);
        share(web, result);
        assertEquals("测试你的颈椎情况", OnekeyShare.lastShown.getTitle());
        assertEquals("您的得分是75分说明您的颈椎需要引起注意了，要做好颈椎病的预防保健。", OnekeyShare.lastShown.getText());
        assertTrue(OnekeyShare.lastShown.getImagePath().endsWith("/shareImage.jpg"));
    }

    @Test // 42
    public void assessmentOpensThePollsOfTheUser() throws Exception {
        HomeActivity home = findTab();
        click(home, R.id.assessment_liner);
        // Without a login, the assessment entry starts LoginActivity instead of the web screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        login("13800000742", "secret1");
        click(home, R.id.assessment_liner);
        MedicalWebActivity web = next(home, MedicalWebActivity.class);
        assertEquals("http://portal.example/Poll/p_lst/mob/13800000742", loaded(web));
        assertTrue(page(web).contains("睡眠质量评估"));
        // Sending the poll's answers gives the result page, which makes the share button visible.
        follow(web, "http://portal.example/Poll/p_result/1?a0=1&a1=0&a2=0");
        String result = page(web);
        assertEquals(View.VISIBLE, web.findViewById(R.id.share_button).getVisibility());
        click(web, R.id.share_button);
        share(web, result);
        assertEquals("睡眠质量评估：一般（1/3项需注意）", OnekeyShare.lastShown.getText());
        assertEquals("http://images.example/Uploads/poll/1.jpg", OnekeyShare.lastShown.getImageUrl());
        assertTrue(OnekeyShare.lastShown.getUrl().startsWith("http://home.survey.example/Poll/p_cont/poll_id/1"));
        // Following the survey's home address finishes the web screen.
        follow(web, "http://home.survey.example/");
        assertTrue(web.isFinishing());
    }

    @Test // 43
    public void weeklyArticlesShowAndOpen() {
        final HomeActivity home = findTab();
        waitUntil("article images", new Callable<Boolean>() {
            public Boolean call() {
                idleFor(100); // Volley's ImageLoader hands its images out after 100 ms
                // Both images count as loaded once their bitmaps are 240 pixels wide; width()
                // gives 0 while none is set.
                return width(home, R.id.first_week_cook) == 240 && width(home, R.id.second_week_cook) == 240;
            }
        });
        click(home, R.id.second_week_cook);
        assertEquals("http://m.news.example/news-zt/2.html", loaded(next(home, MedicalWebActivity.class)));
        click(home, R.id.first_week_cook);
        assertTrue(page(next(home, MedicalWebActivity.class)).contains("春季养生：多喝水少熬夜"));
        click(home, R.id.more_button);
        MedicalWebActivity web = next(home, MedicalWebActivity.class);
        assertEquals("http://m.news.example/news-zt/list.html", loaded(web));
        assertTrue(page(web).contains("读懂体检报告里的血脂四项"));
    }

    @Test // 43 without network: the articles' frame says so, and its refresh loads them
    public void weeklyArticlesWithoutNetwork() throws Exception {
        // Backend is stopped before the tab opens, so the articles' first fetch fails.
        backend.stop();
        final HomeActivity home = findTab();
        waitUntil("no network view", new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.week_cook_frame).findViewById(R.id.refresh_button) != null;
            }
        });
        assertEquals("请检查网络", toast());
        backend.start();
        home.findViewById(R.id.week_cook_frame).findViewById(R.id.refresh_button).performClick();
        // The refresh button leaves the frame as soon as it is clicked, before the articles
        // arrive.
        assertNull(home.findViewById(R.id.week_cook_frame).findViewById(R.id.refresh_button));
        waitUntil("articles", new Callable<Boolean>() {
            public Boolean call() {
                // Clicks until the articles have arrived and the click starts a screen.
                home.findViewById(R.id.first_week_cook).performClick();
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        assertEquals("http://m.news.example/news-zt/1.html", loaded(next(home, MedicalWebActivity.class)));
    }

    @Test // 26: nothing in the app opens PayActivity, so it starts here with the extras it reads
    public void payActivityFromItsOwnStart() {
        PayActivity pay = start(PayActivity.class, new Intent().putExtra("doctorName", "王明华").putExtra("doctorJob", "主任医师")
                .putExtra("serverType", "图文咨询").putExtra("serverPraise", 30).putExtra("doctorPhoto", "./Uploads/doctor/3.jpg"));
        assertTrue(texts(pay).contains("王明华\n主任医师\n图文咨询\n30\n"));
        navRight(pay);
        // The right button before any method is chosen gives a failure toast.
        waitFor(null, "支付失败");
        List<PayResp> answers = weChat(pay);
        pay.weixinPay(null);
        navRight(pay);
        // answerPaid is false here, so the answer carries errCode -2 with the order's prepay id.
        PayResp cancelled = answer(answers);
        assertEquals("wxJD160612182888855", cancelled.prepayId);
        assertEquals(-2, cancelled.errCode);
    }

    // ---- helpers

    private HomeActivity findTab() {
        SharePrefUtil.writeGuide(true);
        final HomeActivity home = start(HomeActivity.class);
        // The tab is clicked only after the start image is gone.
        waitUntil("splash", new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.start_image).getVisibility() == View.GONE;
            }
        });
        click(home, R.id.find);
        return home;
    }

    private void monitor() {
        // Logs in with the default account only when the test has not logged in yet.
        if (mid == null) {
            mid = login("13800000700", "secret1");
        }
        HomeActivity home = findTab();
        click(home, R.id.monitor_liner);
        monitor = next(home, MonitorActivity.class);
    }

    /** A monitor screen opened from its block of the overview, once it shows it has no records yet. */
    private <T extends Activity> T open(int block, Class<T> screen) {
        monitor();
        this.block = block;
        click(monitor, block);
        final T s = next(monitor, screen);
        // Waits for the empty-records view, so the screen's first fetch has answered before
        // anything is typed.
        waitUntil("no records", new Callable<Boolean>() {
            public Boolean call() {
                return s.findViewById(R.id.empty_text) != null;
            }
        });
        return s;
    }

    /** Saving the empty form is refused; the values typed are stored, listed, and shown in the overview on the way back. */
    private void record(Activity screen, String refused, String testType, String res, String row, String overview,
                        int[] fields, String... values) {
        // The right button on an empty form is refused with the given toast, so nothing is stored
        // before fill().
        navRight(screen);
        assertEquals(refused, toast());
        fill(screen, fields, values);
        submit(screen, testType);
        assertFalse(backend.inClear("/DailyMonitor/do_idp_records"));
        assertEquals(res, backend.monitorRecords(mid, testType).getJSONObject(0).getString("res"));
        waitFor(screen, row);
        ((NavView) screen.findViewById(R.id.nav_view)).getLeftFrame().getChildAt(0).performClick();
        returnResult(screen, monitor);
        overview(block, overview);
    }

    private void afterFailedFetch(int block, Class<? extends Activity> screen, String testType, String row, int[] fields, String... values) throws Exception {
        // Stopping backend before the screen opens makes its first fetch fail; the reading is sent
        // only after backend is back.
        backend.stop();
        click(monitor, block);
        Activity s = next(monitor, screen);
        waitSpinners();
        assertEquals("请检查网络", toast());
        backend.start();
        fill(s, fields, values);
        submit(s, testType);
        waitFor(s, row);
    }

    private void fill(Activity screen, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            type(screen, fields[i], values[i]);
        }
    }

    private void submit(Activity screen, final String testType) {
        // One more than the current count, so the wait needs exactly one new record plus the
        // success toast.
        final int count = backend.monitorRecords(mid, testType).size() + 1;
        navRight(screen);
        waitUntil("record stored", new Callable<Boolean>() {
            public Boolean call() {
                return backend.monitorRecords(mid, testType).size() == count && "提交成功".equals(toast());
            }
        });
    }

    /** A measurement sent as the app sends it, from another of the user's phones. */
    private void measure(final String testType, String... fields) {
        // Builds the same request the monitor screens send, so the record appears as if sent from
        // the app.
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("mid", mid);
        params.put("test_type", testType);
        // fields is read as key, value pairs: two at a time, so an odd count would run past the
        // array's end.
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        final int count = backend.monitorRecords(mid, testType).size() + 1;
        MyNetWorkRequest.sendMyRequest(RuntimeEnvironment.getApplication(), "http://api.health-monitor.example/DailyMonitor/do_idp_records", 1, params, null, null, 0, null);
        waitUntil("record " + testType, new Callable<Boolean>() {
            public Boolean call() {
                return backend.monitorRecords(mid, testType).size() == count;
            }
        });
    }

    /**
     * Polls until the block shows the text, since the overview updates asynchronously.
     */
    private void overview(final int block, final String shown) {
        waitUntil("overview " + shown, new Callable<Boolean>() {
            public Boolean call() {
                return shown.equals(value(block));
            }
        });
    }

    private String value(int block) {
        return ((MonitorBlockView) monitor.findViewById(block)).getMonitorValue().getText().toString();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, running tasks posted with delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The second tab of a monitor screen: the named service opened from its list. */
    private HealthServerDetailActivity service(Activity screen, String name, int row) {
        click(screen, R.id.top_choose_second_button);
        // Waits until the service list shows the name, so the row clicked exists.
        waitFor(screen, name);
        ((ListView) screen.findViewById(R.id.health_listview)).performItemClick(null, row, row);
        return next(screen, HealthServerDetailActivity.class);
    }

    /** Waits, letting time pass, until the screen shows the text (or, with no screen, the text is the last toast). */
    private void waitFor(final Activity screen, final String text) {
        waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                // Lets 20 ms pass on each poll, so delayed posts such as toasts get to run.
                idleFor(20);
                return screen == null ? text.equals(toast()) : texts(screen).contains(text);
            }
        });
    }

    private static int width(Activity screen, int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable();
        // An ImageView without a drawable counts as width 0.
        return d == null ? 0 : d.getBitmap().getWidth();
    }

    /** Plays WeChat's part of handing its answer back to the app: the stand-in's answers come here. */
    private List<PayResp> weChat(Activity screen) {
        final List<PayResp> answers = new ArrayList<>();
        // The handler is kept in a field as well as handed over, so it lives until the test ends.
        WXAPIFactory.createWXAPI(screen, null).handleIntent(null, weChatHandler = new IWXAPIEventHandler() {
            public void onReq(BaseReq req) {
            }

            public void onResp(BaseResp resp) {
                answers.add((PayResp) resp);
            }
        });
        return answers;
    }

    private PayResp answer(final List<PayResp> answers) {
        waitUntil("WeChat's answer", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one answer is expected per payment.
                return answers.size() == 1;
            }
        });
        return answers.get(0);
    }

    // ---- the WebView's part, which Robolectric does not play: the pages come from the backend replacement

    private static WebView webView(MedicalWebActivity web) {
        return (WebView) web.findViewById(R.id.medical_webview);
    }

    private static String loaded(MedicalWebActivity web) {
        return shadowOf(webView(web)).getLastLoadedUrl();
    }

    /** Loads the page the screen asked for, with the WebView's page callbacks; returns its HTML. */
    private static String page(MedicalWebActivity web) {
        WebView view = webView(web);
        String url = loaded(web);
        // The page-started callback runs before the HTML is read; the finished callback runs only
        // if reading succeeds.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // page.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
            return html;
        } catch (Exception e) {
            // A failed read fails the test with the URL as message.
            throw new AssertionError(url, e);
        }
    }

    /** The user follows a link or sends a form on the page. */
    private static void follow(MedicalWebActivity web, String url) {
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Follow goes through shouldOverrideUrlLoading, as a click on a link would.
        client.shouldOverrideUrlLoading(view, url);
        // Only for the survey's home address is the page-started callback also run, which is what
        // finishes the screen in the assessment test.
        if (url.equals("http://home.survey.example/")) {
            client.onPageStarted(view, url, null);
        }
    }

    /** Runs the script the screen loaded to read the page: it hands the page's HTML to the "handler" bridge, on the WebView's own thread. */
    private static void share(MedicalWebActivity web, final String html) throws Exception {
        // Fails unless the screen last loaded the script calling the handler bridge.
        assertTrue(loaded(web).startsWith("javascript:window.handler.showSource("));
        final Object bridge = shadowOf(webView(web)).getJavascriptInterface("handler");
        final Method show = bridge.getClass().getDeclaredMethod("showSource", String.class);
        show.setAccessible(true);
        // The array carries the bridge thread's failure back to the test thread.
        final Throwable[] thrown = new Throwable[1];
        Thread js = new Thread(new Runnable() {
            public void run() {
                try {
                    show.invoke(bridge, html);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        });
        js.start();
        // Waits for the bridge call to finish before rethrowing any failure.
        js.join();
        if (thrown[0] != null) {
            throw new AssertionError("bridge thread", thrown[0]);
        }
        // Runs what the bridge posted to the main thread, such as the share or the refusal dialog,
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
