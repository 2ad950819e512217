/*
 * Drives the report screens end to end against the backend: uploading photographed reports,
 * linking reports held by an institution, submitting visit materials, browsing health records by
 * member, viewing photos full screen, and deleting. The helpers carry state between steps. home()
 * fills mid and mother, and pickPhotos fills upload; later steps such as upload.associatedReport
 * rely on them having run. Each screen change goes through next or returnResult. Every
 * asynchronous reply is waited for by polling for text, toasts or finished screens, and the main
 * looper is idled after taps so posted work runs.
 */
package cn.pelrezo.zomcomreport;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.activity.associated_report.MedicalInstitutionActivity;
import cn.pelrezo.zomcomreport.activity.associated_report.StartAssociatedActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.InfoEditActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MedicalRecordsActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MemberAllReportActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.PictureUpActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.ReportDetailActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.custom.OneWheelView;
import cn.pelrezo.zomcomreport.view.custom.ReportDetail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lling.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, reports: upload with photos, link from an institution, visit materials, health records, detail, delete. */
public class ReportsTest extends AppTest {
    /**
     * These are backend ids: mid is the account's, from login, and mother is the member added for
     * it. Tests read them after home() or their own login has set them.
     */
    private String mid, mother;
    /**
     * The upload screen opened by pickPhotos or by a test, kept so later steps can start the
     * member list or the link form from it.
     */
    private UploadActivity upload;

