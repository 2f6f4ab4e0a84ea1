/*
 * Runs the offline load and unload flows end to end under Robolectric. Dispatch plans are
 * downloaded while online, then the network is cut by clearing the active NetworkInfo. The test
 * walks the task list, personnel, scan and finish screens, then restores the network and checks
 * what reached BackendServer. Screens hand control to each other through the intents they start,
 * which next() picks up and builds. Device state lives in the app's shared SQLite database,
 * emptied by clearOfflineTables() before every test, and the plan record is read back through
 * plan(). offline() must run before online(), because online() puts back the NetworkInfo that
 * offline() saved.
 */
package com.valretro.pdaunity.activity.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.camera.CameraSteps;
import com.valretro.pdaunity.activity.camera.JpegCamera;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.MenuRoutes;
import com.valretro.pdaunity.activity.menu.ScanSteps;
import com.valretro.pdaunity.activity.offline.load.OfflineLoadPersonnelActivity;
import com.valretro.pdaunity.activity.offline.load.OfflineLoadScanActivity;
import com.valretro.pdaunity.activity.offline.repeal.OfflineRepealScanActivity;
import com.valretro.pdaunity.activity.offline.task.OfflineDispatchTaskActivity;
import com.valretro.pdaunity.activity.offline.task.OfflineDispatchTaskFinishActivity;
import com.valretro.pdaunity.activity.offline.unload.OfflineUnloadPersonnelActivity;
import com.valretro.pdaunity.activity.offline.unload.OfflineUnloadScanActivity;
import com.valretro.pdaunity.activity.setting.DownloadDataActivity;
import com.valretro.pdaunity.activity.setting.PersonalCentre;
import com.valretro.pdaunity.activity.stowage.StowageTestBase;
import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.setting.DownloadDataItemModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.BackendServer;

/** 离线装车 / 离线卸车: plans downloaded, scans taken with no network, the upload when it is back. */
@Config(shadows = JpegCamera.class)
public class OfflineJobsTest extends StowageTestBase {

    /**
     * Dispatch numbers that downloadPlans() waits for on the device. The load plan is listed in
     * the 离线装车 list, while the unload plan gives no row there.
     */
    private static final String LOAD_PLAN = "DP202612140000001";
    private static final String UNLOAD_PLAN = "DP202612140000004";

    /** Plans downloaded; offline: platform, loader, photos, two sub-waybills, a temperature photo, finish; online again: the upload lands. */
    @Test
    public void offlineLoadThenUpload() {
        // The plans must be on the device before the network goes, because the offline list only
        // searches downloaded rows.
        MenuFragmentActivity menu = downloadPlans();
        // The NetworkInfo is kept so that online() can restore the same object later.
        NetworkInfo network = offline();
        OfflineLoadScanActivity load = scanOffline(menu, "10000000000100030001", "10000000000100030002");
        // The piece counter reads "1/2" after two different sub-waybills are scanned.
        assertEquals("1/2", text(load, R.id.activity_offline_load_scan_piece_tv));
        changeTemperature(load);
        finishLoad(load);
        // With no active network, finishing only stores the work and shows the no-network toast,
        // so the plan record still reads "20".
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("20", plan(LOAD_PLAN).get("taskStatus").getAsString());

        online(network);
        // The finished plan is chosen again and its upload confirmed. Both conditions are polled
        // because the upload completes asynchronously. The scan rows leaving pdaOfflineScanData
        // shows the device handed them over.
        retryUpload(menu);
        waitFor("the upload", () -> "30".equals(plan(LOAD_PLAN).get("taskStatus").getAsString()) && count("pdaOfflineScanData") == 0);
        JsonObject loaded = plan(LOAD_PLAN);
        // The scans arrive in the order they were taken.
        assertEquals("[\"10000000000100030001\",\"10000000000100030002\"]", loaded.getAsJsonArray("scans").toString());
        JsonObject photos = loaded.getAsJsonArray("fileRecords").get(0).getAsJsonObject();
        assertEquals("REAL_LOAD_SCAN", photos.get("businessType").getAsString());
        assertEquals("A02", photos.get("platform").getAsString());
        assertEquals("[\"13800000005-陈刚\"]", photos.get("operateManList").toString());
        // Four photos were taken in all: pre-cool, car box, temperature and finish. The three
        // lists hold 1 + 1 + 2 of them.
        assertEquals(1, photos.getAsJsonArray("carrPrecoldTempUrlList").size());
        assertEquals(1, photos.getAsJsonArray("emptyCarrUrlList").size());
        assertEquals(2, photos.getAsJsonArray("carrTempUrlList").size());
        JsonObject scans = loaded.getAsJsonArray("offlineUploads").get(0).getAsJsonObject();
        // The platform and loader chosen on the personnel screen travel with the scan upload as
        // well as with the photo record.
        assertEquals("A02", scans.get("balconyNo").getAsString());
        assertEquals("陈刚", scans.get("stevedoreName").getAsString());
        assertEquals(2, scans.get("count").getAsInt());
        // After a successful upload the plan's row is gone from the device, not just marked.
        assertEquals(0, count("pdaOfflineDispatchPlan where dispatchNo = '" + LOAD_PLAN + "'"));
    }

