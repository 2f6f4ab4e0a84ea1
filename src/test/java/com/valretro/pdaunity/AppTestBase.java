/*
 * Gives every job test the same start: backend state reset, the app's launcher and login screens
 * driven through Robolectric, and a polling wait that runs the main looper. Screens are built with
 * ActivityControllers kept in a static map. startNext takes the intent the current screen asked
 * for and builds that screen. It also ends the previous screen if it finished, so a broadcast scan
 * reaches only the live screen. The helpers must run in order: openLogin before login, and login
 * before a job is opened.
 */
package com.valretro.pdaunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;
import android.widget.TextView;

import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.MenuRoutes;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.base.MainActivity;
import com.valretro.pdaunity.utils.common.BusinessArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * What every test of a job needs: the backend stand-in in its seeded state, the way in through
 * MainActivity and LoginActivity, and a way to let the app's background work and main looper run
 * until something holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void setUpApp() {
        // Each test starts from the seeded data, not from what an earlier test changed.
        BackendServer.reset();
        // The map is static, so controllers of an earlier test's screens would otherwise stay
        // reachable.
        screens.clear();
        // static lists outlive a test in Robolectric's sandbox
        BusinessArrayList.categoryMenuList.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper (and lets background threads work) until the condition holds; the
     * looper's clock moves on with the real one, so delayed posts come due.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds of real time, because background threads work on the wall
        // clock, not the looper's.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the looper clock by 20 ms and runs what comes due, so posted callbacks from
            // background threads are handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            try {
                // Yields real time to background threads between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The account that the seeded backend data accepts; openJob always logs in with it.
     */
    public static final String USER = "13800000001";
    public static final String PASSWORD = "Pda@2024";

    /**
     * Logs in as the program does it: MainActivity, then LoginActivity with the device check, the
     * account and password typed and 登录 clicked, the base data downloaded; returns the menu.
     */
    protected MenuFragmentActivity login(String user, String password) {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.activity_login_user_et)).setText(user);
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText(password);
        login.findViewById(R.id.activity_login_enter_btn).performClick();
        // peek leaves the intent in place so startNext can consume it.
        waitFor("the menu to start", () -> shadowOf(login).peekNextStartedActivity() != null);
        MenuFragmentActivity menu = startNext(login, MenuFragmentActivity.class);
        // The category list is filled only after login downloads the base data, so a non-empty
        // list marks the menu as usable.
        waitFor("the menu to load", () -> !BusinessArrayList.categoryMenuList.isEmpty());
        return menu;
    }

    /** Logs in as the seeded user and opens the menu entry with this uri (a PdaMenuType value). */
    protected <T extends Activity> T openJob(String uri, Class<T> screen) {
        // Each job test starts from a fresh login; no session is shared between tests.
        MenuFragmentActivity menu = login(USER, PASSWORD);
        MenuRoutes.open(menu, uri);
        // Fails when the menu entry started a screen other than the one expected.
        return startNext(menu, screen);
    }

    /** What the scanner device sends: the broadcast that BaseActivity registers on a device of unknown make. */
    protected void scan(String code) {
        // This action and extra key are the ones BaseActivity listens for on a device of unknown
        // make, which TestPdaApplication sets up with an empty brand.
        app.sendBroadcast(new Intent("com.android.server.scanBroad").putExtra("scannerdata", code));
        // Runs the receiver now, so a check the screen makes without a request is visible right
        // after scan returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity started from the launcher, then the LoginActivity it opens, device checked. */
    protected LoginActivity openLogin() {
        // Same intent as a launcher tap, so MainActivity takes its normal start-up path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // Tracked so startNext can end MainActivity once it finishes on the way to login.
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class, launcher)).setup().get();
        waitFor("login to be started", () -> shadowOf(main).peekNextStartedActivity() != null);
        LoginActivity login = startNext(main, LoginActivity.class);
        TextView org = login.findViewById(R.id.activity_login_org_tv);
        // The check shows the screen's loading dialog (a plain Dialog) while it runs; it ends with
        // the org shown or with another dialog (not registered, stopped, an update).
        waitFor("the device check", () -> org.getText().length() > 0
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() != Dialog.class));
        return login;
    }

    /** Whether the screen takes scans again (BaseActivity.isScan), i.e. it has handled the last answer. */
    protected static boolean ready(Activity screen) {
        try {
            // The field is private to BaseActivity, so reflection reads it; renaming it breaks
            // every test that waits on ready.
            Field isScan = BaseActivity.class.getDeclaredField("isScan");
            isScan.setAccessible(true);
            return isScan.getBoolean(screen);
        } catch (ReflectiveOperationException e) {
            // A missing field surfaces as a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen takes scans again, once its last request has answered. */
    protected static void waitScanReady(Activity screen) {
        waitFor("the screen to take scans", () -> ready(screen));
    }

    /** The message of the last dialog that CustomDialog showed, or null. */
    protected static String dialogMessage() {
        // Robolectric keeps the most recently shown dialog, even if it was dismissed since.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Only CustomDialog's layout has this view; any other latest dialog yields null.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_custom_layout_message_tv);
        return message == null ? null : message.getText().toString();
    }

    /** The controllers of the screens that this base started, to end those that finish. */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        screens.put(controller.get(), controller);
        return controller;
    }

    /**
     * Starts the activity that the given one asked for, as the system would; a screen that finished
     * itself on the way (MainActivity, LoginActivity) is ended, so it no longer takes scans.
     */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checked before building, so an unexpected screen fails with the intent it got rather
        // than running the wrong activity.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // Removed either way, so the map never keeps a screen that was left behind.
        ActivityController<?> previous = screens.remove(from);
        // A screen that is still open when it starts another is left running, as the system would
        // leave it under the new one.
        if (previous != null && from.isFinishing()) {
            // Driven through the normal lifecycle order; destroy lets the screen unregister its
            // scan receiver.
            previous.pause().stop().destroy();
        }
        // setup runs create, start and resume, so the new screen's views are ready to use.
        return track(Robolectric.buildActivity(expected, next)).setup().get();
    }
}