    /** Logged in (the account has a mother, 李芳) on Home past its splash, the members synced to the phone, the update offered. */
    private HomeActivity home() {
        mid = login("13900000005", "secret5");
        mother = backend.addMember(mid, "李芳", "母亲", "1960-5-1");
        SharePrefUtil.writeGuide(true);
        HomeActivity home = start(HomeActivity.class);
        // Opened once, outside the poll, so each check just counts rows in the member table.
        final SQLiteDatabase db = new DbHelper(home, 1).getReadableDatabase();
        waitUntil("members", new Callable<Boolean>() {
            public Boolean call() {
                // Two rows are expected before any member is added from the phone, as the four
                // counted after adding two members shows. The update dialog arrives on its own, so
                // both conditions are polled together.
                return DatabaseUtils.queryNumEntries(db, DbHelper.MEMBER_TABLE) == 2 && ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return home;
    }

    /** Small JPEGs in the phone's Pictures folder. */
    private static ArrayList<String> photos(int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            // Each photo gets a different colour by raising the red byte by 0x30 per index:
            // 0xff2080c0, then 0xff5080c0, then 0xff8080c0.
            bitmap.eraseColor(0xff2080c0 + i * 0x300000);
            // The names are fixed, so each call rewrites the same files.
            File file = new File(dir, "report" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Home's Upload tab → hand upload → 3 photos picked → the review screen. */
    private PictureUpActivity pickPhotos(HomeActivity home) throws Exception {
        photos(3);
        click(home, R.id.upload_report);
        upload = next(home, UploadActivity.class);
        // Granted before handUpload so its permission check finds both permissions already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        upload.handUpload(null);
        PhotoPickerActivity picker = next(upload, PhotoPickerActivity.class);
        for (int i = 1; i <= 3; i++) { // cell 0 is the camera
            tapItem((GridView) picker.findViewById(android.R.id.list), i);
        }
        // button1 confirms the three cells chosen. returnResult then hands the picker's result
        // back to the upload screen, which opens the review.
        click(picker, android.R.id.button1);
        returnResult(picker, upload);
        return next(upload, PictureUpActivity.class);
    }

    private MemberAllReportActivity records(HomeActivity home, String shows) {
        click(home, R.id.health_record);
        MemberAllReportActivity records = next(home, MemberAllReportActivity.class);
        // Waits for the given text because the records arrive asynchronously.
        waitShows(records, shows);
        return records;
    }

    private void tapItem(AdapterView<?> list, int position) {
        // A real row view is passed so listeners that read the clicked view get one. The idle then
        // runs whatever the click posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row of the list that shows text. */
    private void tapText(int list, Activity screen, String text) {
        AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (texts(view.getAdapter().getView(i, null, view)).contains(text)) {
                tapItem(view, i);
                return;
            }
        }
        // Reaching here means no row showed the text, so the test fails with that text named.
        throw new AssertionError("no row " + text);
    }

    private static View dialog() {
        // The latest dialog shown, such as a wheel, a date picker or a confirmation.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Turns the member wheel on screen to row and lets it come to rest. */
    private void wheel(int row) {
        // Idling first lets the dialog lay out, so the item height read below is not zero.
        shadowOf(Looper.getMainLooper()).idle();
        OneWheelView wheel = (OneWheelView) dialog().findViewById(R.id.wheel);
        // The offset is the row times the height of one wheel item: with 50-pixel items, row 1
        // scrolls to 50.
        wheel.scrollTo(0, row * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        long now = SystemClock.uptimeMillis();
        // A lifted finger makes the wheel settle on the row under it, and the 100 ms idle lets
        // that settling finish.
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void date(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so date(2024, 0, 15) sets 15 January 2024
        // before the positive button fires the listener.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the link form, picks 深圳市中医院体检中心 of 广东省/深圳市 from the hospitals. */
    private void pickHospital(StartAssociatedActivity link) {
        link.medicalHospitalClick(null);
        MedicalInstitutionActivity units = next(link, MedicalInstitutionActivity.class);
        // The province, then the city, then the hospital are tapped. Each tap idles the looper so
        // the next list is filled before it is searched.
        waitShows(units, "广东省");
        tapText(R.id.province_listview, units, "广东省");
        tapText(R.id.city_hospital, units, "深圳市");
        tapText(R.id.city_hospital, units, "深圳市中医院体检中心");
        returnResult(units, link);
    }

    /** On the link form, picks the chain institution 瑞和体检连锁. */
    private void pickChain(StartAssociatedActivity link) {
        link.medicalHospitalClick(null);
        MedicalInstitutionActivity units = next(link, MedicalInstitutionActivity.class);
        // Switches the unit screen to the list holding chain institutions before waiting for the
        // chain name.
        units.meidicalOnclick(null);
        waitShows(units, "瑞和体检连锁");
        tapText(R.id.institution_listview, units, "瑞和体检连锁");
        returnResult(units, link);
    }

    /** Fills the link form's date (2024-1-15), account and password and sends it. */
    private void submitLink(StartAssociatedActivity link) {
        link.medicalDateClick(null);
        date(2024, 0, 15);
        type(link, R.id.hospital_account, "A1001");
        type(link, R.id.hospital_password, "pw1001");
        // The title bar's right button sends the form, and the screen finishes once the link is
        // accepted.
        navRight(link);
        waitFinished(link);
    }

    /** Fills and saves the add-member dialog on screen (born 1990-1-2). */
    private void addMember(String name, boolean daughter) {
        View form = dialog();
        // An empty save is tried first to check the name rule before the form is filled.
        click(form, R.id.save_button);
        assertEquals("会员名称不能为空", toast());
        ((EditText) form.findViewById(R.id.member_name)).setText(name);
        click(form, R.id.choose_birthday);
        date(1990, 0, 2);
        click(form, R.id.relation_relative);
        // The relation list opens as its own dialog, so dialog() now finds it while form still
        // holds the member dialog. Row 5 gives 女儿 and row 4 gives 儿子, as the backend check later
        // reads them.
        tapItem(find(dialog(), ListView.class), daughter ? 5 : 4);
        click(form, daughter ? R.id.sex_woman_button : R.id.sex_man_button);
        ((EditText) form.findViewById(R.id.member_mobile)).setText("13700000001");
        ((EditText) form.findViewById(R.id.member_card)).setText("110101199001020021");
        click(form, R.id.save_button);
        waitToast("添加成员成功");
    }

    @Test
    public void uploadReportWithPhotos() throws Exception {
        HomeActivity home = home();
        PictureUpActivity review = pickPhotos(home);
        upload.memberList(null);
        // Picking 李芳 shows her as "母亲-李芳", relation then name.
        tapText(R.id.member_listview, upload, "李芳");
        assertTrue(texts(upload).contains("母亲-李芳"));
        assertTrue(texts(review).contains("(3/20)"));
        // Tapping the frame of the third photo removes it once its fade-out ends, taking the count
        // from 3 to 2 of at most 20.
        click(((GridView) review.findViewById(R.id.report_grid)).getChildAt(2), R.id.report_frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the fade-out
        assertTrue(texts(review).contains("(2/20)"));
        review.nextStep(null);
        InfoEditActivity info = next(review, InfoEditActivity.class);
        info.showName(null);
        // Wheel row 1 is 李芳, as the summary below shows; row 0 is the first member stored on the
        // phone.
        wheel(1);
        click(dialog(), R.id.sure);
        type(info, R.id.hospital_name, "市中心医院");
        info.save(null);
        assertEquals("体检时间不能为空", toast());
        info.showTime(null);
        // Month 2 is March, shown as 2024-3-5 without padding.
        date(2024, 2, 5);
        assertTrue(texts(info).contains("李芳\n报告类型\n体检报告\n体检时间\n2024-3-5"));
        backend.stop(); // no network: the upload fails and says so
        info.save(null);
        waitToast("请检查网络");
        backend.start();
        info.save(null);
        waitFinished(info);
        assertEquals("报告保存成功", toast());
        // Each returnResult hands a finished screen's result to its parent, all the way back to
        // Home, which then opens the health records.
        returnResult(info, review);
        returnResult(review, upload);
        returnResult(upload, home);
        MemberAllReportActivity records = next(home, MemberAllReportActivity.class);
        waitShows(records, "李芳的体检报告\n市中心医院\n未解读");
        assertTrue(texts(records).contains("母亲-李芳"));
        JSONObject rep = backend.reports(mid).getJSONObject(0);
        // member_id and hospital are joined so one assertion checks both: the mother's id followed
        // by 市中心医院.
        assertEquals(mother + "市中心医院", rep.getString("member_id") + rep.getString("tj_hospital"));
        JSONArray images = rep.getJSONArray("attachment");
        // Two images remain because one of the three was deleted on the review screen.
        assertEquals(2, images.size());
        // JPEG files start with the bytes FF D8, so byte 1 being 0xd8 shows that a JPEG was
        // stored.
        assertEquals((byte) 0xd8, backend.image(images.getJSONObject(1).getString("file_path"))[1]);
        assertFalse(backend.inClear("/Report/do_upload_report"));
    }

    /** Two deletes tapped within one fade remove the two images tapped. */
    @Test
    public void deleteTwoPhotosInOneFade() throws Exception {
        PictureUpActivity review = pickPhotos(home());
        GridView grid = (GridView) review.findViewById(R.id.report_grid);
        // Idling lays out the grid so its children exist to tap.
        shadowOf(Looper.getMainLooper()).idle();
        Object first = grid.getAdapter().getItem(0);
        grid.getChildAt(1).findViewById(R.id.report_frame).performClick();
        // The second tap comes while the first fade is still running. After both fades, only the
        // first photo, the one not tapped, may remain.
        grid.getChildAt(2).findViewById(R.id.report_frame).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(texts(review).contains("(1/20)"));
        assertEquals(first, grid.getAdapter().getItem(0));
    }

    /** Logged out, the member row asks for a login; after it the members fetched are listed. */
    @Test
    public void logInFromUploadListsTheMembers() {
        // The account and member are made on the backend alone, so the phone holds no login and no
        // members when Home starts.
        backend.addMember(backend.addAccount("13900000005", "secret5"), "李芳", "母亲", "1960-5-1");
        SharePrefUtil.writeGuide(true);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.upload_report);
        upload = next(home, UploadActivity.class);
        upload.memberList(null);
        LoginActivity login = next(upload, LoginActivity.class);
        passwordLogin(login, "13900000005", "secret5");
        waitFinished(login);
        returnResult(login, upload);
        // Waits for the member fetch that follows the login before the list is opened.
        waitSpinners();
        upload.memberList(null);
        tapText(R.id.member_listview, upload, "李芳");
        assertTrue(texts(upload).contains("母亲-李芳"));
    }

    @Test
    public void addMemberFromReportAndLinkForms() throws Exception {
        HomeActivity home = home();
        PictureUpActivity review = pickPhotos(home);
        review.nextStep(null);
        InfoEditActivity info = next(review, InfoEditActivity.class);
        info.showName(null);
        // The member wheel's add button opens the add-member dialog that addMember fills.
        click(dialog(), R.id.add_member);
        addMember("王小妹", true);
        assertTrue(texts(info).contains("体检人\n王小妹"));
        // upload was set by pickPhotos earlier in this test.
        upload.associatedReport(null);
        StartAssociatedActivity link = next(upload, StartAssociatedActivity.class);
        link.memberNameClick(null);
        click(dialog(), R.id.add_member);
        addMember("王小弟", false);
        assertTrue(texts(link).contains("体检人\n王小弟"));
        String held = "";
        for (Object m : backend.members(mid)) {
            // Builds "name relationship sex," for each backend member, for example "王小妹女儿2," for a
            // daughter with sex 2.
            held += ((JSONObject) m).getString("name") + ((JSONObject) m).getString("relationship") + ((JSONObject) m).getString("sex") + ",";
        }
        // Three entries are expected: the mother and the two members just added.
        assertTrue(held, held.contains("王小妹女儿2,") && held.contains("王小弟儿子1,") && held.split(",").length == 3);
        // The phone counts four: the two rows home() waited for plus the two added.
        assertEquals(4, new DbHelper(link, 1).queryMemberTable(null, null).size());
    }

    @Test
    public void linkReportFromInstitution() {
        HomeActivity home = home();
        click(home, R.id.upload_report);
        upload = next(home, UploadActivity.class);
        upload.associatedReport(null);
        StartAssociatedActivity link = next(upload, StartAssociatedActivity.class);
        // Sending with no institution chosen is refused first.
        navRight(link);
        assertEquals("体检机构不能为空", toast());
        pickChain(link);
        assertTrue(texts(link).contains("瑞和体检连锁"));
        // The hospital picked after the chain replaces it, so the report goes out with a province
        // and a city.
        pickHospital(link);
        submitLink(link);
        assertEquals("关联账号成功", toast());
        returnResult(link, upload);
        returnResult(upload, home);
        waitShows(next(home, MemberAllReportActivity.class), "深圳市中医院体检中心\n关联中");
        JSONObject rep = backend.reports(mid).getJSONObject(0);
        // Expected values are if_readed -1, which the records show as 关联中, if_chain 0, the
        // hospital's province and city, then the account typed.
        assertEquals("-1|0|广东省|深圳市|A1001", rep.getString("if_readed") + "|" + rep.getString("if_chain") + "|"
                + rep.getString("tj_province") + "|" + rep.getString("tj_city") + "|" + rep.getString("gl_zh"));
    }

    /** The wheel opens on the first member, and a chain unit picked after a hospital is sent without its place. */
    @Test
    public void linkFormFollowsTheLatestChoices() {
        home();
        // Started directly. Its member wheel lists the phone's member table, as the check below
        // compares against that table.
        StartAssociatedActivity link = start(StartAssociatedActivity.class);
        link.memberNameClick(null);
        wheel(1);
        click(dialog(), R.id.sure);
        assertTrue(texts(link).contains("体检人\n李芳"));
        link.memberNameClick(null);
        // Reopened and confirmed without turning, the wheel gives its first row, the first member
        // on the phone, not the last pick.
        click(dialog(), R.id.sure);
        assertEquals(new DbHelper(link, 1).queryMemberTable(null, null).get(0).getName(), ((TextView) link.findViewById(R.id.member_name)).getText().toString());
        pickHospital(link);
        pickChain(link);
        submitLink(link);
        JSONObject rep = backend.reports(mid).getJSONObject(0);
        // After a hospital then a chain, if_chain is 1 and the province and city are empty.
        // member_id equals mid for the first member chosen.
        assertEquals(mid + "|1||", rep.getString("member_id") + "|" + rep.getString("if_chain") + "|" + rep.getString("tj_province") + "|" + rep.getString("tj_city"));
    }

    /** Nothing in the app starts this screen: it runs from its own start with the ExtraKeyStr extras. */
    @Test
    public void submitVisitMaterials() throws Exception {
        mid = login("13900000005", "secret5");
        // The screen reads each extra under exactly these keys. reportUserSex "2" is shown as 女.
        MedicalRecordsActivity visit = start(MedicalRecordsActivity.class, new Intent().putStringArrayListExtra("reportList", photos(2))
                .putExtra("medicalHospitalName", "市中心医院").putExtra("reortUserName", "王芳").putExtra("reportUserBirth", "1980-6-1")
                .putExtra("reportUserSex", "2").putExtra("reortTime", "2024-3-5").putExtra("reortUserID", mid));
        assertTrue(texts(visit).contains("市中心医院的体检报告\n姓名: 王芳\n性别: 女"));
        visit.submitReport(null);
        waitUntil("submitted", new Callable<Boolean>() {
            public Boolean call() {
                // The result dialog with a back button appears once the submission is answered.
                return dialog().findViewById(R.id.back) != null;
            }
        });
        click(dialog(), R.id.back);
        assertTrue(visit.isFinishing());
        // Going back finishes the screen with result code 1021 for its caller.
        assertEquals(1021, shadowOf(visit).getResultCode());
        JSONObject rep = backend.reports(mid).getJSONObject(0);
        // Expected values are the member id given, the hospital, if_readed 0, and the two photos
        // as attachments.
        assertEquals(mid + "|市中心医院|0|2", rep.getString("member_id") + "|" + rep.getString("tj_hospital") + "|"
                + rep.getString("if_readed") + "|" + rep.getJSONArray("attachment").size());
    }

    @Test
    public void browseHealthRecords() {
        HomeActivity home = home();
        String old = backend.addReport(mid, "市中心医院", 1);
        // Moves the first report 3 days earlier, so the list puts 省人民医院 above it with a date 3
        // days later.
        backend.backdate(old, 3);
        backend.addReport(mid, "省人民医院", 1);
        backend.addReport(mother, "市妇幼保健院", 1);
        MemberAllReportActivity records = records(home, "省人民医院");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // upload_date is in seconds, and times 1000 gives milliseconds for SimpleDateFormat. If
        // the old report reads day D, 省人民医院 must read D plus three days.
        long uploaded = backend.report(old).getLongValue("upload_date") * 1000;
        assertTrue(texts(records), texts(records).contains(day.format(uploaded + 3 * 86400000L) + "\n13900000005的体检报告\n省人民医院\n未解读\n"
                + day.format(uploaded) + "\n13900000005的体检报告\n市中心医院\n"));
        // The mother's report stays out of the account holder's own list.
        assertFalse(texts(records).contains("市妇幼保健院"));
        records.memberList(null);
        tapText(R.id.member_listview, records, "李芳");
        // After switching to 李芳, the list shows the example report row and her report, while the
        // check below excludes the account's reports.
        assertTrue(texts(records).contains("母亲-李芳\n查看示例报告\n") && texts(records).contains("李芳的体检报告\n市妇幼保健院"));
        assertFalse(texts(records).contains("省人民医院"));
        click(records, R.id.example_liner);
        ReportDetailActivity sample = next(records, ReportDetailActivity.class);
        waitShows(sample, "示例医院的体检报告");
        assertTrue(texts(sample).contains("性别: 女") && texts(sample).contains("报告已解读!点击查看"));
    }

    /** A member tapped before the reports have come shows that member's reports when they come. */
    @Test
    public void switchMemberBeforeReportsArrive() {
        HomeActivity home = home();
        backend.addReport(mother, "市妇幼保健院", 1);
        MemberAllReportActivity records;
        // Inside the block, opening the list and tapping the member run while the backend is held,
        // so the member is switched before any reports are returned.
        synchronized (backend) { // holds the reports' reply back
            click(home, R.id.health_record);
            records = next(home, MemberAllReportActivity.class);
            records.memberList(null);
            tapText(R.id.member_listview, records, "李芳");
        }
        waitShows(records, "李芳的体检报告\n市妇幼保健院");
        assertTrue(texts(records).contains("母亲-李芳"));
    }

    @Test
    public void viewReportPhotosFullScreen() throws Exception {
        HomeActivity home = home();
        // Creates a report with two photos and keeps their ids and file paths to find the
        // downloaded copy.
        JSONArray images = backend.report(backend.addReport(mid, "市中心医院", 2)).getJSONArray("attachment");
        MemberAllReportActivity records = records(home, "市中心医院");
        tapText(R.id.member_report, records, "市中心医院");
        ReportDetailActivity detail = next(records, ReportDetailActivity.class);
        waitShows(detail, "市中心医院的体检报告");
        // "x2" is the photo count.
        assertTrue(texts(detail).contains("x2\n提交解读"));
        // Tapping the second photo opens a full-screen dialog that loads it.
        tapItem((GridView) detail.findViewById(R.id.report_grid), 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil("photo full screen", new Callable<Boolean>() {
            public Boolean call() {
                ReportDetail page = find(dialog(), ReportDetail.class);
                return page.isImageLoaded() && page.getReportImage().getDrawable() != null;
            }
        });
        // The downloaded photo is stored under the app's report folder as the attachment id plus
        // ".jpg", and it must match the backend's bytes.
        File local = new File(LocalPathStr.getSDPath(detail, "/report") + "/" + images.getJSONObject(1).getString("id") + ".jpg");
        assertArrayEquals(backend.image(images.getJSONObject(1).getString("file_path")), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void deleteReport() throws Exception {
        HomeActivity home = home();
        String first = backend.addReport(mid, "市中心医院", 1);
        String second = backend.addReport(mid, "省人民医院", 1);
        final MemberAllReportActivity records = records(home, "省人民医院");
        tapText(R.id.member_report, records, "市中心医院");
        ReportDetailActivity detail = next(records, ReportDetailActivity.class);
        waitShows(detail, "提交解读");
        navRight(detail);
        assertTrue(texts(dialog()).contains("确定删除报告?"));
        // Confirming deletes the report. The detail finishes, and its returned result makes the
        // records reload.
        click(dialog(), R.id.sure_button);
        waitFinished(detail);
        assertEquals("删除报告成功", toast());
        returnResult(detail, records);
        waitUntil("records reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return !texts(records).contains("市中心医院");
            }
        });
        assertTrue(texts(records).contains("省人民医院"));
        assertNull(backend.report(first));
        // meanwhile the other report went to a doctor from another phone: being read, it stays
        tapText(R.id.member_report, records, "省人民医院");
        detail = next(records, ReportDetailActivity.class);
        waitShows(detail, "提交解读");
        // Calls the backend's submit endpoint directly with the app's stored token and timestamp,
        // acting as the other phone. This puts the report into reading, with if_readed "1".
        new URL("http://api.example/Report/do_submit_my_report?appid=YOUR_APP_ID&rep_id=" + second + "&token="
                + SharePrefUtil.readToken() + "&timestamp=" + SharePrefUtil.readTimesTamp()).openStream().close();
        navRight(detail);
        click(dialog(), R.id.sure_button);
        // A report being read cannot be deleted: the refusal toast shows and the detail stays
        // open.
        waitToast("对不起，系统正在解读您的报告中，暂时不能删除！");
        assertFalse(detail.isFinishing());
        assertEquals("1", backend.report(second).getString("if_readed"));
    }

    /**
     * Depth-first search that returns root itself if it has the type. Otherwise it returns the
     * first match among the children in order, or null when the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        for (int i = 0; !type.isInstance(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(root) ? type.cast(root) : null;
    }
}