    /**
     * Plans downloaded; offline: the arrived car unloaded, stashed and taken up again; the network back before 卸车完成, which
     * uploads at once and puts the goods into the site's stock.
     */
    @Test
    public void offlineUnloadUploadsWhenFinishedOnline() {
        MenuFragmentActivity menu = downloadPlans();
        NetworkInfo network = offline();
        // The 离线卸车 list is reached by its route. Scanning the plan number narrows it to the one
        // downloaded row.
        OfflineDispatchTaskActivity task = open(menu, "/pda/offlineUpload");
        scan(UNLOAD_PLAN);
        assertEquals(1, rows(task, R.id.activity_offline_dispatch_task_recycler_view));
        ScanSteps.clickRow(task.findViewById(R.id.activity_offline_dispatch_task_recycler_view), 0);
        assertEquals("杭州萧山分拨中心", text(task, R.id.activity_offline_dispatch_task_station_tv));
        // For a plan not yet started, execute opens the personnel screen. resumeUnload() shows
        // that a plan already unloading skips it.
        task.findViewById(R.id.activity_offline_dispatch_task_execute_btn).performClick();

        OfflineUnloadPersonnelActivity personnel = next(task, OfflineUnloadPersonnelActivity.class);
        choosePlatform(personnel, R.id.activity_offline_unload_personnel_picture_platform_no_tv, "A01", "A03");
        addLoader(personnel, R.id.activity_offline_unload_personnel_picture_add_personnel_tv);
        CameraSteps.takePhoto(personnel, personnel.findViewById(R.id.activity_offline_unload_personnel_picture_cargo_photo_recycler));
        CameraSteps.takePhoto(personnel, personnel.findViewById(R.id.activity_offline_unload_personnel_picture_cargo_temperature_photo_recycler));
        personnel.findViewById(R.id.activity_offline_unload_personnel_picture_execute_btn).performClick();

        OfflineUnloadScanActivity unload = next(personnel, OfflineUnloadScanActivity.class);
        scan("10000000000500020001");
        scan("10000000000500020002");
        assertEquals("1/2", text(unload, R.id.activity_offline_unload_scan_piece_tv));
        // The plan record stays at "50" while the device works offline. It moves to "60" only when
        // the final upload lands.
        assertEquals("50", plan(UNLOAD_PLAN).get("taskStatus").getAsString());
        // 暂存 twice: each time the plan is taken up again at the scan screen with its scans
        stash(unload);
        // The first stash closes the scan screen. The plan is then resumed from the list and
        // stashed again, and resumed a third time for the rest of the test.
        stash(resumeUnload(menu));
        unload = resumeUnload(menu);
        assertEquals("1/2", text(unload, R.id.activity_offline_unload_scan_piece_tv));

        // The network is back before 提交, so the finish screen uploads at once and shows the
        // uploading toast rather than the no-network one.
        online(network);
        unload.findViewById(R.id.activity_offline_unload_scan_submit_btn).performClick();
        OfflineDispatchTaskFinishActivity finish = next(unload, OfflineDispatchTaskFinishActivity.class);
        CameraSteps.takePhoto(finish, finish.findViewById(R.id.activity_offline_dispatch_task_finish_car_box_photo_recycler));
        finish.findViewById(R.id.activity_offline_dispatch_task_finish_execute_btn).performClick();
        assertEquals("数据正在上传中", ShadowToast.getTextOfLatestToast());
        waitFor("the upload", () -> "60".equals(plan(UNLOAD_PLAN).get("taskStatus").getAsString()));
        JsonObject unloaded = plan(UNLOAD_PLAN);
        assertEquals("[\"10000000000500020001\",\"10000000000500020002\"]", unloaded.getAsJsonArray("unloaded").toString());
        JsonObject photos = unloaded.getAsJsonArray("fileRecords").get(0).getAsJsonObject();
        assertEquals("REAL_UNLOAD_SCAN", photos.get("businessType").getAsString());
        assertEquals(1, photos.getAsJsonArray("cargoTempUrlList").size());
        assertEquals(2, photos.getAsJsonArray("carrTempUrlList").size());
        // The unload upload is tagged with scanType 1.
        assertEquals(1, unloaded.getAsJsonArray("offlineUploads").get(0).getAsJsonObject().get("scanType").getAsInt());
        // the goods are in this site's stock, to be loaded onward
        assertTrue(BackendServer.state().object("orgStocks").getAsJsonArray("S001").contains(new JsonPrimitive("100000000005")));
    }

