/*
 * Exercises LoginActivity against the test backend: account login and its base-data download,
 * refusals for a wrong password, an unregistered device and a failed download, login by scanned
 * code, and a password reset by SMS code. Each test starts from openLogin or login, types through
 * the type helper and waits, because login and downloads finish asynchronously. A refusal is seen
 * as a toast together with no started activity. Server state is read or changed through
 * BackendServer.state().
 */
package com.valretro.pdaunity.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Each test reads the outcome either from toasts and started activities or from shared preferences
 * and the local database.
 */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void accountLoginDownloadsBaseDataAndShowsTheServersMenu() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        // base data landed in its tables
        assertTrue(count("pdaSite") > 0);
        assertTrue(count("pdaEmployee") > 0);
        assertTrue(count("pdaDicData") > 0);
        // the 操作 page shows one section per category that the server gave
        LinearLayout sections = menu.findViewById(R.id.activity_activity_operation_layout);
        // The sections are built after the menu's request returns, so the test waits for the first
        // child before reading its title.
        waitFor("the menu sections", () -> sections.getChildCount() > 0);
        TextView first = sections.getChildAt(0).findViewById(R.id.category_text);
        assertEquals("单据任务", first.getText().toString());
        // A successful login saves the typed password under the PASSWORD key.
        assertEquals(PASSWORD, SharedPreUtils.getString(app, "PASSWORD", ""));
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginActivity login = openLogin();
        type(login, USER, "wrong-password");
        // Any toast counts as the refusal; the assertions below check that nothing started and no
        // token was saved.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPreUtils.getString(app, "login_token", ""));
    }

    @Test
    public void deviceWithoutSiteCannotLogIn() {
        // Changes the identity the login screen checks before it opens, so its registration check
        // runs on this value.
        SharedPreUtils.setString(app, "manufacturer", "860123450000003");
        LoginActivity login = openLogin();
        // The registration check runs as the screen opens and shows its dialog before anything is
        // typed.
        assertEquals("当前设备未注册，请注册用后再使用", dialogMessage());
        type(login, USER, PASSWORD);
        // Even with the right password, the device's missing site stops login with this toast.
        assertEquals("此设备 暂未获得对应的组织关系，请重启", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failedBaseDataKeepsTheUserOnLogin() {
        LoginActivity login = openLogin();
        // the org's site vanishes on the server after the device check: the site download fails
        BackendServer.state().list("sites").remove(BackendServer.state().find("sites", "orgCode", "S001"));
        type(login, USER, PASSWORD);
        waitFor("the failure", () -> "基础资料下载失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void scannedLoginCodeLogsIn() {
        LoginActivity login = openLogin();
        String token = BackendServer.state().issueToken(USER);
        // The login code is JSON holding the phone and a token the backend issued for that user;
        // no password is typed.
        scan("{\"phone\":\"" + USER + "\",\"token\":\"" + token + "\"}");
        waitFor("the menu to start", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MenuFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The scanned phone is copied into the user field.
        assertEquals(USER, ((EditText) login.findViewById(R.id.activity_login_user_et)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndThenLogsIn() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.activity_login_user_et)).setText(USER);
        login.findViewById(R.id.activity_login_forget_password_tv).performClick();
        ChangePasswordActivity change = startNext(login, ChangePasswordActivity.class);
        change.findViewById(R.id.activity_change_password_verification_code_btn).performClick();
        waitFor("the code to be sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) change.findViewById(R.id.activity_change_password_verification_code_et)).setText(BackendServer.state().smsCode(USER));
        ((EditText) change.findViewById(R.id.activity_change_password_new_et)).setText("NewPass88");
        ((EditText) change.findViewById(R.id.activity_change_password_new_again_et)).setText("NewPass88");
        change.findViewById(R.id.activity_change_password_enter_btn).performClick();
        // The change screen finishes itself on success, which is what the wait observes.
        waitFor("the reset", change::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        type(login, USER, PASSWORD);
        // The old password is refused by a new toast replacing the success one; the menu is still
        // not started.
        waitFor("the old password to be refused", () -> !"密码修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, USER, "NewPass88");
        waitFor("the menu to start", () -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /**
     * Fills both fields and taps enter; the login runs asynchronously, so callers wait for its
     * toast or started activity.
     */
    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.activity_login_user_et)).setText(user);
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText(password);
        login.findViewById(R.id.activity_login_enter_btn).performClick();
    }

    private static int count(String table) {
        // Only fixed table names are passed in; try-with-resources closes the cursor even if the
        // read fails.
        try (android.database.Cursor c = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select count(*) from " + table, null)) {
            // A count(*) query always returns one row, but the cursor must be moved onto it before
            // getInt.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
