/*
 * Checks that a bag finished during real-time unloading asks to print its label. Once a printer is
 * saved through `Printer`, the label goes to that device and the bag's `printCnt` rises in the
 * server state. `unloadScreen` opens the scan screen for the plan. `packBag` gets a bag number,
 * scans one piece in, finishes the bag and returns its server record. The test then answers the
 * print question and checks the bytes the printer received. The Bluetooth adapter is enabled
 * before each test so that the print path can reach a device.
 */
package com.valretro.pdaunity.activity.stowage.unload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.activity.print.Printer;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.MenuRoutes;
import com.valretro.pdaunity.activity.stowage.StowageTestBase;
import com.valretro.pdaunity.activity.stowage.task.RealUnloadTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import server.BackendServer;

/**
 * 实时卸车, the bag label: a bag packed while unloading and finished is printed on the Bluetooth printer
 * (Robolectric's Bluetooth shadows) with the CPCL that the print service draws for it, and its print count goes up.
 */
public class BagLabelPrintTest extends StowageTestBase {

    /**
     * The seeded plan that both bags are unloaded from; `plan()` reads it.
     */
    private static final String UNLOAD_PLAN = "DP202612140000004";
    private static final String PRINTER_MAC = "00:11:22:33:44:77";

    private BluetoothAdapter adapter;

    @Before
    public void setUpBluetooth() throws Exception {
        // Enabled through its shadow, so the screen finds Bluetooth on and the outcome depends
        // only on whether a printer is saved.
        adapter = Printer.adapter(app);
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void aFinishedBagIsPrintedAndItsPrintCounted() throws Exception {
        RealUnloadScanDispatchBatchActivity unload = unloadScreen();
        JsonObject bag = packBag(unload, "10000000000500020001");

        // no printer chosen yet: the screen asks for one
        confirm("是否需要包信息打印？");
        assertEquals("请连接蓝牙打印机设备", ShadowToast.getTextOfLatestToast());
        assertFalse(bag.has("printCnt"));

        // a second bag, with the printer saved
        Printer.save(app, adapter, PRINTER_MAC, "HANYIN");
        JsonObject second = packBag(unload, "10000000000500020002");
        // The receiving stream is taken before the print is confirmed, so it can hold the bytes
        // the screen sends.
        ByteArrayOutputStream received = Printer.receives(adapter.getRemoteDevice(PRINTER_MAC));
        confirm("是否需要包信息打印？");
        waitFor("the printed bag", () -> "包信息打印成功".equals(ShadowToast.getTextOfLatestToast()));

        String bagNo = second.get("bagNo").getAsString();
        String cpcl = Printer.text(received);
        // The label must be one whole CPCL job, from its header line to the `FORM` and `PRINT`
        // that end it.
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200") && cpcl.endsWith("FORM\r\nPRINT\r\n"));
        // The bag number appears both as text and as a Code 128 barcode.
        assertTrue(cpcl, cpcl.contains("包号:" + bagNo) && cpcl.contains("BARCODE 128 2 0 88 0 200 " + bagNo));
        assertTrue(cpcl, cpcl.contains("件数:1") && cpcl.contains("温层:冷藏"));
        // The count is 1 on the printed bag. The first bag, whose print failed, still has no
        // count.
        assertEquals(1, second.get("printCnt").getAsInt());
        assertFalse(bag.has("printCnt"));
    }

    /** Gets a new bag on the screen, unloads the piece into it and finishes it; -> the bag as the stand-in holds it. */
    private JsonObject packBag(RealUnloadScanDispatchBatchActivity unload, String piece) {
        // The same button first obtains a bag and, once its text reads 集包完成, finishes it.
        unload.findViewById(R.id.activity_real_unload_scan_obtain_bag_no_btn).performClick();
        confirm("获取包号");
        waitFor("the new bag", () -> "集包完成".equals(text(unload, R.id.activity_real_unload_scan_obtain_bag_no_btn)));
        // The newest bag in the server state is taken as the one just created, so this must run
        // only after the wait above.
        JsonObject bag = BackendServer.state().list("bags").get(BackendServer.state().list("bags").size() - 1).getAsJsonObject();
        // Counted before the scan, so the wait below can require exactly one more unloaded entry.
        int unloaded = plan().getAsJsonArray("unloaded").size();
        scan(piece);
        waitFor("the piece in the bag", () -> bag.getAsJsonArray("hewbNos").size() == 1 && ready(unload)
                && plan().getAsJsonArray("unloaded").size() == unloaded + 1);
        unload.findViewById(R.id.activity_real_unload_scan_obtain_bag_no_btn).performClick();
        confirm("集包完成");
        // Waits for the server's bag record to reach status 2 after the finish is confirmed.
        waitFor("the finished bag", () -> bag.get("bagStatus").getAsInt() == 2);
        return bag;
    }

    /** 实时卸车 from the menu for a plan already unloading, as StowageJobsTest#unloadIntoNewBag reaches it. */
    private RealUnloadScanDispatchBatchActivity unloadScreen() {
        // Set before the search, so the task screen finds the plan already at this status.
        plan().addProperty("taskStatus", "55");
        MenuFragmentActivity menu = login(USER, PASSWORD);
        MenuRoutes.open(menu, "/pda/unloadScan");
        RealUnloadTaskActivity task = next(menu, RealUnloadTaskActivity.class);
        // Scanning the plan number searches for it, unlike `openUnloading`, which types the plate.
        scan(UNLOAD_PLAN);
        // The single row is not clicked here; execute is pressed right after it appears.
        waitFor("the plan", () -> rows(task, R.id.activity_real_unload_layout_recycler_view) == 1);
        task.findViewById(R.id.activity_real_unload_layout_execute_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_seal_collate_layout_bottom_confirm_btn).performClick();
        RealUnloadScanDispatchBatchActivity unload = next(task, RealUnloadScanDispatchBatchActivity.class);
        waitFor("the carried waybill", () -> rows(unload, R.id.activity_real_unload_scan_waybill_recycler_view) == 1 && ready(unload));
        return unload;
    }

    private static JsonObject plan() {
        return plan(UNLOAD_PLAN);
    }
}
