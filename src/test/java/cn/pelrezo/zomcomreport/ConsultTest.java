/*
 * Drives the report-reading and consultation screens under Robolectric. me() logs a user in,
 * starts Home with camera and image permissions, and waits until the Me tab has filled the member
 * table. Tests then seed reports, readings and answers on the backend and walk the screens.
 * Screens are chained with next() and returnResult(), often several returnResult() calls in a row
 * from the innermost screen outward, because a parent only sees its child's result once it is
 * handed back. ask() keeps its free consultation screen in the field free so a test can later
 * return that screen's result to the list.
 */
package cn.pelrezo.zomcomreport;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.activity.consult.ConsultDetailActivity;
import cn.pelrezo.zomcomreport.activity.consult.FreeConsultActivity;
import cn.pelrezo.zomcomreport.activity.consult.MemberUnreadActivity;
import cn.pelrezo.zomcomreport.activity.consult.ReportReadActivity;
import cn.pelrezo.zomcomreport.activity.consult.ServerTypeActivity;
import cn.pelrezo.zomcomreport.activity.family_member.AddMemberActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.AlreadyReadActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.InfoEditActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MemberAllReportActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.PictureUpActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.ReportDetailActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.activity.user_center.UserConsultActivity;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import com.alibaba.fastjson.JSONObject;
import com.lling.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-23: submit a report for reading, read the reading, ask, list, follow up and rate consultations. */
public class ConsultTest extends AppTest {
    /** The free consultation screen that ask() used last. */
    private FreeConsultActivity free;

