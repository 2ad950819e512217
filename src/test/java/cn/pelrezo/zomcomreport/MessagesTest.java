/*
 * Checks the message screens against the backend. Messages sent there appear in the list under the
 * app introduction row, can be opened, and can be chosen and deleted. Opened push notifications
 * are broadcast to the app and must start the matching detail screen. Each step acts on a screen,
 * then polls with waitUntil or waitToast until the asynchronous replies have landed.
 */
package cn.pelrezo.zomcomreport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;
import cn.pelrezo.zomcomreport.activity.consult.ConsultDetailActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.message.AppIntroduceActivity;
import cn.pelrezo.zomcomreport.activity.message.MessageDetailActivity;
import cn.pelrezo.zomcomreport.activity.message.MessageListActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.ReportDetailActivity;
import cn.pelrezo.zomcomreport.model.JsonModel.message.MessageModel;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from the title bar of Home, the app introduction, and opened push notifications. */
public class MessagesTest extends AppTest {
    private static final String MOBILE = "13711112222", PASSWORD = "secret2";
    private static final String INTRO = "欢迎使用读报告~";

    @Test
    public void readAndDeleteMessages() {
        final String mid = login(MOBILE, PASSWORD);
        String old = backend.sendMessage(mid, "体检提醒", "请按时体检");
        // Opening the push for this message is what marks it read, so the poll below waits for the
        // backend's read flag to become "1".
        opened("{\"key3\":\"" + old + "\"}", MessageDetailActivity.class);
        waitUntil("read on the backend", new Callable<Boolean>() {
            public Boolean call() {
                return backend.messages(mid).getJSONObject(0).getString("read").equals("1");
            }
        });
        backend.sendMessage(mid, "报告解读完成", "您的报告已由医生解读");
        // Three rows are expected: the introduction first, then the two messages newest first, as
        // the titles check shows.
        MessageListActivity list = messages(home(), 3);
        ListView listview = (ListView) list.findViewById(R.id.message_listview);
        assertEquals(INTRO + "\n报告解读完成\n体检提醒\n", titles(listview));

        // Position 1 is the second row, the message 报告解读完成 that was sent last.
        listview.performItemClick(null, 1, 1);
        // The detail shows the send date as yyyy-MM-dd, which is today because the message was
        // just sent.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(texts(next(list, MessageDetailActivity.class)).contains("报告解读完成\n" + today + "\n您的报告已由医生解读\n"));

        // The title bar's right button turns on choosing, which shows the bottom bar.
        navRight(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bottom_liner).getVisibility());
        // Rows 1 and 2 are the two backend messages. Row 0, the introduction, is left unchosen, so
        // it is the only title afterwards.
        choose(listview, 1);
        choose(listview, 2);
        list.deleteChoose(null);
        waitToast("删除消息成功");
        assertEquals(INTRO + "\n", titles(listview));
        assertEquals(0, backend.messages(mid).size());
    }

    @Test
    public void deletingNothingIsRefusedAndTheIntroductionStaysDeletedOnThePhone() {
        String mid = login(MOBILE, PASSWORD);
        backend.sendMessage(mid, "体检提醒", "请按时体检");
        MessageListActivity list = messages(home(), 2);
        navRight(list);
        // With nothing chosen, the delete gives this toast.
        list.deleteChoose(null);
        assertEquals("没有选择要删除的消息", toast());

        // Choosing all takes the introduction row too, so after the delete the phone records it as
        // deleted and shows the empty notice.
        list.allChoose(null);
        list.deleteChoose(null);
        waitToast("删除消息成功");
        assertEquals(0, backend.messages(mid).size());
        assertTrue(SharePrefUtil.readAppMessage());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_message).getVisibility());
        list = messages(home(), 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_message).getVisibility());
    }

    @Test
    public void introductionIsMarkedRead() {
        login(MOBILE, PASSWORD);
        HomeActivity home = home();
        assertEquals(View.VISIBLE, unreadDot(home));
        MessageListActivity list = messages(home, 1);
        ((ListView) list.findViewById(R.id.message_listview)).performItemClick(null, 0, 0);
        next(list, AppIntroduceActivity.class);
        assertTrue(SharePrefUtil.readAppIntroRead());
        assertEquals(View.GONE, unreadDot(home()));
    }

    @Test
    public void openedNotificationsShowReportConsultationAndMessage() {
        String mid = login(MOBILE, PASSWORD);
        home();
        String rep = backend.addReport(mid, "市第一人民医院", 0);
        backend.readReport(rep, "86", "总体良好", 0);
        // key1 "baogao" with the report id in key2 opens the report detail. The report is read on
        // the backend first so it has content to show.
        final ReportDetailActivity report = opened("{\"key1\":\"baogao\",\"key2\":\"" + rep + "\"}", ReportDetailActivity.class);
        waitShows(report, "市第一人民医院的体检报告");

        String qid = backend.addQuestion(mid, "血压偏高怎么办");
        backend.answerQuestion(qid, "建议低盐饮食，每周复测");
        // key1 "zixun" with the question id in key2 opens the consultation detail and its answer.
        ConsultDetailActivity consult = opened("{\"key1\":\"zixun\",\"key2\":\"" + qid + "\"}", ConsultDetailActivity.class);
        waitShows(consult, "建议低盐饮食，每周复测");

        String mes = backend.sendMessage(mid, "活动通知", "本周体检八折");
        MessageDetailActivity message = opened("{\"key1\":\"huodong\",\"key3\":\"" + mes + "\"}", MessageDetailActivity.class);
        waitShows(message, "活动通知");
        assertTrue(texts(message).contains("本周体检八折"));
        JSONObject stored = backend.messages(mid).getJSONObject(0);
        // Opening the message also marks it read on the backend. The id and read flag are joined
        // so one assertion checks both, here as "<id>|1".
        assertEquals(mes + "|1", stored.getString("id") + "|" + stored.getString("read"));
    }

    /** The push service's broadcast of an opened notification, delivered through the manifest to JGReceiver. */
    private <T extends Activity> T opened(String extras, Class<T> screen) {
        // The broadcast carries the package name as its category and the push payload as the JSON
        // extras string.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The receiver starts the screen from a non-activity context, where Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric only records the start, so the started intent is built into a live activity
        // with setup.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private HomeActivity home() {
        SharePrefUtil.writeGuide(true);
        HomeActivity home = start(HomeActivity.class);
        waitSplash(home);
        return home;
    }

    /** The title bar's message button of Home; waits for the list of count entries. */
    private MessageListActivity messages(HomeActivity home, final int count) {
        // count includes the introduction row. Two messages give 3, and a deleted introduction
        // with no messages gives 0.
        navRight(home);
        final MessageListActivity list = next(home, MessageListActivity.class);
        waitUntil("messages", new Callable<Boolean>() {
            public Boolean call() {
                ListView listview = (ListView) list.findViewById(R.id.message_listview);
                return listview.getAdapter() != null && listview.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    private static int unreadDot(HomeActivity home) {
        return ((NavView) home.findViewById(R.id.nav_view)).getUnreadImage().getVisibility();
    }

    private static void choose(ListView listview, int row) {
        // A fresh row is built with getView and a null convertView, so clicking its choose frame
        // does not need the row to be on screen.
        listview.getAdapter().getView(row, null, listview).findViewById(R.id.choose_frame).performClick();
    }

    private static String titles(ListView listview) {
        StringBuilder out = new StringBuilder();
        // Each title is followed by a newline, so an empty list gives an empty string and one row
        // gives its title plus one newline.
        for (int i = 0; i < listview.getAdapter().getCount(); i++) {
            out.append(((MessageModel) listview.getAdapter().getItem(i)).getMessage_title()).append('\n');
        }
        return out.toString();
    }
}
