/*
 * Covers 打包管理 on RepackageManageActivity. One test binds a scanned material to a typed sub-waybill
 * and finds it through the paged record query. The other retries a missing package task number,
 * unbinds a package, and sees the server refuse to unbind a package that is no longer bound.
 * open() stores a printer in shared preferences, enables Bluetooth and waits for both the printer
 * connection and the downloaded material types, so scans are sorted as material codes. Choices are
 * made in CustomDialog through the latest ShadowDialog, and click() idles the main looper so the
 * button's handlers run before the next check.
 */
package com.valretro.pdaunity.activity.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PdaMenuType;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 打包管理: RepackageManageActivity with the printer chosen earlier (Robolectric's Bluetooth). */
public class RepackageJobTest extends AppTestBase {

    /**
     * A sub-waybill of waybill 100000000001, as the bound record shows.
     */
    private static final String SUB1 = "10000000000100030001";

    @Test
    public void aScannedMaterialAndTypedWaybillAreBoundAndFoundInTheRecords() {
        RepackageManageActivity screen = open();
        // A scanned code recognised as a material fills the material line; its size and weight
        // appear in the details text.
        scan("ZAB001000001");
        assertEquals("ZAB001000001", waitText(screen, R.id.activity_repackaging_material_tv, "ZAB001000001"));
        assertEquals("600*400*300mm | 2.5KG", text(screen, R.id.activity_repackaging_add_material_details_tv));
        EditText waybill = screen.findViewById(R.id.activity_repackaging_waybill_et);
        waybill.setText(SUB1);
        // IME_ACTION_SEARCH sends the typed number the way the keyboard's search key would.
        waybill.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitText(screen, R.id.activity_repackaging_add_waybill_tv, SUB1);
        assertEquals("**mm | 15.2KG", text(screen, R.id.activity_repackaging_add_waybill_details_tv));

        screen.findViewById(R.id.activity_repackaging_submit).performClick();
        // Submit creates the package record on the backend with the sub-waybill, its waybill and a
        // task number starting with PK.
        waitFor("the bind", () -> BackendServer.state().find("repackages", "materialNo", "ZAB001000001") != null);
        JsonObject record = BackendServer.state().find("repackages", "materialNo", "ZAB001000001");
        assertEquals(SUB1, record.get("subWaybillNo").getAsString());
        assertEquals("100000000001", record.get("waybillNo").getAsString());
        assertTrue(record.get("packageTaskNo").getAsString().startsWith("PK"));
        // A successful bind hides the scan section again, ready for the next package.
        waitFor("the cleared form", () -> screen.findViewById(R.id.activity_repackaging_add_scan_layout).getVisibility() == View.GONE);

        // the records tab: the paged query by the sub-waybill, then by the material
        screen.findViewById(R.id.activity_repackaging_record_btn).performClick();
        RecyclerView records = screen.findViewById(R.id.activity_repackaging_record_recycler_view);
        EditText query = screen.findViewById(R.id.activity_repackaging_record_scan_waybill_tray_no_et);
        // Sub-waybill 10000000000200020002 is already packed with ZAB001000003, so the query by
        // that number lists that one package.
        query.setText("10000000000200020002");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the old package", () -> records.getAdapter().getItemCount() == 1
                && "ZAB001000003".equals(rowText(records, R.id.item_repackage_manage_materials_tv)));
        query.setText("ZAB001000001");
        // The query button is a second way to search, alongside the editor action used above.
        screen.findViewById(R.id.activity_repackaging_record_query_btn).performClick();
        waitFor("the new package", () -> records.getAdapter().getItemCount() == 1
                && "ZAB001000001".equals(rowText(records, R.id.item_repackage_manage_materials_tv)));
    }

    @Test
    public void unbindOfWhatIsNoLongerBoundIsRefusedAndAMissingTaskNumberIsRetried() {
        RepackageManageActivity screen = open();
        // a package whose task number was not made: 重试 asks for it again
        scan("ZAB001000003");
        assertEquals("任务号生成失败，请重试", shownDialog());
        // The confirm button is 重试: a task number starting with PK is requested and stored on
        // record "1".
        click(R.id.dialog_custom_layout_confirm_btn);
        JsonObject old = BackendServer.state().find("repackages", "id", "1");
        waitFor("the task number", () -> old.has("packageTaskNo"));
        assertTrue(old.get("packageTaskNo").getAsString().startsWith("PK"));
        // Copied after the task number exists, so the same bound record can be put back after the
        // unbind.
        JsonObject copy = old.deepCopy();

        // a bound material offers reprint or unbind; unbind takes the package apart
        waitScanReady(screen);
        scan("ZAB001000003");
        assertEquals("当前箱号已打包，请打印或拆包", shownDialog());
        // In this dialog the cancel button is the unbind choice; it deletes record "1" on the
        // backend.
        click(R.id.dialog_custom_layout_cancel_btn);
        waitFor("the unbind", () -> BackendServer.state().find("repackages", "id", "1") == null);

        // unbound meanwhile by another PDA: the server refuses to unbind it again
        BackendServer.state().list("repackages").add(copy);
        waitScanReady(screen);
        scan("10000000000200020002");
        assertEquals("当前单号已打包，请打印或拆包", shownDialog());
        // remove(0) takes the first record, expected to be the copy just added, so the record is
        // gone before unbind is chosen.
        BackendServer.state().list("repackages").remove(0);
        click(R.id.dialog_custom_layout_cancel_btn);
        // The server refuses to unbind what is no longer bound; the toast names both the material
        // and the sub-waybill.
        waitFor("the refusal", () -> "物资ZAB001000003未与运单10000000000200020002打包，无需拆包".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(BackendServer.state().find("repackages", "materialNo", "ZAB001000003"));
    }

    /** The printer saved earlier by BluetoothManagerActivity, Bluetooth on, the job opened from the menu. */
    private RepackageManageActivity open() {
        // The Bluetooth adapter is switched on through its shadow so the screen can connect to the
        // saved printer.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        BluetoothModel printer = new BluetoothModel();
        printer.setMacAddress("00:11:22:AA:BB:CC");
        printer.setDeviceBrand("HM-A300");
        printer.setTitle("HM-A300");
        // The printer is stored as JSON under the "blueToothMac" key, where the screen reads the
        // printer chosen earlier.
        SharedPreUtils.setString(app, "blueToothMac", JsonUtils.toJson(printer));
        RepackageManageActivity screen = openJob(PdaMenuType.TASKMGR_REPACKAGE.getValue(), RepackageManageActivity.class);
        waitFor("the printer", () -> "打印机连接成功".equals(ShadowToast.getTextOfLatestToast()));
        // material codes are told apart by the material types downloaded after the login
        waitFor("the material types", () -> RegexTool.isMaterial("ZAB001000001"));
        return screen;
    }

    /** Waits for a CustomDialog to show and returns its message. */
    private static String shownDialog() {
        // Polls because the dialog is shown asynchronously after a scan or a network reply.
        waitFor("the dialog", () -> message() != null);
        return message();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null when there is no dialog, when it is hidden, or when it lacks the custom
        // message view, so waitFor keeps polling.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_custom_layout_message_tv);
        return message == null ? null : message.getText().toString();
    }

    private static void click(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        // Idling the main looper runs whatever the button's click posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String waitText(RepackageManageActivity screen, int id, String expected) {
        waitFor(expected, () -> expected.equals(text(screen, id)));
        // Returns the expected text so that callers can use it inside assertEquals.
        return expected;
    }

    private static String text(RepackageManageActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, int id) {
        // The list is measured and laid out at a fixed 1080×4000 so that a view holder exists for
        // position 0. Otherwise the method returns null and waitFor keeps trying.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