    /**
     * Accepts the text either among the screen's visible labels or as the latest toast, so one
     * helper covers results shown either way.
     */
    private void waitText(final Activity screen, final String text) {
        waitUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen).contains(text) || text.equals(toast());
            }
        });
    }

    /**
     * Taps the first child of the title bar's left frame; unlike navRight it does not idle the
     * looper, so a later wait does that.
     */
    private void back(Activity screen) {
        ((NavView) screen.findViewById(R.id.nav_view)).getLeftFrame().getChildAt(0).performClick();
    }

    /**
     * AdapterView.performItemClick calls the item click listener with a null row view and the
     * position as id, so no rendered row is needed.
     */
    private void tapRow(Activity screen, int listId, int position) {
        ((AdapterView<?>) screen.findViewById(listId)).performItemClick(null, position, position);
    }

    /** Logs in (unless null), starts the app with the permissions granted and opens the Me tab, which syncs the member table. */
    private HomeActivity me(String mobile) {
        // A null mobile skips login, so a test can restart Home for the user already stored.
        if (mobile != null) {
            login(mobile, "pass123");
        }
        SharePrefUtil.writeGuide(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        HomeActivity home = start(HomeActivity.class);
        waitSplash(home);
        click(home, R.id.me);
        // Reads the member table directly and polls until it holds at least one row; the handle is
        // closed after the wait.
        final SQLiteDatabase db = new DbHelper(home, 1).getReadableDatabase();
        waitUntil("member table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DatabaseUtils.queryNumEntries(db, DbHelper.MEMBER_TABLE) > 0;
            }
        });
        db.close();
        return home;
    }

    /** Writes JPEGs into the Pictures folder and picks them in the picker stand-in that `from` has just started. */
    private void pick(Activity from, int photos) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Each photo file holds the bytes of the backend's sample report image, so the picker
        // lists real JPEGs.
        for (int i = 0; i < photos; i++) {
            FileOutputStream out = new FileOutputStream(new File(dir, "report" + i + ".jpg"));
            out.write(backend.image("/Uploads/report/9001.jpg"));
            out.close();
        }
        PhotoPickerActivity picker = next(from, PhotoPickerActivity.class);
        // Rows are tapped from position 1: with photos 2, positions 1 and 2 are tapped and
        // position 0 never is.
        for (int i = 1; i <= photos; i++) {
            tapRow(picker, android.R.id.list, i);
        }
        click(picker, android.R.id.button1);
        returnResult(picker, from);
    }

    /** Me tab → report reading → free consultation: asks a question; returns its id. */
    private String askFromHome(HomeActivity home, String question, int photos) throws Exception {
        // Both clicks stay within Home: first the report reading entry of the Me tab, then its
        // free consultation button.
        click(home, R.id.me_read_report);
        click(home, R.id.free_consult);
        return ask(home, question, photos);
    }

    /** Asks a question, with photos, on the free consultation screen that `from` has just started; returns its id. */
    private String ask(Activity from, String question, int photos) throws Exception {
        free = next(from, FreeConsultActivity.class);
        type(free, R.id.question_edit, question);
        if (photos > 0) {
            free.addPicture(null);
            pick(free, photos);
            // The counter shows the picked photos out of 9, for example (2/9) after two.
            assertTrue(texts(free).contains("(" + photos + "/9)"));
        }
        free.submitClick(null);
        waitFinished(free);
        assertEquals("提交问题成功", toast());
        // Reads the id of the first question the backend lists for the stored user; in
        // myConsultationsAndUnreadCount the first call runs while the user has only that one
        // question.
        return backend.questions(SharePrefUtil.readUserID()).getJSONObject(0).getString("id");
    }

    /** Asks from Home, has the doctor answer, and opens my consultations once the answer shows (待点评). */
    private UserConsultActivity answered(HomeActivity home, String question, int photos, String answer) throws Exception {
        // The answer is added on the backend after the question is stored, so the list opened next
        // has to reach the answered state 待点评.
        backend.answerQuestion(askFromHome(home, question, photos), answer);
        UserConsultActivity list = consultations(home);
        waitText(list, "待点评");
        return list;
    }

    private UserConsultActivity consultations(HomeActivity home) {
        click(home, R.id.me_consult);
        return next(home, UserConsultActivity.class);
    }

    @Test
    public void submitReportForReading() {
        me("13900000018");
        String mid = SharePrefUtil.readUserID();
        // Seeds a report at the named hospital and returns its id, used later to check the backend
        // after submission.
        String rep = backend.addReport(mid, "市人民医院", 2);
        MemberAllReportActivity records = start(MemberAllReportActivity.class, new Intent().putExtra("memberId", mid));
        waitText(records, "未解读");
        tapRow(records, R.id.member_report, 1);
        ReportDetailActivity detail = next(records, ReportDetailActivity.class);
        waitText(detail, "提交解读");
        // Submitting runs through the service type screen, the free reading screen and the
        // unread-report chooser, whose choice is returned to the reading screen.
        detail.buttonClick(null);
        ServerTypeActivity type = next(detail, ServerTypeActivity.class);
        type.freeCharge(null);
        ReportReadActivity read = next(type, ReportReadActivity.class);
        waitText(read, "体检报告");
        read.reportClick(null);
        MemberUnreadActivity unread = next(read, MemberUnreadActivity.class);
        assertTrue(texts(unread).contains("市人民医院"));
        tapRow(unread, R.id.unread_report, 0);
        // Results go back from the innermost screen outward, so the detail screen only updates its
        // text after all three returns.
        returnResult(unread, read);
        navRight(read);
        waitFinished(read);
        assertEquals("提交报告成功", toast());
        returnResult(read, type);
        returnResult(type, detail);
        waitText(detail, "报告正在解读");
        // Once submitted, the backend marks the report with if_readed "1".
        assertEquals("1", backend.report(rep).getString("if_readed"));
        back(detail);
        returnResult(detail, records);
        waitText(records, "解读中");
    }

    @Test
    public void readingForANewMemberAndNewReport() throws Exception {
        HomeActivity home = me("13900000118");
        click(home, R.id.me_read_report);
        click(home, R.id.free_read_liner);
        ReportReadActivity read = next(home, ReportReadActivity.class);
        read.reportClick(null);
        // With nothing chosen, asking for a report first requests a member, and the right button
        // requests a report.
        assertEquals("请选择会员", toast());
        navRight(read);
        assertEquals("请选择报告", toast());
        read.userClick(null);
        // The member chooser is a dialog; its add button starts the add-member screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_member).performClick();
        AddMemberActivity add = next(read, AddMemberActivity.class);
        // Birthday and relation are written straight into their TextViews without opening any
        // picker.
        type(add, R.id.member_name, "李芳");
        ((TextView) add.findViewById(R.id.member_birthday)).setText("1960-3-8");
        ((TextView) add.findViewById(R.id.member_relation)).setText("母亲");
        type(add, R.id.member_mobile, "13700000001");
        type(add, R.id.member_card, "110101196003080021");
        add.saveClick(null);
        waitFinished(add);
        returnResult(add, read);
        read.reportClick(null);
        MemberUnreadActivity unread = next(read, MemberUnreadActivity.class);
        // The new member has no reports yet, so the chooser shows its empty text below her title.
        assertTrue(texts(unread).contains("李芳的未解读报告\n暂无未解读的报告"));
        // her first report, added from the choice of reports
        unread.addReport(null);
        UploadActivity upload = next(unread, UploadActivity.class);
        upload.handUpload(null);
        pick(upload, 1);
        PictureUpActivity pictures = next(upload, PictureUpActivity.class);
        pictures.nextStep(null);
        InfoEditActivity info = next(pictures, InfoEditActivity.class);
        type(info, R.id.hospital_name, "县人民医院");
        ((TextView) info.findViewById(R.id.time)).setText("2024-5-6");
        info.save(null);
        waitFinished(info);
        // Four results travel back in order, from the info screen to the reading screen, which
        // then holds both the new member and the new report.
        returnResult(info, pictures);
        returnResult(pictures, upload);
        returnResult(upload, unread);
        returnResult(unread, read);
        assertTrue(texts(read).contains("李芳\n"));
        assertTrue(texts(read).contains("李芳体检报告2024-5-6"));
        // The first right-button tap submits and starts the report detail screen; the second,
        // after submission, only shows the waiting message.
        navRight(read);
        waitText(read, "提交报告成功");
        next(read, ReportDetailActivity.class);
        JSONObject rep = backend.reports(SharePrefUtil.readUserID()).getJSONObject(0);
        // Hospital and reading flag are joined into one string so one assertion checks both.
        assertEquals("县人民医院 1", rep.getString("tj_hospital") + " " + rep.getString("if_readed"));
        // The report must belong to the member just added, the first member the backend lists for
        // the user.
        assertEquals(backend.members(SharePrefUtil.readUserID()).getJSONObject(0).getString("id"), rep.getString("member_id"));
        navRight(read);
        waitText(read, "您的报告正在解读中，请耐心等待……");
    }

    @Test
    public void readTheDoctorsReading() {
        me("13900000019");
        String mid = SharePrefUtil.readUserID();
        String rep = backend.addReport(mid, "市人民医院", 1);
        // In these tests the last argument of readReport selects the abnormal system that the
        // second tab shows: 3 gives the endocrine system, 4 breathing and 1 circulation.
        backend.readReport(rep, "88", "血糖偏高，请复查。", 3);
        ReportDetailActivity detail = start(ReportDetailActivity.class, new Intent().putExtra("memberId", mid).putExtra("reportId", rep));
        waitText(detail, "报告已解读!点击查看");
        detail.buttonClick(null);
        AlreadyReadActivity read = next(detail, AlreadyReadActivity.class);
        waitText(read, "88");
        waitSpinners(); // the doctor's data come in a second reply
        // Each part of the reading is reached by clicking its button and checked through the
        // visible texts.
        assertTrue(texts(read).contains("体质指数\n22.1"));
        tapRow(read, R.id.listview, 1);
        assertTrue(texts(read).contains("\n血常规各项指标在参考范围内。\n"));
        assertTrue(texts(read).contains("血红蛋白\n132g/L"));
        click(read, R.id.second_button);
        assertTrue(texts(read).contains("内分泌系统有异常"));
        assertTrue(texts(read).contains("呼吸系统正常"));
        click(read, R.id.endocrine_system);
        assertTrue(texts(read).contains("内分泌系统异常项目1项"));
        assertTrue(texts(read).contains("空腹血糖 结果: 参考值: 3.9-6.1 实际值: 6.8"));
        click(read, R.id.thirld_button);
        assertTrue(texts(read).contains("王明华"));
        assertTrue(texts(read).contains("血糖偏高，请复查。"));
        click(read, R.id.consult_button);
        // The consult button must start the free consultation screen.
        next(read, FreeConsultActivity.class);
        // the sample report of the health records
        detail = start(ReportDetailActivity.class, new Intent().putExtra("memberId", mid).putExtra("reportId", "9000")
                .putExtra("medicalHospitalName", "示例医院").putExtra("reportUserBirth", "1970-01-01").putExtra("reportUserSex", "2"));
        // The sample report opened through the extras above must already have a reading, with
        // score 85 and a fatty-liver finding in the digestive system.
        waitText(detail, "报告已解读!点击查看");
        detail.buttonClick(null);
        read = next(detail, AlreadyReadActivity.class);
        waitText(read, "85");
        waitSpinners();
        click(read, R.id.second_button);
        assertTrue(texts(read).contains("消化系统有异常"));
        click(read, R.id.thirld_button);
        assertTrue(texts(read).contains("轻度脂肪肝"));
    }

    @Test // the breathing system marks its own label; the circulation system opens its items
    public void breathingAndCirculationSystems() {
        me("13900000030");
        String mid = SharePrefUtil.readUserID();
        // systems and buttons run in parallel: entry i is checked after a reading whose
        // abnormal-system argument is {4, 1}[i].
        String[] systems = {"呼吸", "循环"};
        int[] buttons = {R.id.breathing_system, R.id.cycle_system};
        for (int i = 0; i < 2; i++) {
            String rep = backend.addReport(mid, "市人民医院", 1);
            backend.readReport(rep, "90", "请复查。", new int[] {4, 1}[i]);
            ReportDetailActivity detail = start(ReportDetailActivity.class, new Intent().putExtra("memberId", mid).putExtra("reportId", rep));
            waitText(detail, "报告已解读!点击查看");
            detail.buttonClick(null);
            AlreadyReadActivity read = next(detail, AlreadyReadActivity.class);
            waitText(read, "90");
            waitSpinners();
            click(read, R.id.second_button);
            assertTrue(texts(read).contains(systems[i] + "系统有异常"));
            // The nervous system must still show as normal in both runs.
            assertTrue(texts(read).contains("神经系统正常"));
            click(read, buttons[i]);
            assertTrue(texts(read).contains(systems[i] + "系统异常项目1项"));
        }
    }

    @Test
    public void askFreeConsultationWithPhotos() throws Exception {
        UserConsultActivity list = consultations(me("13900000020"));
        waitText(list, "您还没有咨询记录");
        list.nowConsult(null);
        // An empty question is refused with a toast; that unfinished screen is left behind and a
        // fresh one is started for the real question.
        next(list, FreeConsultActivity.class).submitClick(null);
        assertEquals("咨询问题不能为空", toast());
        list.nowConsult(null);
        ask(list, "血糖6.8要吃药吗？", 2);
        assertEquals(1, backend.questions(SharePrefUtil.readUserID()).size());
        JSONObject q = backend.questions(SharePrefUtil.readUserID()).getJSONObject(0);
        // imgs holds the uploaded paths separated by |, so two photos give two parts, and the
        // second path must resolve to image bytes on the backend.
        String[] imgs = q.getString("imgs").split("\\|");
        assertEquals("血糖6.8要吃药吗？ 2", q.getString("question_cont") + " " + imgs.length);
        assertTrue(backend.image(imgs[1]).length > 0);
        // ask() left the finished screen in free; returning its result to the list makes the new
        // question show as waiting for a reply.
        returnResult(free, list);
        waitText(list, "血糖6.8要吃药吗？");
        assertTrue(texts(list).contains("等待回复"));
    }

    @Test
    public void myConsultationsAndUnreadCount() throws Exception {
        HomeActivity home = me("13900000021");
        String first = askFromHome(home, "尿酸480要紧吗？", 0);
        askFromHome(home, "骨密度偏低怎么补？", 0);
        backend.answerQuestion(first, "多饮水。");
        // Home is restarted without a new login, after the answer exists, so the Me tab counts one
        // answered question as (1).
        home = me(null);
        waitText(home, "我的咨询\n(1)");
        UserConsultActivity list = consultations(home);
        waitText(list, "尿酸480要紧吗？\n待点评");
        assertTrue(texts(list).contains("骨密度偏低怎么补？\n等待回复"));
        // The unread count is also kept in shared preferences, as the string "1".
        assertEquals("1", SharePrefUtil.readUnReadConsult());
    }

    @Test
    public void consultationThreadAndFollowUp() throws Exception {
        HomeActivity home = me("13900000022");
        UserConsultActivity list = answered(home, "肺纹理增多怎么办？", 2, "建议戒烟。");
        tapRow(list, R.id.picture_text_listview, 0);
        ConsultDetailActivity thread = next(list, ConsultDetailActivity.class);
        waitText(thread, "建议戒烟。");
        assertTrue(texts(thread).contains("肺纹理增多怎么办？"));
        assertTrue(texts(thread).contains("待点评"));
        // After one answer, the thread's scroll area holds two children.
        assertEquals(2, ((LinearLayout) thread.findViewById(R.id.scroll_liner)).getChildCount());
        thread.sendMessage(null);
        assertEquals("消息内容不能为空", toast());
        type(thread, R.id.message_edit, "需要拍CT吗？");
        thread.sendMessage(null);
        waitText(thread, "消息发送成功");
        assertTrue(texts(thread).contains("需要拍CT吗？"));
        // The follow-up is stored as answer entry 1 with answer_type "2", after the doctor's
        // answer at index 0.
        JSONObject reask = backend.questions(SharePrefUtil.readUserID()).getJSONObject(0).getJSONArray("answer").getJSONObject(1);
        assertEquals("2 需要拍CT吗？", reask.getString("answer_type") + " " + reask.getString("answer_cont"));
    }

    @Test
    public void rateAnAnswer() throws Exception {
        HomeActivity home = me("13900000023");
        UserConsultActivity list = answered(home, "脂肪肝需要复查吗？", 0, "半年后复查。");
        ListView rows = (ListView) list.findViewById(R.id.picture_text_listview);
        // The rating button sits inside the first list row, so it is found through the ListView's
        // child rather than the screen.
        rows.getChildAt(0).findViewById(R.id.consult_button).performClick();
        Dialog praise = ShadowDialog.getLatestDialog();
        // Choosing very_good_button is stored on the backend as comment_level "2".
        praise.findViewById(R.id.very_good_button).performClick();
        praise.findViewById(R.id.praise_button).performClick();
        waitText(list, "已点评");
        assertEquals("点评成功", toast());
        assertEquals("2", backend.questions(SharePrefUtil.readUserID()).getJSONObject(0).getString("comment_level"));
        // A second rating of the same question is refused with a toast.
        rows.getChildAt(0).findViewById(R.id.consult_button).performClick();
        assertEquals("您已经点评了此条咨询，不能重复点评", toast());
        // After going back, a newly opened consultations screen must still show the rating from
        // the backend.
        back(list);
        waitText(consultations(home), "已点评");
    }
}
