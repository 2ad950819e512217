/*
 * Drives HomeActivity under Robolectric along the launcher path: the splash and guide, the bottom
 * tabs and their entry screens, the update dialog and its download, the offline fallback and its
 * refresh, background and rotation while loading, and the Me tab of a logged-in user. Each test
 * starts the activity and keeps it in home, which the shown, experts, title and doctorsOffline
 * helpers read, so home must be set before any of them runs. Data comes from the inherited backend
 * field; offline tests stop it before launch and start it again before pressing refresh.
 * Asynchronous results are awaited by polling Callables through waitUntil.
 */
package cn.pelrezo.zomcomreport;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.activity.doctor.DoctorDetailActivity;
import cn.pelrezo.zomcomreport.activity.doctor.DoctorListActivity;
import cn.pelrezo.zomcomreport.activity.family_member.FamilyMemberActivity;
import cn.pelrezo.zomcomreport.activity.home.HomeActivity;
import cn.pelrezo.zomcomreport.activity.consult.FreeConsultActivity;
import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.activity.upload_report.UploadActivity;
import cn.pelrezo.zomcomreport.activity.user_center.AccountBlindActivity;
import cn.pelrezo.zomcomreport.activity.user_center.SettingActivity;
import cn.pelrezo.zomcomreport.activity.user_center.UserConsultActivity;
import cn.pelrezo.zomcomreport.activity.webview.MedicalWebActivity;
import cn.pelrezo.zomcomreport.model.common_class.LocalPathStr;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NoNetworkView;
import cn.pelrezo.zomcomreport.view.fragment.FindFragment;
import cn.pelrezo.zomcomreport.view.fragment.HomeFragment;
import cn.pelrezo.zomcomreport.view.fragment.MeFragment;
import cn.pelrezo.zomcomreport.view.fragment.UpReoprtFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue "start": the launcher, the Home tab and its entries, the update, the Me tab. */
public class StartTest extends AppTest {

