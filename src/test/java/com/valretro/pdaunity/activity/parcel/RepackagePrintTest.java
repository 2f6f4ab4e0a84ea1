package com.valretro.pdaunity.activity.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.activity.print.Printer;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PdaMenuType;
import com.valretro.pdaunity.utils.common.RegexTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import server.BackendServer;

/**
 * 打包管理, the label: a package made on the screen is printed on the Bluetooth printer (Robolectric's
 * Bluetooth shadows: the bytes that reach the socket are what the printer gets) with the CPCL that the print
 * service draws for its task number; a reprint of a package no longer held is refused.
 */
public class RepackagePrintTest extends AppTestBase {

    private static final String PRINTER_MAC = "00:11:22:33:44:88";
    private static final String SUB1 = "10000000000100030001";

    private BluetoothAdapter adapter;

    @Before
    public void setUpPrinter() throws Exception {
        adapter = Printer.adapter(app);
        Printer.save(app, adapter, PRINTER_MAC, "HANYIN");
    }

    @Test
    public void aNewPackageIsPrintedWithItsTaskNumberAndAReprintNeedsThePackage() throws Exception {
        RepackageManageActivity screen = openJob(PdaMenuType.TASKMGR_REPACKAGE.getValue(), RepackageManageActivity.class);
        waitFor("the printer", () -> "打印机连接成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the material types", () -> RegexTool.isMaterial("ZAB001000001"));
        ByteArrayOutputStream received = Printer.receives(adapter.getRemoteDevice(PRINTER_MAC));

        scan("ZAB001000001");
        waitFor("the material", () -> "ZAB001000001".equals(text(screen, R.id.activity_repackaging_material_tv)));
        EditText waybill = screen.findViewById(R.id.activity_repackaging_waybill_et);
        waybill.setText(SUB1);
        waybill.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the sub-waybill", () -> SUB1.equals(text(screen, R.id.activity_repackaging_add_waybill_tv)));
        screen.findViewById(R.id.activity_repackaging_submit).performClick();
        waitFor("the label", () -> "打印完成".equals(ShadowToast.getTextOfLatestToast()) && Printer.pages(received) == 1);

        JsonObject record = BackendServer.state().find("repackages", "materialNo", "ZAB001000001");
        assertNotNull(record);
        String taskNo = record.get("packageTaskNo").getAsString();
        String cpcl = Printer.text(received);
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200") && cpcl.endsWith("FORM\r\nPRINT\r\n"));
        assertTrue(cpcl, cpcl.contains("BARCODE 128 2 0 88 0 160 " + taskNo));
        assertTrue(cpcl, cpcl.contains("物资:ZAB001000001") && cpcl.contains("子单:" + SUB1) && cpcl.contains("打包网点:上海青浦分拨中心"));

        // scanned again, the package offers a reprint; taken apart meanwhile elsewhere, the service refuses it
        ShadowToast.reset();
        waitFor("the screen to take scans", () -> ready(screen));
        scan("ZAB001000001");
        waitFor("the packed dialog", () -> "当前箱号已打包，请打印或拆包".equals(dialogMessage()));
        BackendServer.state().list("repackages").remove(record);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
        waitFor("the refusal", () -> ("打包任务" + taskNo + "不存在").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Printer.pages(received));
    }

    private static String text(RepackageManageActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
