/*
 * Drives 版本升级 on the 个人中心 tab against a release record edited in the backend state. versionNo
 * decides whether an update is offered, and upgradeStrategy and upgradeWay decide whether it is
 * forced and whether it is downloaded or opened in a browser. Downloads go through Robolectric's
 * DownloadManager shadow, and the test plays the system's part: it sets status and byte counts and
 * writes the file. The installed version is reported by the menu's device check on resume, so
 * tests wait for it before tapping. A version put off at login is kept in shared preferences.
 */
package com.valretro.pdaunity.activity.menu.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.TestPdaApplication;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.setting.PersonalCentre;
import com.valretro.pdaunity.activity.setting.SettingActivityTest;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.CustomCargoDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

/** 版本升级 on the 个人中心 tab: the device check decides, the dialog offers, 立即更新 downloads or opens the link. */
public class VersionUpgradeTest extends AppTestBase {

    /**
     * The release carries this link, and the test expects it in the download request and in the
     * browser intent.
     */
    private static final String NEW_LINK = "http://gateway-eco-test.example/app/pda-1.10.2.apk";

    @Test
    public void newerServerVersionForcesTheUpdateAndDownloadsIt() throws Exception {
        MenuFragmentActivity menu = loggedIn();
        // an older release on the server: the device keeps its newer one
        release("99", 1, 1);
        PersonalCentre.tap(menu, R.id.activity_personal_center_list_version);
        waitFor("the answer", () -> "现有版本比升级版本高，需要先卸载本机版本，重新安装".equals(ShadowToast.getTextOfLatestToast()));

        // Strategy 1 with way 1: the update is forced and fetched by download.
        release("101", 1, 1);
        CustomCargoDialog dialog = updateDialog(menu);
        assertEquals("重要更新 101", text(dialog, R.id.dialog_update_version_content_title));
        assertEquals("需要更新后方可使用", text(dialog, R.id.dialog_update_version_content_tip));
        // A forced update hides 稍后 and can't be cancelled, so the dialog is the only way on.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_update_version_later_btn).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        // Tapping upgrade closes the offer and opens a progress dialog while pda_is_update is 1.
        dialog.findViewById(R.id.dialog_update_version_upgrade_btn).performClick();
        assertFalse(dialog.isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("1", SharedPreUtils.getString(app, "pda_is_update", ""));

        // the system's download service: it fetches the link from the stand-in into the destination
        DownloadManager.Request request = SettingActivityTest.onlyDownload(app);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(NEW_LINK, download.getUri().toString());
        // The package is fetched from the link over plain HTTP from the test backend, then written
        // where the request wants it, as the system would.
        byte[] apk = fetch(download.getUri().toString());
        File destination = new File(download.getDestination().getPath());
        Files.write(destination.toPath(), apk);
        download.setTotalSize(apk.length);
        // The progress dialog follows the request's byte counts: half of the total gives 50.
        download.setBytesSoFar(apk.length / 2);
        waitFor("half the package", () -> progress.getProgress() == 50);
        download.setBytesSoFar(apk.length);
        // Success closes the progress, sets pda_is_update back to 0 and starts the installer.
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor("the download to end", () -> !progress.isShowing());

        assertEquals("0", SharedPreUtils.getString(app, "pda_is_update", ""));
        // The installer intent is an ACTION_VIEW on the saved file with the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        // what was saved is the server's package of version 101
        assertArrayEquals(apk, Files.readAllBytes(destination.toPath()));
        // The served bytes name version 101, which ties the saved file to the release set above.
        assertTrue(new String(apk, StandardCharsets.UTF_8).contains("\"versionCode\":\"101\""));
    }

    @Test
    public void optionalUpdateCanWaitOrOpenTheLink() {
        MenuFragmentActivity menu = loggedIn();
        // Strategy 2 with way 2: optional, and the link opens in a browser.
        release("101", 2, 2);
        CustomCargoDialog dialog = updateDialog(menu);
        assertEquals("发现新版本 101", text(dialog, R.id.dialog_update_version_content_title));
        // Putting it off stores the offered version under later_local_version_code.
        dialog.findViewById(R.id.dialog_update_version_later_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("101", SharedPreUtils.getString(app, "later_local_version_code", null));

        // upgradeWay 2: the link opens in the browser, nothing is downloaded
        dialog = updateDialog(menu);
        dialog.findViewById(R.id.dialog_update_version_upgrade_btn).performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(NEW_LINK, browser.getDataString());
        assertFalse(dialog.isShowing());
        // Way 2 never enqueues a download.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void optionalVersionPutOffAtLoginIsNotOfferedAgainByTheMenu() {
        // The release is set before openLogin so the login screen's own check offers it.
        release("101", 2, 1);
        LoginActivity login = openLogin();
        // The login screen checks on opening and shows the offer without any tap.
        waitFor("the login's update dialog", () -> PersonalCentre.showingDialog() instanceof CustomCargoDialog);
        Dialog dialog = PersonalCentre.showingDialog();
        assertEquals("发现新版本 101", text(dialog, R.id.dialog_update_version_content_title));
        dialog.findViewById(R.id.dialog_update_version_later_btn).performClick();
        assertEquals("101", SharedPreUtils.getString(app, "later_local_version_code", null));

        ((EditText) login.findViewById(R.id.activity_login_user_et)).setText(USER);
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText(PASSWORD);
        login.findViewById(R.id.activity_login_enter_btn).performClick();
        waitFor("the menu to start", () -> shadowOf(login).peekNextStartedActivity() != null);
        MenuFragmentActivity menu = startNext(login, MenuFragmentActivity.class);
        JsonObject device = BackendServer.state().find("devices", "sn", TestPdaApplication.DEVICE_SN);
        // currentVersionNo gets filled when the menu's device check reports the installed version,
        // so this marks the check done.
        waitFor("the menu's device check", () -> device.get("currentVersionNo").getAsString().length() > 0);
        // The menu's check skips a version stored as put off, so no offer shows and the menu stays
        // open.
        assertFalse(PersonalCentre.showingDialog() instanceof CustomCargoDialog);
        assertFalse(menu.isFinishing());
    }

    /** The menu after login, its own device check on resume done (it reports the installed version). */
    private MenuFragmentActivity loggedIn() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        JsonObject device = BackendServer.state().find("devices", "sn", TestPdaApplication.DEVICE_SN);
        // Only after this report can the tests tap 版本升级 without racing the menu's own check.
        waitFor("the menu's device check", () -> device.get("currentVersionNo").getAsString().length() > 0);
        // The check's progress dialog must close first, or updateDialog could find it instead of
        // the offer.
        waitFor("its progress to close", () -> PersonalCentre.showingDialog() == null);
        return menu;
    }

    private static void release(String versionNo, int upgradeStrategy, int upgradeWay) {
        // The release object in the backend state is changed in place, so the next check sees the
        // new values.
        JsonObject release = BackendServer.state().object("release");
        release.addProperty("versionNo", versionNo);
        release.addProperty("versionLink", NEW_LINK);
        release.addProperty("upgradeStrategy", upgradeStrategy);
        release.addProperty("upgradeWay", upgradeWay);
    }

    private static CustomCargoDialog updateDialog(MenuFragmentActivity menu) {
        // Every call taps 版本升级 again and returns the offer dialog once it shows.
        PersonalCentre.tap(menu, R.id.activity_personal_center_list_version);
        waitFor("the update dialog", () -> PersonalCentre.showingDialog() instanceof CustomCargoDialog);
        return (CustomCargoDialog) PersonalCentre.showingDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static byte[] fetch(String link) throws Exception {
        // The request goes to the test backend; anything but 200 fails before the body is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
