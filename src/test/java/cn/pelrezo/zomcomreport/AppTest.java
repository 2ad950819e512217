package cn.pelrezo.zomcomreport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.activity.login.LoginActivity;
import cn.pelrezo.zomcomreport.model.common_class.SharePrefUtil;
import cn.pelrezo.zomcomreport.view.custom.NavView;

import cc.cloudist.acplibrary.ACProgressFlower;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubbackend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared base of the job tests: the backend replacement, a bounded wait on the main looper, login, navigation. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (network threads and Volley deliver meanwhile), at most 15 s. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Idles the main looper for a while, so that replies that should change nothing have come. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits until the launcher's splash, ended by a thread after 3 s, is gone and Home is shown. */
    protected void waitSplash(final Activity home) {
        waitUntil("splash", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.start_image).getVisibility() == View.GONE;
            }
        });
    }

    /** Waits until no progress spinner shows: every request sent with one has answered. */
    protected void waitSpinners() {
        waitUntil("spinners", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof ACProgressFlower && d.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    protected void waitShows(final Activity screen, final String text) {
        waitUntil("\"" + text + "\" on " + screen.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen).contains(text);
            }
        });
    }

    protected void waitToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    protected void waitFinished(final Activity screen) {
        waitUntil(screen.getClass().getSimpleName() + " done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The screen that `from` started last: checks its class and starts it as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected void returnResult(Activity child, Activity parent) {
        Intent started = shadowOf(parent).peekNextStartedActivityForResult() != null
                ? shadowOf(parent).getNextStartedActivityForResult().intent : child.getIntent();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown under the view, one line each. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** Taps the right button of the screen's title bar (R.id.nav_view). */
    protected void navRight(Activity screen) {
        ((NavView) screen.findViewById(R.id.nav_view)).getRightFrame().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen with an account the backend holds; returns the account id. */
    /** Types the mobile and password on the login screen and taps log in. */
    protected void passwordLogin(LoginActivity login, String mobile, String password) {
        type(login, R.id.telephone_edit, mobile);
        type(login, R.id.password_edit, password);
        login.login(null);
    }

    protected String login(String mobile, String password) {
        if (backend.account(mobile) == null) {
            backend.addAccount(mobile, password);
        }
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.telephone_edit, mobile);
        type(login, R.id.password_edit, password);
        login.login(null);
        waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharePrefUtil.readUserID() != null;
            }
        });
        return SharePrefUtil.readUserID();
    }
}
