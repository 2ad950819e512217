/*
 * Drives the account screens end to end under Robolectric against the backend object that AppTest
 * starts. Tests seed accounts on that backend and walk from Home's Me tab, or from a screen
 * started directly, through login, registration, password reset, profile, binding, feedback and
 * about screens. They then check both what the UI shows and what the backend stored. Screens are
 * chained with next(), which builds the activity the previous one last started, and
 * returnResult(), which hands a finished child's result back. The field home is set only by
 * meTab(), so me() and backHome() must run after it in the same test.
 */
package cn.pelrezo.zomcomreport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.pelrezo.zomcomreport.activity.family_member.FamilyMemberActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.login.CodeLoginActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.login.RegisterActivity;
import cn.pelrezo.zomcomreport.activity.login.ResetPasswordActivity;
import cn.pelrezo.zomcomreport.activity.login.ResetSuccessActivity;
import cn.pelrezo.zomcomreport.activity.user_center.AboutUsActivity;
import cn.pelrezo.zomcomreport.activity.user_center.AccountBlindActivity;
import cn.pelrezo.zomcomreport.activity.user_center.FeedBackActivity;
import cn.pelrezo.zomcomreport.activity.user_center.ModifyMeActivity;
import cn.pelrezo.zomcomreport.activity.user_center.ModifyNameActivity;
import cn.pelrezo.zomcomreport.activity.user_center.SettingActivity;
import cn.pelrezo.zomcomreport.activity.user_center.ValidationActivity;
import cn.pelrezo.zomcomreport.model.common_class.ErrorMap;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.model.sqlite.DbHelper;
import cn.pelrezo.zomcomreport.view.fragment.MeFragment;

import com.alibaba.fastjson.JSONObject;
import com.lling.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: log in, register, SMS login, reset password, log out, profile, binding, feedback, about us. */
public class AccountTest extends AppTest {
    /**
     * MOBILE has eleven digits; bindAnotherMobile expects the binding screen to show it masked as
     * 138****5678, keeping the first three and last four digits.
     */
    private static final String MOBILE = "13812345678", PASSWORD = "pass123";
    /**
     * Assigned only in meTab(); me() and backHome() dereference it, so calling them before meTab()
     * throws NullPointerException.
     */
    private ActivityController<HomeActivity> home;

