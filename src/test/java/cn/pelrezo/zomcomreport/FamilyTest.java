/*
 * Tests of the family-member flows: each test seeds an account and members through backend, drives
 * the app's screens with AppTest's helpers, then checks both what the screens list and what
 * backend holds. The first test logs in from the Me tab and follows the synced members into the
 * local database and three other member lists. The second adds, edits and deletes one member,
 * handing each finished screen's result back to the family list with returnResult before reading
 * it. The third checks the add form's refusals and a save after the tokens have expired. family(),
 * fill(), openMember() and names() are the shared steps.
 */
package cn.pelrezo.zomcomreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import cn.pelrezo.zomcomreport.activity.consult.ReportReadActivity;
import cn.pelrezo.zomcomreport.activity.family_member.AddMemberActivity;
import cn.pelrezo.zomcomreport.activity.family_member.EditMemberActivity;
import cn.pelrezo.zomcomreport.activity.family_member.FamilyMemberActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.MemberAllReportActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberModelData;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members: the sync after login, and list, add, edit, delete from the Me tab. */
public class FamilyTest extends AppTest {
    /**
     * Account credentials shared by every test; backend.addAccount and login() both take them.
     */
    private static final String MOBILE = "13912345678", PASSWORD = "secret1";

    @Test
    public void loginFromMeTabSyncsMembersToWhereMembersAreListed() {
        String mid = backend.addAccount(MOBILE, PASSWORD);
        backend.addMember(mid, "王建国", "父亲", "1960-5-1");
        // Written before HomeActivity is built, so the value is already stored when the screen
        // starts; family() does the same.
        SharePrefUtil.writeGuide(true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        waitSplash(home);
        click(home, R.id.me);
        click(home, R.id.me_user_liner);
        final LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.telephone_edit, MOBILE);
        type(login, R.id.password_edit, PASSWORD);
        // Handlers are called directly with a null View, so they must not read their argument.
        login.login(null);
        // The login request answers asynchronously, so the test polls until the login screen
        // finishes instead of asserting at once.
        waitUntil("login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Pausing and resuming the home screen runs its resume path again, now with a logged-in
        // user; the wait below relies on that to fill the member table.
        controller.pause().resume();
        waitUntil("member sync", new Callable<Boolean>() {
            public Boolean call() {
                // Two rows are expected: the account holder's own row (checked by id next) plus
                // the one seeded member.
                return new DbHelper(home, 1).queryMemberTable(null, null).size() == 2;
            }
        });
        List<MemberModelData> rows = new DbHelper(home, 1).queryMemberTable(null, null);
        assertEquals(mid, rows.get(0).getId());
        // The birthday seeded as 1960-5-1 comes back zero-padded as 1960-05-01, so the sync
        // normalises the date.
        assertEquals("王建国|父亲|1960-05-01", rows.get(1).getName() + "|" + rows.get(1).getRelationship() + "|" + rows.get(1).getBirthday());
        // In these three lists the account holder is listed under the mobile number, ahead of the
        // member; names() ends each entry with a newline.
        String both = MOBILE + "\n王建国\n";

        click(home, R.id.upload_report);
        assertEquals(both, names((ListView) next(home, UploadActivity.class).findViewById(R.id.member_listview)));
        click(home, R.id.home);
        click(home, R.id.health_record);
        assertEquals(both, names((ListView) next(home, MemberAllReportActivity.class).findViewById(R.id.member_listview)));
        click(home, R.id.me);
        click(home, R.id.me_read_report);
        click(home, R.id.free_read_liner);
        // userClick opens a dialog rather than a screen, so its list is read from the latest
        // dialog.
        next(home, ReportReadActivity.class).userClick(null);
        assertEquals(both, names((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.unread_listview)));
    }

    @Test
    public void listAddEditAndDeleteMembers() {
        String mid = backend.addAccount(MOBILE, PASSWORD);
        backend.addMember(mid, "王建国", "父亲", "1960-5-1");
        // Unlike the first test, family() logs in through AppTest before the home screen starts.
        final FamilyMemberActivity family = family();
        assertTrue(texts(family).contains("王建国\n父亲\n"));
        ListView list = (ListView) family.findViewById(R.id.member_listview);

        // The nav bar's right button opens the add form.
        navRight(family);
        final AddMemberActivity add = next(family, AddMemberActivity.class);
        // Relation position 3 is stored as 配偶, womanClick as sex 2, and the date picker's month 2
        // (zero-based) as 1962-03-08, as the assertion below shows.
        fill(add, "李秀英", 3, "13800001111", "110101196203080026");
        add.saveClick(null);
        waitFinished(add);
        // The form sets this result code before finishing; returnResult then delivers it to the
        // family screen, which reloads its list.
        assertEquals(1002, shadowOf(add).getResultCode());
        returnResult(add, family);
        // The family list holds only members, with no account-holder row, unlike the lists in the
        // first test.
        assertEquals("王建国\n李秀英\n", names(list));
        // The newly added member comes first in backend.members(mid); the seeded one follows it.
        JSONObject added = backend.members(mid).getJSONObject(0);
        assertEquals("李秀英|2|1962-03-08|配偶|13800001111|110101196203080026", added.getString("name") + "|" + added.getString("sex") + "|"
                + added.getString("birthday") + "|" + added.getString("relationship") + "|" + added.getString("mobile") + "|" + added.getString("id_card"));

        // Row 1 is the member just added, because row 0 is the seeded one.
        EditMemberActivity edit = openMember(family, 1);
        type(edit, R.id.member_name, "李秀兰");
        edit.saveClick(null);
        waitFinished(edit);
        returnResult(edit, family);
        assertEquals("王建国\n李秀兰\n", names(list));
        assertEquals("李秀兰", backend.members(mid).getJSONObject(0).getString("name"));
        assertFalse(backend.inClear("/Member/add_family_member") || backend.inClear("/Member/edit_family_member"));

        edit = openMember(family, 1);
        navRight(edit);
        // The edit screen's right button asks for confirmation; the dialog's sure button performs
        // the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        waitFinished(edit);
        returnResult(edit, family);
        assertEquals("王建国\n", names(list));
        JSONArray left = backend.members(mid);
        // Only the added member was removed; the seeded one stays.
        assertEquals(1, left.size());
        assertEquals("王建国", left.getJSONObject(0).getString("name"));
    }

    @Test
    public void addMemberRefusesMissingFieldsAndRenewsAnExpiredToken() {
        String mid = backend.addAccount(MOBILE, PASSWORD);
        FamilyMemberActivity family = family();
        navRight(family);
        AddMemberActivity add = next(family, AddMemberActivity.class);
        // With every field empty, the name is the first thing checked.
        add.saveClick(null);
        assertEquals("请输入成员姓名", toast());
        // An empty card number is refused after the name passes, so the checks run name first and
        // card later.
        fill(add, "王小明", 4, "13800002222", "");
        add.saveClick(null);
        assertEquals("请输入成员证件号", toast());
        // Lets time pass so that a request, had one been sent, would already have reached backend
        // before the count of zero is checked.
        settle(300);
        assertEquals(0, backend.members(mid).size());

        type(add, R.id.member_card, "110101201001010011");
        // The save must still succeed with expired tokens, so the app fetches a new token and
        // repeats the request.
        backend.expireTokens();
        add.saveClick(null);
        waitFinished(add);
        assertEquals("添加成员成功", toast());
        assertEquals("王小明", backend.members(mid).getJSONObject(0).getString("name"));
        assertFalse(backend.inClear("/Index/getToken"));
    }

    /** Logged in, the Me tab's family entry. */
    private FamilyMemberActivity family() {
        // Login is stored before the home screen starts, so it opens logged in.
        login(MOBILE, PASSWORD);
        SharePrefUtil.writeGuide(true);
        final HomeActivity home = start(HomeActivity.class);
        waitSplash(home);
        click(home, R.id.me);
        waitSpinners(); // the start's member syncs have answered before members are added or deleted
        click(home, R.id.me_family_member);
        // The click may start the family screen only after a later step, so the test waits until
        // an activity has been started.
        waitUntil("family members", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        return next(home, FamilyMemberActivity.class);
    }

    /** Fills the member form: name, woman, birthday 1962-3-8, relationship number relation of the list. */
    private void fill(AddMemberActivity form, String name, int relation, String mobile, String card) {
        type(form, R.id.member_name, name);
        // Choosing woman here is why backend records sex 2 in the add test.
        form.womanClick(null);
        form.birthClick(null);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March: 1962, 2, 8 becomes 1962-03-08.
        date.updateDate(1962, 2, 8);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the positive button posted, so the date is set before the relation dialog
        // opens and becomes the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        form.relationClick(null);
        // The relation dialog's content view is its ListView; the item position is passed both as
        // position and id.
        ListView relations = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        relations.performItemClick(null, relation, relation);
        type(form, R.id.member_mobile, mobile);
        type(form, R.id.member_card, card);
    }

    private EditMemberActivity openMember(FamilyMemberActivity family, int row) {
        ListView list = (ListView) family.findViewById(R.id.member_listview);
        // Builds the row's view from the adapter and clicks its family_member child, the view
        // whose click opens the edit screen for that member.
        list.getAdapter().getView(row, null, list).findViewById(R.id.family_member).performClick();
        return next(family, EditMemberActivity.class);
    }

    /**
     * Joins each member's name with a trailing newline, so an empty adapter gives an empty string
     * and two members give name1, newline, name2, newline.
     */
    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((MemberModelData) list.getAdapter().getItem(i)).getName()).append('\n');
        }
        return out.toString();
    }
}