    /** A plan this org does not send is not offered for loading; a sub-waybill is scanned once; a scan is taken back. */
    @Test
    public void planOfAnotherOrgRepeatedAndRepealedScans() {
        MenuFragmentActivity menu = downloadPlans();
        offline();
        // The load list is opened. Scanning the unload plan's number there yields no row and the
        // toast asking for a download.
        OfflineDispatchTaskActivity task = open(menu, "/pda/offlineEntrucking");
        scan(UNLOAD_PLAN);
        assertEquals(0, rows(task, R.id.activity_offline_dispatch_task_recycler_view));
        assertEquals("暂无查询到此调度单信息,请在有网时，重新登录或到个人中心-数据下载手动下载", ShadowToast.getTextOfLatestToast());
        ((EditText) task.findViewById(R.id.activity_offline_dispatch_task_no_et)).setText("沪A12345");
        task.findViewById(R.id.top_right_tv).performClick();
        assertEquals(1, rows(task, R.id.activity_offline_dispatch_task_recycler_view));

        OfflineLoadScanActivity load = toLoadScan(task);
        scan("10000000000100030001");
        // The same sub-waybill is scanned twice. The second scan only raises the toast, so both
        // the counter and pdaOfflineScanData stay at one.
        scan("10000000000100030001");
        assertEquals("10000000000100030001 已扫描，请勿重复扫描", ShadowToast.getTextOfLatestToast());
        assertEquals("1/1", text(load, R.id.activity_offline_load_scan_piece_tv));
        assertEquals(1, count("pdaOfflineScanData"));

        // 撤销扫描 takes back only what was scanned for this plan
        load.findViewById(R.id.activity_offline_load_scan_repeal_scan_btn).performClick();
        // The repeal screen is started for a result. The test builds it by hand from the captured
        // intent after pausing the load screen, matching the normal lifecycle order.
        ShadowActivity.IntentForResult asked = shadowOf(load).getNextStartedActivityForResult();
        screens.get(load).pause();
        ActivityController<OfflineRepealScanActivity> controller =
                Robolectric.buildActivity(OfflineRepealScanActivity.class, asked.intent).setup();
        OfflineRepealScanActivity repeal = controller.get();
        // A sub-waybill that is not among this plan's scans is refused.
        scan("10000000000100030002");
        assertEquals("该单号未被扫描或已上传，无法撤销扫描", ShadowToast.getTextOfLatestToast());
        scan("10000000000100030001");
        assertEquals("1", text(repeal, R.id.activity_offline_repeal_scan_show_num_tv));
        repeal.findViewById(R.id.activity_offline_repeal_scan_submit_btn).performClick();
        controller.pause();
        // The repeal screen's result code and intent are handed back. The load screen then empties
        // its list, and the scan row is deleted from the database.
        shadowOf(load).receiveResult(asked.intent, shadowOf(repeal).getResultCode(), shadowOf(repeal).getResultIntent());
        assertEquals(0, rows(load, R.id.activity_offline_load_scan_waybill_recycler_view));
        assertEquals(0, count("pdaOfflineScanData"));
    }

