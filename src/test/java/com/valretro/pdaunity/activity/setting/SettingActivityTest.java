/*
 * Exercises the settings screen opened from the menu, and from the long press on the login serial.
 * The tests cover time sync through a device broadcast, version checks that end in a download
 * request, the environment switch and the image-upload switch behind the settings password, and
 * logout. Steps go through PersonalCentre. Outcomes are read from toasts, SharedPreferences keys,
 * sent broadcasts, the download-manager shadow and the next started activity.
 */
package com.valretro.pdaunity.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.login.LoginActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.base.MainActivity;
import com.valretro.pdaunity.model.setting.SettingItemModel;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.view.SwitchButton;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 设置 from the 个人中心 tab: time sync, version check, the environment switch and the password they rest on. */
public class SettingActivityTest extends AppTestBase {

    /** The settings password of this build (SettingActivity keeps it as a literal). */
    private static final String SETTINGS_PASSWORD = "SETTING_PASSWORD_PLACEHOLDER";

    @Test
    public void timeSyncSetsTheDeviceClockToTheServerTime() {
        SettingActivity setting = openSetting();
        // a device whose clock the app sets through the vendor broadcast
        ShadowBuild.setModel("EVROVEL_X9S");
        PersonalCentre.tapSetting(setting, "时间同步");
        // The sync waits on a server answer, so its toast is polled.
        waitFor("the time sync", () -> "时间同步成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent setTime = null;
        // The loop keeps the last matching broadcast, so the latest time sent is the one checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.evrovel.action.SET_DATETIME".equals(sent.getAction())) {
                setTime = sent;
            }
        }
        assertNotNull(setTime);
        // the stand-in answers its own clock, to the second
        long serverTime = setTime.getLongExtra("datetime", 0);
        // The server answers with its current clock, so the value must lie within 5 s of the
        // test's own clock. That window covers second rounding and the time the run takes.
        assertTrue("server time " + serverTime, Math.abs(serverTime - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void versionCheckOffersTheServersNewerPackage() {
        SettingActivity setting = openSetting();
        PersonalCentre.tapSetting(setting, "版本检测");
        waitFor("the answer", () -> "暂无更新,当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // With no newer release, the check ends in a toast and no dialog.
        assertNull(PersonalCentre.showingDialog());

        JsonObject release = BackendServer.state().object("release");
        // Changing the server's release record makes the next check report an update pointing to
        // the given package link.
        release.addProperty("versionNo", "101");
        release.addProperty("versionLink", "http://gateway-eco-test.example/app/pda-1.10.2.apk");
        PersonalCentre.tapSetting(setting, "版本检测");
        // The prompt appears only after the server answers, so the test polls until it is showing.
        waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次操作需要更新APP", ((TextView) prompt.findViewById(R.id.dialog_custom_layout_message_tv)).getText().toString());
        prompt.findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        // Idling lets the confirm click's posted work reach the download manager.
        shadowOf(Looper.getMainLooper()).idle();
        // the package is asked of the download manager, from the link the server gave
        DownloadManager.Request request = onlyDownload(app);
        assertEquals("http://gateway-eco-test.example/app/pda-1.10.2.apk", shadowOf(request).getUri().toString());
        // Asking for the package also stores "1" under pda_is_update.
        assertEquals("1", SharedPreUtils.getString(app, "pda_is_update", ""));
    }

    @Test
    public void environmentSwitchStoresTheChoiceAndRestarts() {
        SettingActivity setting = openSetting();
        PersonalCentre.tapSetting(setting, "服务地址");
        enterPassword(SETTINGS_PASSWORD);
        // The address dialog is a fragment found by this tag, and it appears only once the
        // password was accepted.
        DialogFragmentProvider addresses = (DialogFragmentProvider) setting.getSupportFragmentManager().findFragmentByTag("addressDialogFragment");
        assertNotNull(addresses);
        // nothing chosen: the dialog stays
        addresses.contentView().findViewById(R.id.dialog_address_submit_btn).performClick();
        assertEquals("请选择服务环境", ShadowToast.getTextOfLatestToast());
        // Choosing this layout and submitting stores pda_url_type 2, as asserted below.
        addresses.contentView().findViewById(R.id.layout_pre_address).performClick();
        addresses.contentView().findViewById(R.id.dialog_address_submit_btn).performClick();
        // The restart is posted, so the looper is idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, SharedPreUtils.getInt(app, "pda_url_type", -1));
        // the session is dropped (the account stays) and the app starts again
        assertEquals("", SharedPreUtils.getString(app, "PASSWORD", null));
        assertEquals("", SharedPreUtils.getString(app, "employee_no", null));
        // employee_id still holds the account, while the password and employee number are blanked.
        assertEquals(USER, SharedPreUtils.getString(app, "employee_id", null));
        Intent restart = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void wrongSettingsPasswordIsRefused() {
        SettingActivity setting = openSetting();
        // Both protected entries use the same password dialog and the same view ids.
        for (String entry : new String[]{"服务地址", "图片上传"}) {
            PersonalCentre.tapSetting(setting, entry);
            Dialog password = PersonalCentre.showingDialog();
            ((EditText) password.findViewById(R.id.et_forklift_no)).setText("123456");
            password.findViewById(R.id.btn_forklift_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
            // A wrong password leaves the dialog open for another try; cancel is then pressed to
            // close it.
            assertTrue(password.isShowing());
            password.findViewById(R.id.btn_forklift_cancel).performClick();
        }
        assertNull(setting.getSupportFragmentManager().findFragmentByTag("addressDialogFragment"));
        // The stored environment is still 0. The default of -1 would show if the key had never
        // been written.
        assertEquals(0, SharedPreUtils.getInt(app, "pda_url_type", -1));

        // with the right one, 图片上传 shows its switch, and confirming stores it
        PersonalCentre.tapSetting(setting, "图片上传");
        enterPassword(SETTINGS_PASSWORD);
        Dialog upload = PersonalCentre.showingDialog();
        SwitchButton uploadSwitch = upload.findViewById(R.id.dialog_centre_mobile_upload_image_select_btn);
        // The switch starts checked. Unchecking it and confirming stores false, and the default of
        // true in getBoolean proves a write happened.
        assertTrue(uploadSwitch.isChecked());
        uploadSwitch.setChecked(false);
        upload.findViewById(R.id.btn_forklift_confirm).performClick();
        assertFalse(SharedPreUtils.getBoolean(app, "upload_image", true));
    }

    @Test
    public void settingsFromTheLoginSerialCanLogOut() {
        // The account is stored before the login screen opens, so its removal on logout can be
        // seen.
        SharedPreUtils.setString(app, "employee_id", USER);
        LoginActivity login = openLogin();
        // A long press on the serial number starts the settings screen without a login.
        login.findViewById(R.id.activity_login_sn_tv).performLongClick();
        SettingActivity setting = startNext(login, SettingActivity.class);
        // from the login there is no 图片上传
        ListView list = setting.findViewById(R.id.activity_setting_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotEquals("图片上传", ((SettingItemModel) list.getAdapter().getItem(i)).getTitle());
        }
        PersonalCentre.tapSetting(setting, "注销");
        Dialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认系统退出", ((TextView) confirm.findViewById(R.id.dialog_custom_layout_message_tv)).getText().toString());
        confirm.findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        // logging out also forgets the account
        assertEquals("", SharedPreUtils.getString(app, "employee_id", null));
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    /** The one download that the app has asked of the system's download manager. */
    public static DownloadManager.Request onlyDownload(Context context) {
        // The shadow's request count must be exactly 1, which also makes "the first row" below
        // unambiguous.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        // An empty Query lists every download. The id in the first row is the key for looking the
        // request up in the shadow.
        try (Cursor all = manager.query(new DownloadManager.Query())) {
            assertTrue(all.moveToFirst());
            return downloads.getRequest(all.getLong(all.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
        }
    }

    /** 设置 from the 个人中心 tab, as the menu opens it (with 图片上传). */
    private SettingActivity openSetting() {
        // Logs in with the test account, then opens 设置 from the personal-centre tab.
        MenuFragmentActivity menu = login(USER, PASSWORD);
        PersonalCentre.tap(menu, R.id.activity_personal_center_list_setting);
        return startNext(menu, SettingActivity.class);
    }

    /**
     * Types into the shared password dialog and confirms. The dialog must be closed afterwards, so
     * a refused password fails here.
     */
    private static void enterPassword(String password) {
        Dialog dialog = PersonalCentre.showingDialog();
        ((EditText) dialog.findViewById(R.id.et_forklift_no)).setText(password);
        dialog.findViewById(R.id.btn_forklift_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
