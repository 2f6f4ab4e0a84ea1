/*
 * Checks that materials created with printing switched on are sent to the saved Bluetooth printer.
 * A request for 11 exceeds the limit of 10, so the request is refused for printing though the
 * trays are still created. A request for 2 is then printed, and the bytes reaching the printer's
 * socket are read back as CPCL to find both new codes. setUpPrinter() must save the printer before
 * the screen opens; the same adapter field is then used to look up the device whose socket is
 * captured.
 */
package com.valretro.pdaunity.activity.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.activity.print.Printer;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PdaMenuType;
import com.valretro.pdaunity.view.SwitchButton;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import server.BackendServer;

/**
 * 物资管理, the labels: materials made for the typed count go straight to the Bluetooth printer (Robolectric's
 * Bluetooth shadows: the bytes that reach the socket are what the printer gets) with the CPCL that the print
 * service draws for those materials.
 */
public class ParcelPrintTest extends AppTestBase {

    private static final String PRINTER_MAC = "00:11:22:33:44:66";

    /**
     * Obtained in setUpPrinter() and reused in the test, so the captured socket belongs to the
     * printer that was saved.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUpPrinter() throws Exception {
        adapter = Printer.adapter(app);
        Printer.save(app, adapter, PRINTER_MAC, "HANYIN");
    }

    @Test
    public void createdMaterialsArePrintedWithTheirCodes() throws Exception {
        ParcelActivity parcel = openJob(PdaMenuType.TRAYMGR_PARCEL.getValue(), ParcelActivity.class);
        // The tray count before the test; new trays are found by index from here.
        int before = BackendServer.state().list("trays").size();

        // more than one print takes (10) is refused as a whole: nothing reaches the printer
        View dialog = createDialog(parcel);
        ((EditText) dialog.findViewById(R.id.dialog_create_materials_count_et)).setText("11");
        dialog.findViewById(R.id.dialog_create_materials_submit_btn).performClick();
        waitFor("the refusal", () -> "每次打印数不能超过10条".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal applies only to printing: all eleven trays are still created on the backend.
        assertEquals(before + 11, BackendServer.state().list("trays").size());

        // Capture starts after the refusal, so only the second request's bytes are read.
        ByteArrayOutputStream received = Printer.receives(adapter.getRemoteDevice(PRINTER_MAC));
        dialog = createDialog(parcel);
        ((EditText) dialog.findViewById(R.id.dialog_create_materials_count_et)).setText("2");
        dialog.findViewById(R.id.dialog_create_materials_submit_btn).performClick();
        // Both the 打印完成 toast and two pages must appear, because the toast alone does not prove
        // every label arrived.
        waitFor("the two labels", () -> "打印完成".equals(ShadowToast.getTextOfLatestToast()) && Printer.pages(received) == 2);

        JsonArray trays = BackendServer.state().list("trays");
        assertEquals(before + 13, trays.size());
        // The refused eleven occupy indexes before to before+10, so the printed pair sits at
        // before+11 and before+12; with before = 5 that is 16 and 17.
        String first = trays.get(before + 11).getAsJsonObject().get("trayNo").getAsString();
        String second = trays.get(before + 12).getAsJsonObject().get("trayNo").getAsString();
        String cpcl = Printer.text(received);
        // The label data must open with the page header and close with FORM and PRINT.
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200") && cpcl.endsWith("FORM\r\nPRINT\r\n"));
        assertTrue(cpcl, cpcl.contains("BARCODE 128 2 0 88 0 120 " + first) && cpcl.contains("BARCODE 128 2 0 88 0 120 " + second));
        assertTrue(cpcl, cpcl.contains("物资编码 临时集包") && cpcl.contains("所属:上海青浦分拨中心"));
        // the eleven refused earlier are not among them
        assertFalse(cpcl, cpcl.contains(trays.get(before).getAsJsonObject().get("trayNo").getAsString()));
    }

    /** Opens the 建包 dialog with printing switched on. */
    private static View createDialog(ParcelActivity parcel) {
        // Idling the main looper lets the dialog fragment transaction run, so the fragment can be
        // found by its tag.
        parcel.findViewById(R.id.top_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragmentProvider) parcel.getSupportFragmentManager()
                .findFragmentByTag("createMaterialDialogFragment")).contentView();
        ((SwitchButton) dialog.findViewById(R.id.dialog_create_materials_print_state_select_btn)).setChecked(true);
        return dialog;
    }


}
