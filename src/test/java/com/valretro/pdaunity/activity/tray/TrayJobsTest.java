/*
 * Drives the tray screens end to end: each test opens a job by its menu value, feeds scans and
 * waits for the screen to change, then checks both the views and the tray's subWaybills array in
 * BackendServer's state. A screen started for a result is captured with peekNextStartedActivity
 * before startNext. Its result is then handed back by hand with receiveResult, so the calling
 * screen reacts only at that point. Dialogs are answered through confirmDialog, which waits for
 * the exact message before pressing confirm.
 */
package com.valretro.pdaunity.activity.tray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.station.StationChooseActivity;
import com.valretro.pdaunity.model.enums.PdaMenuType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 集托, 子单管理, 合托, 拆托. */
public class TrayJobsTest extends AppTestBase {

    /**
     * Sub-waybill that binds to TP10000001 with no unbind question and shows 杭州萧山分拨中心 as next
     * station; the cycle-material test expects it refused for 南京集配站.
     */
    private static final String FREE_SUB = "10000000000300010001";

    @Test
    public void buildBindsScannedSubWaybillsToTheTrayAndRepealTakesThemOff() {
        TrayWaybillScanActivity build = openJob(PdaMenuType.TRAYMGR_TRAYLASHING.getValue(), TrayWaybillScanActivity.class);
        EditText trayNo = build.findViewById(R.id.activity_tray_waybill_scan_tray_no_et);
        TextView pieces = build.findViewById(R.id.activity_tray_waybill_scan_piece_count_tv);
        // The tray scan is awaited through the tray field's text, then through waitScanReady,
        // before any sub-waybill is scanned.
        scan("TP10000001");
        waitFor("the tray", () -> "TP10000001".equals(trayNo.getText().toString()));
        waitScanReady(build);
        scan(FREE_SUB);
        // The piece count reading 1 marks the bind. The screen then shows the next station and the
        // centre-org bind type, and the server's tray record lists the sub-waybill.
        waitFor("the bind", () -> "1".equals(pieces.getText().toString()));
        assertEquals("杭州萧山分拨中心", ((TextView) build.findViewById(R.id.activity_tray_waybill_scan_next_station_tv)).getText().toString());
        assertEquals(getString(R.string.bind_type_center_org_title),
                ((TextView) build.findViewById(R.id.activity_tray_waybill_scan_consolidation_method_tv)).getText().toString());
        assertTrue(subs("TP10000001").contains(new JsonPrimitive(FREE_SUB)));

        // the waybill row opens its details
        RecyclerView rows = build.findViewById(R.id.activity_tray_waybill_scan_recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        // tapRow binds a fresh holder for row 0 and clicks it, which must start the details screen
        // with a source extra.
        tapRow(rows, 0);
        TrayWaybillScanDetailsActivity details = startNext(build, TrayWaybillScanDetailsActivity.class);
        assertTrue(details.getIntent().hasExtra("source"));

        // 撤销: the sub-waybill comes off the tray on the server too
        build.findViewById(R.id.activity_tray_waybill_scan_repeal_btn).performClick();
        // The repeal intent is peeked before startNext so that its result can later be delivered
        // to build with receiveResult.
        Intent asked = shadowOf(build).peekNextStartedActivity();
        TrayRepealWaybillScanActivity repeal = startNext(build, TrayRepealWaybillScanActivity.class);
        type(repeal, FREE_SUB);
        repeal.findViewById(R.id.activity_tray_repeal_waybill_scan_submit_btn).performClick();
        // The repeal screen finishes itself after the server call, and the server's record of
        // TP10000001 is already empty before build hears of it.
        waitFor("the repeal", repeal::isFinishing);
        assertEquals("撤销扫描成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, subs("TP10000001").size());
        // Only once the repeal result is delivered does build drop the row, so the piece count
        // goes from 1 to 0.
        shadowOf(build).receiveResult(asked, Activity.RESULT_OK, shadowOf(repeal).getResultIntent());
        assertEquals("0", pieces.getText().toString());

        // finishing the tray closes the screen
        scan(FREE_SUB);
        waitFor("the second bind", () -> "1".equals(pieces.getText().toString()));
        build.findViewById(R.id.activity_tray_waybill_scan_submit_btn).performClick();
        confirmDialog("确认物资TP10000001集货完成？");
        assertTrue(build.isFinishing());
    }

    @Test
    public void buildRefusesASubWaybillOnAnotherTray() {
        TrayWaybillScanActivity build = openJob(PdaMenuType.TRAYMGR_TRAYLASHING.getValue(), TrayWaybillScanActivity.class);
        EditText trayNo = build.findViewById(R.id.activity_tray_waybill_scan_tray_no_et);
        // Typing the number and pressing the query button is the manual path in place of a scan.
        trayNo.setText("TP10000001");
        build.findViewById(R.id.activity_tray_waybill_scan_tray_query_btn).performClick();
        waitScanReady(build);

        // a sub-waybill already on TP10000003
        scan("10000000000100030001");
        waitFor("the unbind question", () -> "子单[10000000000100030001]在物资[TP10000003]内,是否需要与物资解绑".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_cancel_btn).performClick();
        assertEquals(0, subs("TP10000001").size());
        assertEquals(2, subs("TP10000003").size());
    }

    @Test
    public void buildOnACycleMaterialRefusesASubWaybillOffTheChosenDestination() {
        TrayWaybillScanActivity build = openJob(PdaMenuType.TRAYMGR_TRAYLASHING.getValue(), TrayWaybillScanActivity.class);
        EditText trayNo = build.findViewById(R.id.activity_tray_waybill_scan_tray_no_et);
        scan("JB10000001");
        waitFor("the material", () -> "JB10000001".equals(trayNo.getText().toString()));
        waitScanReady(build);

        // the destination is chosen in StationChooseActivity: 南京集配站 is not on the waybill's route
        build.findViewById(R.id.activity_tray_waybill_scan_next_station_tv).performClick();
        // Peeked before startNext so that the chosen station can be returned to build through
        // receiveResult.
        Intent asked = shadowOf(build).peekNextStartedActivity();
        StationChooseActivity stations = startNext(build, StationChooseActivity.class);
        RecyclerView list = stations.findViewById(R.id.activity_station_choose_list_view);
        ((EditText) stations.findViewById(R.id.activity_station_choose_key_et)).setText("南京");
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        assertTrue(stations.isFinishing());
        shadowOf(build).receiveResult(asked, Activity.RESULT_OK, shadowOf(stations).getResultIntent());
        assertEquals("南京集配站", ((TextView) build.findViewById(R.id.activity_tray_waybill_scan_next_station_tv)).getText().toString());
        // The scan is refused with a toast because the chosen station is not the sub-waybill's
        // destination, and JB10000001 stays empty.
        scan(FREE_SUB);
        waitFor("the refusal", () -> "目的站不一致：子单目的站并非[南京集配站]，无法加入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, subs("JB10000001").size());
    }

    @Test
    public void buildMergesTheCurrentTrayIntoAScannedEmptyOne() {
        TrayWaybillScanActivity build = openJob(PdaMenuType.TRAYMGR_TRAYLASHING.getValue(), TrayWaybillScanActivity.class);
        TextView pieces = build.findViewById(R.id.activity_tray_waybill_scan_piece_count_tv);
        // TP10000006 already holds one sub-waybill, so loading it shows piece count 1.
        scan("TP10000006");
        waitFor("the tray and its waybill", () -> "1".equals(pieces.getText().toString()));
        waitScanReady(build);
        // A second tray scanned while one is loaded asks whether to change or merge. Confirming
        // opens the merge screen with TP10000006 as source and TP10000002 as target.
        scan("TP10000002");
        confirmDialog("已扫描物资[TP10000006]是否需要更换或合并物资[TP10000002]");
        Intent asked = shadowOf(build).peekNextStartedActivity();
        TrayMergeScanActivity merge = startNext(build, TrayMergeScanActivity.class);
        TextView target = merge.findViewById(R.id.activity_tray_merge_scan_dst_tv);
        waitFor("both trays", () -> "TP10000002".equals(target.getText().toString()));
        waitScanReady(merge);
        merge.findViewById(R.id.activity_tray_merge_scan_submit_btn).performClick();
        confirmDialog("确认合并");
        waitFor("合并成功", () -> "合并成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, subs("TP10000006").size());
        assertEquals(1, subs("TP10000002").size());

        // The back button sets RESULT_OK on the merge screen, and passing that result to build
        // makes build finish.
        merge.findViewById(R.id.activity_tray_merge_scan_back_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(merge).getResultCode());
        shadowOf(build).receiveResult(asked, Activity.RESULT_OK, new Intent());
        assertTrue(build.isFinishing());
    }

    @Test
    public void subWaybillManageRemovesAndAddsOnSubmit() {
        TrayManageWaybillScanActivity manage = openJob(PdaMenuType.TRAYMGR_TRAYMANAGE.getValue(), TrayManageWaybillScanActivity.class);
        // TP10000003 starts with two sub-waybills, 0001 and 0002, so the total reads 2.
        scan("TP10000003");
        TextView total = manage.findViewById(R.id.activity_tray_waybill_manage_scan_total_tv);
        waitFor("the tray", () -> "2".equals(total.getText().toString()));
        waitScanReady(manage);
        // A scanned sub-waybill already on the tray counts as a removal and one not on it as an
        // addition. These stay pending on the screen until submit.
        scan("10000000000100030001");
        TextView del = manage.findViewById(R.id.activity_tray_waybill_manage_scan_del_tv);
        TextView add = manage.findViewById(R.id.activity_tray_waybill_manage_scan_add_tv);
        waitFor("the removal", () -> "1".equals(del.getText().toString()));
        waitScanReady(manage);
        scan("10000000000100030003");
        waitFor("the addition", () -> "1".equals(add.getText().toString()));
        waitScanReady(manage);
        scan("10000000000100030002");
        waitFor("the second removal", () -> "2".equals(del.getText().toString()));

        // 撤销 drops the second removal before anything is sent
        manage.findViewById(R.id.activity_tray_waybill_manage_scan_repeal_btn).performClick();
        // This repeal works on the pending list only: once its result is back, the removal count
        // falls from 2 to 1, so 0002 stays on the tray.
        Intent asked = shadowOf(manage).peekNextStartedActivity();
        TrayRepealWaybillScanActivity repeal = startNext(manage, TrayRepealWaybillScanActivity.class);
        type(repeal, "10000000000100030002");
        repeal.findViewById(R.id.activity_tray_repeal_waybill_scan_submit_btn).performClick();
        shadowOf(manage).receiveResult(asked, Activity.RESULT_OK, shadowOf(repeal).getResultIntent());
        assertEquals("1", del.getText().toString());

        manage.findViewById(R.id.activity_tray_waybill_manage_scan_submit_btn).performClick();
        confirmDialog("提交后物资与子单绑定关系将会发生变化");
        waitFor("the upload", () -> "数据上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Worked result: start {0001, 0002}, remove 0001, add 0003, giving {0002, 0003}, size 2.
        JsonArray subs = subs("TP10000003");
        assertEquals(2, subs.size());
        assertTrue(subs.contains(new JsonPrimitive("10000000000100030002")));
        assertTrue(subs.contains(new JsonPrimitive("10000000000100030003")));
    }

    @Test
    public void mergeMovesTheSourceTraysSubWaybillsOntoTheTarget() {
        TrayMergeScanActivity merge = openJob(PdaMenuType.TRAYMGR_MERGE.getValue(), TrayMergeScanActivity.class);
        TextView subPieces = merge.findViewById(R.id.activity_tray_merge_scan_src_sub_waybill_piece_tv);
        TextView target = merge.findViewById(R.id.activity_tray_merge_scan_dst_tv);
        scan("TP10000006");
        // The first source scan counts its one sub-waybill and binds its row checked.
        waitFor("the source", () -> "1".equals(subPieces.getText().toString()));
        // its waybill is counted as selected, and its row shows the tick
        assertTrue(((CheckBox) boundRow(merge.findViewById(R.id.activity_tray_merge_scan_recycler_view), 0)
                .findViewById(R.id.activity_tray_merge_scan_item_check_cb)).isChecked());
        waitScanReady(merge);
        // the first source moves the focus to the target box; a tap on the source box brings it back
        merge.findViewById(R.id.activity_tray_merge_scan_src_layout).performClick();
        scan("TP10000032");
        waitFor("the second source", () -> "2".equals(subPieces.getText().toString()));
        waitScanReady(merge);
        assertEquals("", target.getText().toString());
        // Tapping the target layout makes the next scan the target.
        merge.findViewById(R.id.activity_tray_merge_scan_dst_layout).performClick();
        scan("TP10000002");
        waitFor("the target", () -> "TP10000002".equals(target.getText().toString()));
        merge.findViewById(R.id.activity_tray_merge_scan_submit_btn).performClick();
        confirmDialog("确认合并");
        waitFor("合并成功", () -> "合并成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both sources end empty, and each source's sub-waybill is now on TP10000002.
        assertEquals(0, subs("TP10000006").size());
        assertEquals(0, subs("TP10000032").size());
        assertTrue(subs("TP10000002").contains(new JsonPrimitive("10000000000600020001")));
        assertTrue(subs("TP10000002").contains(new JsonPrimitive("10000000003500010001")));
    }

    @Test
    public void mergeRefusesATargetWithAnotherRoute() {
        TrayMergeScanActivity merge = openJob(PdaMenuType.TRAYMGR_MERGE.getValue(), TrayMergeScanActivity.class);
        TextView subPieces = merge.findViewById(R.id.activity_tray_merge_scan_src_sub_waybill_piece_tv);
        scan("TP10000006");
        waitFor("the source", () -> "1".equals(subPieces.getText().toString()));
        waitScanReady(merge);
        // TP10000004 goes to 南京集配站, TP10000006 to 杭州萧山分拨中心
        scan("TP10000004");
        waitFor("the refusal", () -> "目的站流向不一致".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) merge.findViewById(R.id.activity_tray_merge_scan_dst_tv)).getText().toString());
        merge.findViewById(R.id.activity_tray_merge_scan_submit_btn).performClick();
        assertEquals("请扫描合并到的物资编码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, subs("TP10000004").size());
        assertEquals(1, subs("TP10000006").size());
    }

    @Test
    public void unbindFreesEveryWaybillOfTheTray() {
        TrayUnbindWaybillScanActivity unbind = openJob(PdaMenuType.TRAYMGR_UNBINDTRAY.getValue(), TrayUnbindWaybillScanActivity.class);
        EditText trayNo = unbind.findViewById(R.id.activity_tray_unbind_waybill_scan_tray_no_et);
        // a sub-waybill finds its tray
        scan("10000000000200020001");
        waitFor("the tray", () -> "TP10000004".equals(trayNo.getText().toString()));
        assertEquals("1", ((TextView) unbind.findViewById(R.id.activity_tray_unbind_waybill_scan_waybill_piece_count_tv)).getText().toString());
        unbind.findViewById(R.id.activity_tray_unbind_waybill_scan_submit_btn).performClick();
        confirmDialog("确认物资TP10000004解绑");
        // The unbind counts as done only when the server record is empty and the tray field has
        // been cleared.
        waitFor("the unbind", () -> subs("TP10000004").size() == 0 && "".equals(trayNo.getText().toString()));

        // the tray is empty now: nothing left to unbind
        trayNo.setText("TP10000004");
        unbind.findViewById(R.id.activity_tray_unbind_waybill_scan_tray_query_btn).performClick();
        waitFor("the state", () -> "TP10000004物资状态:未使用 不可进行解除绑定关系操作".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unbindRefusesATrayOfAnotherOrg() {
        TrayUnbindWaybillScanActivity unbind = openJob(PdaMenuType.TRAYMGR_UNBINDTRAY.getValue(), TrayUnbindWaybillScanActivity.class);
        EditText trayNo = unbind.findViewById(R.id.activity_tray_unbind_waybill_scan_tray_no_et);
        // According to the refusal text, TP10000005 belongs to another org than the one unbinding.
        // So the server keeps its sub-waybill and the field keeps the number.
        scan("10000000000200020002");
        waitFor("the tray", () -> "TP10000005".equals(trayNo.getText().toString()));
        unbind.findViewById(R.id.activity_tray_unbind_waybill_scan_submit_btn).performClick();
        confirmDialog("确认物资TP10000005解绑");
        waitFor("the refusal", () -> "物资TP10000005属于上海浦东网点，上海青浦分拨中心不能解除绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, subs("TP10000005").size());
        assertEquals("TP10000005", trayNo.getText().toString());
    }

    /** Types a number into the repeal screen and queries it, as the user does without the scanner. */
    private static void type(TrayRepealWaybillScanActivity repeal, String subWaybillNo) {
        ((EditText) repeal.findViewById(R.id.activity_tray_repeal_waybill_scan_waybill_no_et)).setText(subWaybillNo);
        repeal.findViewById(R.id.activity_tray_repeal_waybill_scan_query_btn).performClick();
        // Exactly one matching sub-waybill must be shown before submit is pressed.
        assertEquals("1", ((TextView) repeal.findViewById(R.id.activity_tray_repeal_waybill_scan_show_num_tv)).getText().toString());
    }

    /** What a tap on a row does: the row as the adapter binds it, clicked. */
    private static void tapRow(RecyclerView list, int position) {
        boundRow(list, position).performClick();
    }

    /** The row as the adapter binds it into a new holder. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View boundRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound instead of looking up a laid-out child, so the row's
        // views exist without relying on the list's layout pass. Raw types are used because the
        // adapter's holder type is not known here.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private String getString(int id) {
        // Resolves the string through app, the application held by AppTestBase.
        return app.getString(id);
    }

    private static JsonArray subs(String trayNo) {
        // Reads the tray's subWaybills array straight from the server state, so the asserts check
        // what the server holds and not what a screen shows.
        return BackendServer.state().find("trays", "trayNo", trayNo).getAsJsonArray("subWaybills");
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet or the latest one lacks the custom message view,
        // so a waited condition stays false instead of throwing.
        if (dialog == null || dialog.findViewById(R.id.dialog_custom_layout_message_tv) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.dialog_custom_layout_message_tv)).getText().toString();
    }

    private static void confirmDialog(String message) {
        // Waiting for the exact message first makes sure the confirm press goes to the intended
        // dialog and not to an older one.
        waitFor(message, () -> message.equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_confirm_btn).performClick();
    }
}
