/*
 * Drives the 留仓扫描 screen opened from the server's menu, scans codes and checks what the screen
 * reports, what the backend state stores and what the query screen lists. Each scan's upload ends
 * in a dialog whose message resultMessage waits for. A second result is told apart from the first
 * by passing the earlier dialog. AbnormalSteps closes those dialogs and reads toasts.
 */
package com.valretro.pdaunity.activity.keepStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.quality.AbnormalSteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.BackendServer;

/** 留仓扫描: a scanned sub-waybill is kept with the chosen reason, saved locally and uploaded; the query finds it. */
public class KeepStorageScanActivityTest extends AppTestBase {

    @Test
    public void scannedSubWaybillIsKeptAndFoundByTheQuery() {
        KeepStorageScanActivity screen = openJob("/pda/keepStorage", KeepStorageScanActivity.class);
        // With no choice made, the screen starts on this reason, and it is the one sent with the
        // scan below.
        assertEquals("客户要求延迟派送", ((TextView) screen.findViewById(R.id.activity_keep_storage_type_tv)).getText().toString());

        // The 20-digit code is a sub-waybill; the backend keeps it under its first twelve digits
        // as ewbNo, 100000000001 here.
        scan("10000000000100030002");
        assertEquals("成功上传1条", resultMessage(null));
        List<JsonObject> kept = BackendServer.state().where("keepStorages", "ewbNo", "100000000001");
        assertEquals(1, kept.size());
        // The displayed reason travels as the cause code, so 客户要求延迟派送 must map to CUSTOMER_DELAY.
        assertEquals("CUSTOMER_DELAY", kept.get(0).get("keepCause").getAsString());
        // After a successful upload, nothing stays in the local not-uploaded count.
        assertEquals("0", ((TextView) screen.findViewById(R.id.activity_keep_storage_not_upload_count_tv)).getText().toString());

        screen.findViewById(R.id.top_right_tv).performClick();
        KeepStorageQueryActivity query = startNext(screen, KeepStorageQueryActivity.class);
        ((EditText) query.findViewById(R.id.activity_keep_storage_query_waybill_no_et)).setText("100000000001");
        query.findViewById(R.id.activity_keep_storage_query_confirm_btn).performClick();
        RecyclerView list = query.findViewById(R.id.activity_keep_storage_query_list_view);
        // The query answers asynchronously, so the test waits until exactly the one kept record is
        // listed.
        waitFor("the kept waybill to be listed", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void unknownWaybillStaysPendingAndTheSameKeepIsRefusedTheSameDay() {
        KeepStorageScanActivity screen = openJob("/pda/keepStorage", KeepStorageScanActivity.class);
        scan("100000000009");
        // The backend knows no such waybill, so the upload fails and the message names the failed
        // number.
        assertEquals("成功上传0条, 上传失败 1条,分别是：100000000009,请查看对应失败列表原因!", resultMessage(null));
        // This dialog is kept so the next resultMessage waits for a newer one and doesn't read
        // this message again.
        Dialog shown = ShadowDialog.getLatestDialog();
        AbnormalSteps.confirm();
        // The failed record stays saved locally and counted as pending, yet nothing reached the
        // backend.
        assertEquals("1", ((TextView) screen.findViewById(R.id.activity_keep_storage_not_upload_count_tv)).getText().toString());
        assertTrue(BackendServer.state().where("keepStorages", "scanNo", "100000000009").isEmpty());

        scan("100000000003");
        // One pending failure doesn't stop a later good scan from uploading on its own.
        assertEquals("成功上传1条", resultMessage(shown));
        AbnormalSteps.confirm();
        scan("100000000003");
        // The repeat is refused at once with a toast, and the backend still holds a single record
        // for this number.
        assertEquals("当前单号今天已存在同类型的留仓扫描", AbnormalSteps.toast());
        assertEquals(1, BackendServer.state().where("keepStorages", "scanNo", "100000000003").size());
    }

    /** The message of the dialog (other than the given one) that tells the upload's outcome, once it shows. */
    private static String resultMessage(Dialog before) {
        // A dialog counts only once it is showing, is not the one passed in and has the custom
        // message view, which skips dialogs of other layouts.
        waitFor("the upload result", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.dialog_custom_layout_message_tv) != null;
        });
        // The dialog is looked up again after the wait; String.valueOf turns a null text into the
        // string "null", so the assertion fails with a message rather than throwing.
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_message_tv)).getText());
    }
}