    /**
     * The server does not know one sub-waybill yet: the scans are refused and stay on the device; once the
     * waybill exists the retry from the task list lands, and the photos are not uploaded twice.
     */
    @Test
    public void failedUploadIsRetried() {
        MenuFragmentActivity menu = downloadPlans();
        // The waybill is removed from BackendServer, so sub-waybill 10000000000300010001, whose
        // number begins with 100000000003, is unknown when the upload runs.
        JsonObject waybill = BackendServer.state().find("waybills", "waybillNo", "100000000003");
        BackendServer.state().list("waybills").remove(waybill);
        // The network was never cut here, so finishing starts the upload straight away.
        finishLoad(scanOffline(menu, "10000000000100030001", "10000000000300010001"));
        // The photo record is accepted, but uploadState falls back to 0 once the scans are
        // refused. The plan stays at "25" with both scan rows kept on the device.
        waitFor("the refused upload", () -> plan(LOAD_PLAN).has("fileRecords") && uploadState() == 0);
        assertEquals("25", plan(LOAD_PLAN).get("taskStatus").getAsString());
        assertEquals(2, count("pdaOfflineScanData"));

        // The same waybill object is put back so the retried upload can match the sub-waybill.
        BackendServer.state().list("waybills").add(waybill);
        retryUpload(menu);
        waitFor("the upload", () -> "30".equals(plan(LOAD_PLAN).get("taskStatus").getAsString()));
        assertEquals("[\"10000000000100030001\",\"10000000000300010001\"]", plan(LOAD_PLAN).getAsJsonArray("scans").toString());
        // the platform record is sent again, but with the photos stored the first time
        JsonArray records = plan(LOAD_PLAN).getAsJsonArray("fileRecords");
        // There is one platform record from the refused attempt and one from the retry. Each photo
        // list is compared between them.
        assertEquals(2, records.size());
        for (String photos : new String[]{"carrPrecoldTempUrlList", "emptyCarrUrlList", "carrTempUrlList"}) {
            assertEquals(records.get(0).getAsJsonObject().get(photos), records.get(1).getAsJsonObject().get(photos));
        }
    }

    /** A plan being loaded here that has moved on at the server (sealed and gone) takes the server's status at the next download. */
    @Test
    public void changedPlanIsRechecked() {
        MenuFragmentActivity menu = downloadPlans();
        // The network stays up for the whole test.
        OfflineDispatchTaskActivity task = open(menu, "/pda/offlineEntrucking");
        scan(LOAD_PLAN);
        // Leaving the load scan screen keeps the plan's row on the device at "25".
        screens.remove(toLoadScan(task)).pause();
        assertEquals("25", localStatus());

        // The plan record is moved on to "35". The next plan download must bring that status onto
        // the device row.
        plan(LOAD_PLAN).addProperty("taskStatus", "35");
        download(menu);
        waitFor("the re-check", () -> "35".equals(localStatus()));
    }

    // ---- helpers ----

    /** The app's database outlives a test (DataBaseHelper is a static singleton): each test starts with no offline rows. */
    @Before
    public void clearOfflineTables() {
        // Deleting with a null where clause clears every row of the four offline tables, whatever
        // an earlier test left behind.
        SQLiteDatabase db = PdaApplication.getInstance().getSQLiteDatabase();
        for (String table : new String[]{"pdaOfflineDispatchPlan", "pdaOfflineScanData", "pdaOfflineDispatchPicture",
                "pdaOfflineDispatchPlatformStevedore"}) {
            db.delete(table, null, null);
        }
    }

    /** From the 离线装车 list: the load plan, platform, loader and photos, then the sub-waybills scanned. */
    private OfflineLoadScanActivity scanOffline(MenuFragmentActivity menu, String... subWaybills) {
        // The list is filtered by the plan number and must show exactly one row before
        // toLoadScan() picks row 0.
        OfflineDispatchTaskActivity task = open(menu, "/pda/offlineEntrucking");
        scan(LOAD_PLAN);
        assertEquals(1, rows(task, R.id.activity_offline_dispatch_task_recycler_view));
        OfflineLoadScanActivity load = toLoadScan(task);
        for (String subWaybill : subWaybills) {
            scan(subWaybill);
        }
        // Each accepted scan adds one row, so callers must pass distinct sub-waybills or this
        // count fails.
        assertEquals(subWaybills.length, count("pdaOfflineScanData"));
        return load;
    }