    /** Starts the app past its splash and opens the Me tab; returns the tab's view. */
    private View meTab() {
        // Written before the activity is built, so Home finds the guide flag already stored when
        // it starts.
        SharePrefUtil.writeGuide(true);
        // setup() runs Home through create, start and resume, so its views exist before the splash
        // wait begins.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        final View splash = home.get().findViewById(R.id.start_image);
        // The splash is hidden later and not on this thread, so the wait keeps idling the main
        // looper until its visibility becomes GONE.
        waitUntil("splash", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getVisibility() == View.GONE;
            }
        });
        // The Me fragment is looked up only after the tab click, because me() fails when the
        // fragment manager holds no MeFragment.
        click(home.get(), R.id.me);
        return me();
    }

    private View me() {
        // Scans every fragment held by Home's support fragment manager and returns the view of the
        // first MeFragment; if none has been added, the test fails with an AssertionError.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** The other screens are done: home resumes and its Me tab shows the current user. */
    private String backHome() {
        // Pausing and then resuming Home mimics coming back from another screen, so whatever Home
        // does on resume runs before the Me tab's visible texts are collected.
        home.pause().resume();
        return texts(me());
    }

    private LoginActivity loginScreen() {
        // On a logged-out Me tab the user row starts the login screen, which next() then builds
        // from the intent Home started.
        click(meTab(), R.id.me_user_liner);
        return next(home.get(), LoginActivity.class);
    }

    /** Taps the code button and waits for the SMS code; returns the code the backend sent. */
    private String smsCode(Activity screen, String mobile) {
        final View button = screen.findViewById(R.id.code_button);
        button.performClick();
        waitUntil("SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button becoming unclickable is taken as the sign that the app has sent the
                // code request, so the backend is only asked for the code after that.
                return !button.isClickable();
            }
        });
        // The code is read from the backend, keyed by mobile, so a test can type it or a
        // deliberately wrong variant of it.
        return backend.lastCode(mobile);
    }

    /** Waits until the phone's member table holds the user as its first row. */
    private void waitMemberTable(final String mid) {
        // A version-1 DbHelper on the application context; the query is rerun on every poll
        // because the member table is filled asynchronously after login.
        final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication(), 1);
        waitUntil("member table", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires exactly one row, so a duplicate insert or a member left from another
                // user keeps the wait going until it times out.
                return db.queryMemberTable(null, null).size() == 1 && mid.equals(db.queryMemberTable(null, null).get(0).getId());
            }
        });
    }

    @Test
    public void logInWithPassword() {
        String mid = backend.addAccount(MOBILE, PASSWORD);
        // setPhoto gives the account a photo and returns its path; image() returns its bytes,
        // whose length is later matched by the file the app downloads.
        final byte[] photo = backend.image(backend.setPhoto(MOBILE));
        LoginActivity login = loginScreen();
        // While the login screen is open, the Me tab still shows the logged-out label.
        assertTrue(texts(me()).contains("点击登录"));
        // A wrong password must store no user id and must show the message that ErrorMap holds for
        // that backend error code.
        passwordLogin(login, MOBILE, "wrong99");
        waitToast(ErrorMap.errorMap.get("50010"));
        assertNull(SharePrefUtil.readUserID());
        passwordLogin(login, MOBILE, PASSWORD);
        waitFinished(login);
        assertEquals(mid, SharePrefUtil.readUserID());
        final File file = new File(LocalPathStr.getSDPath(login, LocalPathStr.USER_PHOTO_PATH));
        waitUntil("photo saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equal length, not mere existence, shows the whole photo was written; an empty or
                // partly written file keeps the wait going.
                return file.length() == photo.length;
            }
        });
        assertTrue(backHome().contains(MOBILE));
        // A successful login must also sync the member table with this user as its only row.
        waitMemberTable(mid);
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = loginScreen();
        // The screen's click handlers are called directly with a null view instead of tapping a
        // button.
        login.register(null);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.telephone_edit, MOBILE);
        String code = smsCode(register, MOBILE);
        // Appending a digit makes the code wrong: the app must show a toast and the backend must
        // hold no account for the mobile.
        type(register, R.id.code_edit, code + "0");
        type(register, R.id.password_edit, PASSWORD);
        register.register(null);
        assertEquals("验证码错误", toast());
        assertNull(backend.account(MOBILE));
        type(register, R.id.code_edit, code);
        register.register(null);
        waitFinished(register);
        // The backend keeps the password as typed, so it is compared with PASSWORD directly.
        assertEquals(PASSWORD, backend.account(MOBILE).getString("password"));
        // Handing the registration result back must fill the login screen's mobile field with the
        // registered number.
        returnResult(register, login);
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.telephone_edit)).getText().toString());
        type(login, R.id.password_edit, PASSWORD);
        login.login(null);
        waitFinished(login);
        assertTrue(backHome().contains(MOBILE));
        // Checked at the end, after every request of the flow has been sent: inClear must be false
        // for both the register and login endpoints.
        assertFalse(backend.inClear("/Member/member_register") || backend.inClear("/Member/dbg_login"));
    }

    @Test
    public void logInWithSmsCode() {
        String mid = backend.addAccount(MOBILE, PASSWORD);
        LoginActivity login = loginScreen();
        login.codeLogin(null);
        CodeLoginActivity codeLogin = next(login, CodeLoginActivity.class);
        type(codeLogin, R.id.telephone_edit, MOBILE);
        type(codeLogin, R.id.code_edit, smsCode(codeLogin, MOBILE));
        codeLogin.codeLogin(null);
        waitFinished(codeLogin);
        // Once the SMS login finishes and its result is returned, the password login screen must
        // finish too, so neither login screen stays open.
        returnResult(codeLogin, login);
        assertTrue(login.isFinishing());
        assertEquals(mid, SharePrefUtil.readUserID());
        assertTrue(backHome().contains(MOBILE));
    }

    @Test
    public void resetForgottenPassword() {
        backend.addAccount(MOBILE, PASSWORD);
        LoginActivity login = loginScreen();
        login.forgotPassword(null);
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        type(reset, R.id.telephone_edit, MOBILE);
        type(reset, R.id.code_edit, smsCode(reset, MOBILE));
        // The reset screen finishes once the code is accepted and starts the new-password screen,
        // which next() builds from its intent.
        reset.nextStep(null);
        waitFinished(reset);
        ResetSuccessActivity success = next(reset, ResetSuccessActivity.class);
        // The new password contains & and #, so the backend check shows these characters reach it
        // unchanged.
        type(success, R.id.new_password_edit, "new&pass#9");
        // The confirmation differs from the new password, so the app must refuse with the mismatch
        // toast.
        type(success, R.id.sure_password, "newpass8");
        success.nextStep(null);
        assertEquals("两次输入不一致", toast());
        type(success, R.id.sure_password, "new&pass#9");
        success.nextStep(null);
        waitFinished(success);
        assertEquals("重置密码成功", toast());
        assertEquals("new&pass#9", backend.account(MOBILE).getString("password"));
        // The original login screen, still open beneath the reset flow, logs in with the new
        // password.
        passwordLogin(login, MOBILE, "new&pass#9");
        waitFinished(login);
        assertTrue(backHome().contains(MOBILE));
        assertFalse(backend.inClear("/Member/reset_password"));
    }

    @Test
    public void logOut() {
        // login() uses its own login screen, so the Me tab opened next starts with the user
        // already stored.
        String mid = login(MOBILE, PASSWORD);
        assertTrue(texts(meTab()).contains(MOBILE));
        waitMemberTable(mid);
        waitSpinners(); // every sync the start sent has answered before the user logs out
        click(me(), R.id.me_setting);
        SettingActivity setting = next(home.get(), SettingActivity.class);
        // The log-out button must finish Settings and start the login screen; next() fails if any
        // other screen was started.
        click(setting, R.id.set_button);
        assertTrue(setting.isFinishing());
        next(setting, LoginActivity.class);
        assertNull(SharePrefUtil.readUserID());
        assertTrue(backHome().contains("点击登录"));
        // Logging out must also empty the phone's member table.
        assertEquals(0, new DbHelper(setting, 1).queryMemberTable(null, null).size());
    }

    @Test
    public void editProfile() throws Exception {
        String mid = login(MOBILE, PASSWORD);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A 64×48 JPEG is written to the public Pictures folder so the photo picker has one image
        // to list.
        assertTrue(pictures.isDirectory() || pictures.mkdirs());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "me.jpg"));
        // Permissions are granted before any screen starts, so the photo flow needs no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        meTab();
        waitMemberTable(mid);
        click(me(), R.id.me_family_member);
        FamilyMemberActivity family = next(home.get(), FamilyMemberActivity.class);
        click(family, R.id.myself);
        ModifyMeActivity modify = next(family, ModifyMeActivity.class);
        modify.modifyName(null);
        ModifyNameActivity name = next(modify, ModifyNameActivity.class);
        type(name, R.id.username_edit, "张三");
        name.save(null);
        returnResult(name, modify);
        modify.modifySex(null);
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sex list is chosen and confirmed with the positive button; the backend
        // later holds sex "2" and the screen shows 女.
        shadowOf(sex).clickOnItem(1);
        click(sex.getWindow().getDecorView(), android.R.id.button1);
        modify.modifyBirthday(null);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 4 is May: the screen shows 1990-5-20
        // without padding, while the backend stores 1990-05-20.
        date.updateDate(1990, 4, 20);
        click(date.getWindow().getDecorView(), android.R.id.button1);
        String shown = texts(modify);
        assertTrue(shown, shown.contains("张三") && shown.contains("1990-5-20") && shown.contains("女"));
        click(modify, R.id.user_photho);
        PhotoPickerActivity picker = next(modify, PhotoPickerActivity.class);
        ((GridView) picker.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        // The positive button confirms the image picked at grid position 1.
        click(picker, android.R.id.button1);
        returnResult(picker, modify);
        backend.expireTokens(); // the photo's multipart upload gets token_overdue, takes a new token and resends
        // The title bar's right button saves every change at once; the toast wait covers both the
        // upload and the update replies.
        navRight(modify);
        waitToast("修改个人信息成功");
        JSONObject account = backend.account(MOBILE);
        assertEquals("张三", account.getString("username"));
        assertEquals("2", account.getString("sex"));
        assertEquals("1990-05-20", account.getString("birthday"));
        assertNotNull(backend.image(account.getString("s_img")));
        // The new profile photo must also be written locally to the user photo path.
        assertTrue(new File(LocalPathStr.getSDPath(modify, LocalPathStr.USER_PHOTO_PATH)).length() > 0);
        assertTrue(backHome().contains("张三"));
    }

    @Test
    public void bindAnotherMobile() {
        String mid = login(MOBILE, PASSWORD);
        // other is the number the account moves to; the third number typed later checks which of
        // the two gets bound.
        String other = "13987654321";
        click(meTab(), R.id.me_account_blind);
        AccountBlindActivity blind = next(home.get(), AccountBlindActivity.class);
        assertTrue(texts(blind).contains("138****5678"));
        // The first code goes to the current mobile; the second, on the validation screen, goes to
        // the new one.
        type(blind, R.id.code_edit, smsCode(blind, MOBILE));
        blind.validation(null);
        ValidationActivity validation = next(blind, ValidationActivity.class);
        type(validation, R.id.telephone_edit, other);
        type(validation, R.id.code_edit, smsCode(validation, other));
        type(validation, R.id.telephone_edit, "13700000000"); // edited after the code came: the number the code went to is bound
        navRight(validation);
        waitFinished(validation);
        // Binding keeps the member id but moves it to the new mobile, so neither the old number
        // nor the edited one finds an account.
        assertEquals(mid, backend.account(other).getString("id"));
        assertNull(backend.account(MOBILE));
        assertNull(backend.account("13700000000"));
        assertTrue(backHome().contains(other));
    }

    @Test
    public void sendFeedback() {
        String mid = login(MOBILE, PASSWORD);
        click(meTab(), R.id.me_setting);
        SettingActivity setting = next(home.get(), SettingActivity.class);
        setting.feedBack(null);
        FeedBackActivity feedback = next(setting, FeedBackActivity.class);
        navRight(feedback);
        // Empty feedback is refused with a toast.
        assertEquals("意见不能为空", toast());
        type(feedback, R.id.content_edit, "希望增加夜间模式");
        navRight(feedback);
        // The spinner shown for the send request is captured now, because it must be dismissed
        // once the success toast appears.
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitToast("反馈意见成功");
        assertFalse("spinner left up", spinner.isShowing());
        assertEquals("希望增加夜间模式", backend.feedback(mid).getJSONObject(0).getString("content"));
    }

    @Test
    public void readAboutUs() {
        click(meTab(), R.id.me_setting);
        SettingActivity setting = next(home.get(), SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.set_button).getVisibility()); // logged out: no log-out button
        setting.aboutUs(null);
        String shown = texts(next(setting, AboutUsActivity.class));
        // The about screen's texts must appear as consecutive lines in exactly this order.
        assertTrue(shown, shown.contains("关于我们\n体检报告\n版本 1.0"));
    }

    @Test
    public void staleTokenIsRefreshed() {
        String mid = login(MOBILE, PASSWORD);
        String token = SharePrefUtil.readToken();
        // With tokens expired, the Me tab's requests still have to succeed: the consultation count
        // (0) and the member table must load, and a new token must be stored.
        backend.expireTokens();
        final View me = meTab();
        waitUntil("consultations loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(me).contains("(0)");
            }
        });
        waitMemberTable(mid);
        assertNotEquals(token, SharePrefUtil.readToken());
        // The token endpoint must report false from inClear.
        assertFalse(backend.inClear("/Index/getToken"));
    }
}