    /**
     * The activity under test, assigned by every test; rotationWhileTabsLoad reassigns it after
     * recreate, since the helpers would otherwise look into the destroyed instance.
     */
    private HomeActivity home;

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return (T) f;
            }
        }
        return null;
    }

    /** Waits until the pane's expert pager shows the backend's doctors. */
    private View experts(final Class<? extends Fragment> pane) {
        // Both checks are needed: the pane may not be showing yet, and the pager exists before it
        // gets its adapter, which is taken here as the sign that the doctors have arrived.
        waitUntil("doctors", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(pane) != null && ((ViewPager) shown(pane).getView().findViewById(R.id.expert_view_pager)).getAdapter() != null;
            }
        });
        // shown(pane) is called again after the wait rather than cached, so the visible instance
        // of that moment is used.
        return shown(pane).getView().findViewById(R.id.expert_view_pager);
    }

    private String title() {
        // The first text line of the navigation view is read as the current title, for example
        // "发现" right after tapping the Find tab.
        return texts(home.findViewById(R.id.nav_view)).split("\n")[0];
    }

    /** The launcher after the splash, the guide already seen. */
    private void startHome() {
        // With the guide flag written before launch, the activity goes from the splash straight to
        // the tabs instead of the guide pager.
        SharePrefUtil.writeGuide(true);
        home = start(HomeActivity.class);
        waitSplash(home);
    }

    /** Waits until the Home tab's doctors show the no-network view, and returns it. */
    private NoNetworkView doctorsOffline() {
        final ViewGroup frame = (ViewGroup) home.findViewById(R.id.doctor_frame);
        waitUntil("no-network view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The no-network view is expected as the frame's last child, laid over the doctor
                // content, so only that child is checked.
                return frame.getChildAt(frame.getChildCount() - 1) instanceof NoNetworkView;
            }
        });
        return (NoNetworkView) frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void splashGuideHomeAndTabs() {
        // No guide flag is written here, so the guide pager must appear once the splash is gone.
        home = start(HomeActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.start_image).getVisibility());
        waitSplash(home);
        assertEquals(View.GONE, home.findViewById(R.id.start_image).getVisibility());
        ViewPager guide = (ViewPager) home.findViewById(R.id.guide);
        // Three guide pages, each with one indicator dot.
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.guide_indicator)).getChildCount());
        assertNull(shown(HomeFragment.class));
        // Jump to the last page, index 2, and let the pager settle before looking for its button.
        guide.setCurrentItem(2);
        settle(100);
        View go = null;
        // The pager keeps several pages as children in no fixed order, so the visible go-to-app
        // button is searched among all of them instead of being taken by index.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View b = guide.getChildAt(i).findViewById(R.id.go_app_button);
            go = b.getVisibility() == View.VISIBLE ? b : go;
        }
        // If no button was visible, go is still null and this throws, failing the test.
        go.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.guide_indicator).getVisibility());
        String shown = texts(experts(HomeFragment.class));
        assertTrue(shown, shown.contains("王明华"));
        // Leaving the guide must store the flag, so a later launch skips it.
        assertTrue(SharePrefUtil.readGuide());

        click(home, R.id.find);
        assertEquals("发现", title());
        assertTrue(shown(FindFragment.class) != null && shown(HomeFragment.class) == null);
        click(home, R.id.me);
        assertEquals("我的", title());
        assertTrue(texts(shown(MeFragment.class).getView()).contains("点击登录"));
        // While logged out, the consult entry of the Me tab leads to the login screen.
        click(shown(MeFragment.class).getView(), R.id.me_consult);
        next(home, LoginActivity.class);
        click(home, R.id.home);
        assertTrue(shown(HomeFragment.class) != null && shown(MeFragment.class) == null);
        click(home, R.id.upload_report);
        UploadActivity upload = next(home, UploadActivity.class);
        // The manual upload, called with a null view, also requires a login.
        upload.handUpload(null);
        next(upload, LoginActivity.class);
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // External storage is reported as mounted so that the app can save the downloaded package
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setVersion is not called here, so the backend's own version record applies; the dialog
        // must show it as version 1.1.
        startHome();
        waitUntil("update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本，是否更新？", shadowOf(dialog).getTitle().toString());
        assertEquals("版本信息: 1.1", ((TextView) dialog.findViewById(R.id.app_info)).getText().toString());
        // button1 is the dialog's positive button, which starts the download.
        click(dialog.getWindow().getDecorView(), android.R.id.button1);
        assertEquals("开始下载应用....", toast());
        // the download runs on its own thread; the main looper is not idled, as its install step
        // drops a file that is no package of this app
        File apk = new File(LocalPathStr.getSDPath(home, LocalPathStr.APP_SAVE_PATH));
        // The body the backend sends for /app/ paths is this text with version_info 1.1 at its
        // end, UTF-8 encoded, so the file must equal these bytes exactly.
        byte[] served = "stand-in package of version 1.1".getBytes("UTF-8");
        // Polls at most 500 times 20 ms, about 10 s, until the file is as long as expected; on a
        // timeout the comparison below fails.
        for (int i = 0; i < 500 && apk.length() < served.length; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // After the download the file has to disappear again, which the install step does.
        waitUntil("install step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !apk.exists();
            }
        });
    }

    @Test
    public void noNetworkOffersRefreshAndSameVersionAsksNothing() throws Exception {
        // With the backend stopped before launch, the doctor request fails, so the no-network view
        // and the network toast appear.
        backend.stop();
        startHome();
        final ViewGroup frame = (ViewGroup) home.findViewById(R.id.doctor_frame);
        waitUntil("no-network view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frame.getChildAt(frame.getChildCount() - 1) instanceof NoNetworkView;
            }
        });
        assertEquals("请检查网络", toast());
        // The version is set to "1" / "1.0" before the restart, so no update dialog may show once
        // the app reaches the backend.
        backend.setVersion("1", "1.0", "");
        backend.start();
        ((NoNetworkView) frame.getChildAt(frame.getChildCount() - 1)).refreshButton.performClick();
        assertTrue(texts(experts(HomeFragment.class)).contains("王明华"));
        // A successful refresh must also remove the no-network view from the frame.
        assertFalse(frame.getChildAt(frame.getChildCount() - 1) instanceof NoNetworkView);
        // Half a second for a late dialog to show; none may appear.
        settle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refreshAfterLoginClosesItsSpinner() throws Exception {
        backend.stop();
        startHome();
        NoNetworkView offline = doctorsOffline();
        backend.setVersion("1", "1.0", "");
        backend.start();
        // The account is created once the backend is up again, so the password login below can
        // succeed.
        backend.addAccount("13800000047", "secret47");
        // The health record entry requires a login, so it opens the login screen.
        click(shown(HomeFragment.class).getView(), R.id.health_record);
        LoginActivity login = next(home, LoginActivity.class);
        passwordLogin(login, "13800000047", "secret47");
        waitFinished(login);
        returnResult(login, home);
        // waitSpinners after the login and again after the refresh: the test requires every
        // spinner opened on the way to close.
        waitSpinners();
        offline.refreshButton.performClick();
        assertTrue(texts(experts(HomeFragment.class)).contains("王明华"));
        waitSpinners();
    }

    @Test
    public void splashEndsWhileInBackground() {
        SharePrefUtil.writeGuide(true);
        // not yet idled, so the splash cannot have ended before the app goes to the background
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        home = screen.get();
        screen.pause().stop();
        // 3500 ms pass while the activity is stopped, so the splash ends in the background; after
        // returning, the tabs must still load the doctors.
        settle(3500);
        screen.start().resume().visible();
        assertTrue(texts(experts(HomeFragment.class)).contains("王明华"));
    }

    @Test
    public void rotationWhileTabsLoad() throws Exception {
        backend.stop();
        SharePrefUtil.writeGuide(true);
        // setup() creates, starts, resumes and shows the activity in one call.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        waitSplash(home);
        NoNetworkView offline = doctorsOffline();
        backend.start();
        // the requests of Home's refresh, the report pane and the Find tab are answered after the rotation
        offline.refreshButton.performClick();
        shown(HomeFragment.class).getView().findViewById(R.id.report_read).performClick();
        // Executing the pending transactions makes the report pane and then the Find tab actually
        // added before the rotation, so their loads are still running when the activity is
        // rebuilt.
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.find).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // recreate() destroys and rebuilds the activity; home is reassigned because every helper
        // reads it.
        home = screen.recreate().get();
        waitSplash(home);
        assertTrue(texts(experts(HomeFragment.class)).contains("王明华"));
        // Fragments restored from the old instance must not be doubled by the new one, so exactly
        // one HomeFragment may be in the manager.
        int homes = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            homes += f instanceof HomeFragment ? 1 : 0;
        }
        assertEquals(1, homes);
        click(home, R.id.find);
        assertTrue(shown(FindFragment.class) != null && shown(HomeFragment.class) == null);
    }

    @Test
    public void reportPaneShowsReadCount() {
        startHome();
        // The doctors are awaited first, so the Home tab has finished loading before the pane
        // switch.
        experts(HomeFragment.class);
        click(shown(HomeFragment.class).getView(), R.id.report_read);
        assertEquals("报告解读", title());
        final View count = shown(UpReoprtFragment.class).getView().findViewById(R.id.frame_layout);
        // seed: 12846 reports read before, plus the read sample report
        waitUntil("read count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count 12847 is shown one digit per view, so the collected text ends with 1,
                // 2, 8, 4 and 7, each on its own line.
                return texts(count).endsWith("1\n2\n8\n4\n7\n");
            }
        });
    }

    @Test
    public void doctorListAndProfile() {
        startHome();
        // The pager's first child is a page, and that page's first child is the first doctor card,
        // whose doctor is checked below.
        ViewGroup page = (ViewGroup) ((ViewGroup) experts(HomeFragment.class)).getChildAt(0);
        page.getChildAt(0).performClick();
        DoctorDetailActivity detail = next(home, DoctorDetailActivity.class);
        assertTrue(texts(detail).contains("王明华\n内科 | 主任医师"));

        click(shown(HomeFragment.class).getView(), R.id.report_read);
        // The report pane's expert pager is awaited before its find-doctor entry is tapped.
        experts(UpReoprtFragment.class);
        click(shown(UpReoprtFragment.class).getView(), R.id.find_doctor);
        DoctorListActivity list = next(home, DoctorListActivity.class);
        final ListView doctors = (ListView) list.findViewById(R.id.doctor_listview);
        waitUntil("doctor list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doctors.getAdapter() != null;
            }
        });
        // The list must hold exactly five doctors.
        assertEquals(5, doctors.getAdapter().getCount());
        // Position 1 is the second doctor, checked below by name and specialty.
        shadowOf(doctors).performItemClick(1);
        detail = next(list, DoctorDetailActivity.class);
        final TextView good = (TextView) detail.findViewById(R.id.doctor_good);
        // The detail loads asynchronously; the specialty line, three leading spaces included,
        // shows that the info has arrived.
        waitUntil("doctor info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return good.getText().toString().equals("   擅长:妇科检查结果解读、孕前检查");
            }
        });
        // Called directly with a null view, as from a click, before the name, title and
        // introduction lines are checked.
        detail.findDetail(null);
        assertTrue(texts(detail).contains("李静\n妇科 | 副主任医师"));
        assertTrue(texts(detail).contains("   简介:长期从事妇科临床与健康体检工作。"));
    }

    @Test
    public void checkupBookingOpensItsPage() {
        startHome();
        experts(HomeFragment.class);
        click(shown(HomeFragment.class).getView(), R.id.medical_webivew);
        MedicalWebActivity web = next(home, MedicalWebActivity.class);
        // The web view must load exactly this address, fragment included.
        assertEquals("http://m.checkup-portal.example/#adubaogao",
                shadowOf((WebView) web.findViewById(R.id.medical_webview)).getLastLoadedUrl());
    }

    @Test
    public void meTabShowsUserUnreadCountAndEntries() {
        // The id that login returns is used as the member id for the backend queries below.
        final String mid = login("13800000046", "secret46");
        startHome();
        experts(HomeFragment.class);
        click(shown(HomeFragment.class).getView(), R.id.report_read);
        click(shown(UpReoprtFragment.class).getView(), R.id.free_consult);
        FreeConsultActivity ask = next(home, FreeConsultActivity.class);
        type(ask, R.id.question_edit, "血压偏高要紧吗");
        // Sends the typed question, again with a null view.
        ask.submitClick(null);
        waitUntil("question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.questions(mid).size() == 1;
            }
        });
        // answerQuestion stores the first answer of the only question and sends its account a
        // message; the Me tab must then count one unread consultation.
        backend.answerQuestion(backend.questions(mid).getJSONObject(0).getString("id"), "建议复查");
        click(home, R.id.me);
        final MeFragment me = shown(MeFragment.class);
        waitUntil("unread count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me.getConsultCount().getText().toString().equals("(1)");
            }
        });
        assertEquals("13800000046", ((TextView) me.getView().findViewById(R.id.user_name)).getText().toString());
        assertEquals("13800000046", ((TextView) me.getView().findViewById(R.id.me_user_mobile)).getText().toString());
        click(me.getView(), R.id.me_consult);
        next(home, UserConsultActivity.class);
        click(me.getView(), R.id.me_family_member);
        // The family member screen is started only after an asynchronous step, so the test waits
        // for its intent before checking it.
        waitUntil("family members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        next(home, FamilyMemberActivity.class);
        click(me.getView(), R.id.me_account_blind);
        // The account binding screen gets the user's mobile as its "telephone" extra.
        assertEquals("13800000046", next(home, AccountBlindActivity.class).getIntent().getStringExtra("telephone"));
        click(me.getView(), R.id.me_setting);
        next(home, SettingActivity.class);
        // The read-report entry of the Me tab switches to the report pane instead of starting an
        // activity.
        click(me.getView(), R.id.me_read_report);
        assertEquals("报告解读", title());
        assertTrue(shown(UpReoprtFragment.class) != null && shown(MeFragment.class) == null);
    }
}