    /** 提交, then 装车完成 with a photo; the finish screen returns to the menu. */
    private void finishLoad(OfflineLoadScanActivity load) {
        load.findViewById(R.id.activity_offline_load_scan_submit_btn).performClick();
        OfflineDispatchTaskFinishActivity finish = next(load, OfflineDispatchTaskFinishActivity.class);
        CameraSteps.takePhoto(finish, finish.findViewById(R.id.activity_offline_dispatch_task_finish_car_box_photo_recycler));
        finish.findViewById(R.id.activity_offline_dispatch_task_finish_execute_btn).performClick();
        // After execute, the finish screen starts the menu. The screen is removed from screens and
        // paused so later next() calls do not see it.
        Intent back = shadowOf(finish).getNextStartedActivity();
        assertEquals(MenuFragmentActivity.class.getName(), back.getComponent().getClassName());
        screens.remove(finish).pause();
    }

    /** 更多 -> 温度 on the scan screen: a cargo photo taken and saved, the result handed back. */
    private void changeTemperature(OfflineLoadScanActivity load) {
        // The popup is read from the private field mMoreItemPopupWindow through reflection.
        // Renaming that field makes this helper fail with an AssertionError.
        load.findViewById(R.id.activity_offline_load_scan_more_btn).performClick();
        try {
            Field field = OfflineLoadScanActivity.class.getDeclaredField("mMoreItemPopupWindow");
            field.setAccessible(true);
            View content = ((PopupWindow) field.get(load)).getContentView();
            // Row 0 of the popup list must be the temperature entry; the component check below
            // catches any other screen.
            ScanSteps.clickRow(content.findViewById(R.id.popup_window_layout_list_view), 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowActivity.IntentForResult asked = shadowOf(load).getNextStartedActivityForResult();
        assertEquals(OfflineChangeTemperatureActivity.class.getName(), asked.intent.getComponent().getClassName());
        ActivityController<OfflineChangeTemperatureActivity> controller =
                Robolectric.buildActivity(OfflineChangeTemperatureActivity.class, asked.intent).setup();
        OfflineChangeTemperatureActivity temperature = controller.get();
        CameraSteps.takePhoto(temperature, temperature.findViewById(R.id.activity_offline_change_temperature_cargo_photo_recycler));
        // In this layout the save button carries the id activity_seal_task_plan_execute_btn.
        temperature.findViewById(R.id.activity_seal_task_plan_execute_btn).performClick();
        assertTrue(temperature.isFinishing());
        controller.pause();
        // Delivers the temperature screen's result code and intent to the load screen, as
        // onActivityResult would.
        shadowOf(load).receiveResult(asked.intent, shadowOf(temperature).getResultCode(), shadowOf(temperature).getResultIntent());
    }

    /** The listed plan chosen, then platform, loader and both photos on the personnel screen. */
    private OfflineLoadScanActivity toLoadScan(OfflineDispatchTaskActivity task) {
        ScanSteps.clickRow(task.findViewById(R.id.activity_offline_dispatch_task_recycler_view), 0);
        assertEquals("杭州萧山分拨中心", text(task, R.id.activity_offline_dispatch_task_station_tv));
        task.findViewById(R.id.activity_offline_dispatch_task_execute_btn).performClick();
        OfflineLoadPersonnelActivity personnel = next(task, OfflineLoadPersonnelActivity.class);
        // The platform chosen here is the "A02" that the upload tests later find as platform and
        // balconyNo.
        choosePlatform(personnel, R.id.activity_offline_load_personnel_picture_platform_no_tv, "A02", "A03");
        addLoader(personnel, R.id.activity_offline_load_personnel_picture_add_personnel_tv);
        CameraSteps.takePhoto(personnel, personnel.findViewById(R.id.activity_offline_load_personnel_picture_car_preCool_photo_recycler));
        CameraSteps.takePhoto(personnel, personnel.findViewById(R.id.activity_offline_load_personnel_picture_car_box_photo_recycler));
        personnel.findViewById(R.id.activity_offline_load_personnel_picture_execute_btn).performClick();
        return next(personnel, OfflineLoadScanActivity.class);
    }

    /** The finished load plan chosen again in the 离线装车 list and its upload confirmed. */
    private void retryUpload(MenuFragmentActivity menu) {
        OfflineDispatchTaskActivity task = open(menu, "/pda/offlineEntrucking");
        scan(LOAD_PLAN);
        ScanSteps.clickRow(task.findViewById(R.id.activity_offline_dispatch_task_recycler_view), 0);
        task.findViewById(R.id.activity_offline_dispatch_task_execute_btn).performClick();
        assertEquals("调度单：" + LOAD_PLAN + "，已完成装车，是否需要现在数据上传", ScanSteps.confirm());
    }

    /** The unload plan chosen again in the 离线卸车 list: an unloading plan goes straight to the scan screen. */
    private OfflineUnloadScanActivity resumeUnload(MenuFragmentActivity menu) {
        // A plan with unloading under way goes straight to the scan screen, so next() must find
        // OfflineUnloadScanActivity there.
        OfflineDispatchTaskActivity task = open(menu, "/pda/offlineUpload");
        scan(UNLOAD_PLAN);
        ScanSteps.clickRow(task.findViewById(R.id.activity_offline_dispatch_task_recycler_view), 0);
        task.findViewById(R.id.activity_offline_dispatch_task_execute_btn).performClick();
        return next(task, OfflineUnloadScanActivity.class);
    }

    /** 暂存 on the unload scan screen, confirmed: back to the menu. */
    private void stash(OfflineUnloadScanActivity unload) {
        // The inventory button is the 暂存 action. Once confirmed, the screen is finishing and is
        // dropped from screens.
        unload.findViewById(R.id.activity_offline_unload_scan_inventory_btn).performClick();
        assertEquals("是否暂存离线卸车扫描操作？", ScanSteps.confirm());
        assertTrue(unload.isFinishing());
        screens.remove(unload).pause();
    }

    /** taskStatus of the load plan's row on the device. */
    private static String localStatus() {
        // Returns null when the plan has no row on the device.
        try (Cursor c = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(
                "select taskStatus from pdaOfflineDispatchPlan where dispatchNo = ?", new String[]{LOAD_PLAN})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** uploadState of the load plan's row on the device (1 uploaded, 2 uploading, 0 not yet). */
    private static int uploadState() {
        // Returns -1 when the row is missing, so a deleted row is not mistaken for state 0.
        try (Cursor c = PdaApplication.getInstance().getSQLiteDatabase().rawQuery(
                "select uploadState from pdaOfflineDispatchPlan where dispatchNo = ?", new String[]{LOAD_PLAN})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Logs in and downloads only 离线调度单 in 资料下载; returns the menu. */
    private MenuFragmentActivity downloadPlans() {
        // Polls until both plan numbers have rows on the device, since the download completes
        // asynchronously.
        MenuFragmentActivity menu = login(USER, PASSWORD);
        download(menu);
        waitFor("the plans", () -> count("pdaOfflineDispatchPlan where dispatchNo in ('" + LOAD_PLAN + "', '" + UNLOAD_PLAN + "')") == 2);
        return menu;
    }

    /**
     * Every list row titled 离线调度单 is tapped to select it before the download starts. The download
     * button turning enabled again marks the end of the download, after which the screen is
     * finished.
     */
    private void download(MenuFragmentActivity menu) {
        PersonalCentre.tap(menu, R.id.activity_personal_center_list_data_download);
        DownloadDataActivity download = startNext(menu, DownloadDataActivity.class);
        ListView list = download.findViewById(R.id.activity_download_data_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("离线调度单".equals(((DownloadDataItemModel) list.getAdapter().getItem(i)).getTitle())) {
                PersonalCentre.tapRow(list, i);
            }
        }
        download.findViewById(R.id.activity_download_data_download_btn).performClick();
        waitFor("the download", () -> download.findViewById(R.id.activity_download_data_download_btn).isEnabled());
        download.finish();
    }

    private NetworkInfo offline() {
        // The current NetworkInfo is returned before the active network is set to null, which is
        // what the app checks for offline mode.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    private void online(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    /**
     * The menu route starts OfflineDispatchTaskActivity, which next() takes from the menu's
     * started intents.
     */
    private OfflineDispatchTaskActivity open(MenuFragmentActivity menu, String uri) {
        MenuRoutes.open(menu, uri);
        return next(menu, OfflineDispatchTaskActivity.class);
    }

    /**
     * The argument is pasted after "from", so it may carry a where clause, e.g.
     * "pdaOfflineDispatchPlan where dispatchNo = '...'"; count(*) always returns one row.
     */
    private static int count(String tableAndWhere) {
        try (Cursor c = PdaApplication.getInstance().getSQLiteDatabase().rawQuery("select count(*) from " + tableAndWhere, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
