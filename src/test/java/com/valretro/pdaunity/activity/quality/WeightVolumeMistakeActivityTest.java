/*
 * Tests the 差重差方 screen. In the first test a waybill is looked up and its origin site appears;
 * three pieces of 100 by 50 by 40 at 60 weight are entered, and the volume and settlement weight
 * are computed. The test then picks the declare type, a responsible site, a remark and a photo,
 * submits, checks the record stored in BackendServer, and finds it on the query screen with its
 * state. In the second test an unknown waybill is refused, and so is a piece count above the
 * waybill's, which leaves no computed weight and no record.
 */
package com.valretro.pdaunity.activity.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;

import org.junit.Test;

import server.BackendServer;

/** 差重差方: reviewed weight and sizes of a waybill, the settlement weight computed, declared with a photo; queried. */
public class WeightVolumeMistakeActivityTest extends AppTestBase {

    @Test
    public void weightVolumeMistakeIsDeclaredAndQueried() {
        WeightVolumeMistakeActivity screen = openJob("/quality/weightVolumeMistake", WeightVolumeMistakeActivity.class);
        query(screen, "100000000001");
        // The station field is filled from the waybill lookup itself, before anything is picked.
        assertEquals("上海浦东网点", text(screen, R.id.activity_weight_volume_mistake_station_tv));
        measure(screen, "3");
        // 100 × 50 × 40 = 200000 per piece, and three pieces give 600000, which is expected as
        // 0.6000: a millionth of the raw product, to four decimals.
        assertEquals("0.6000", text(screen, R.id.activity_weight_volume_mistake_waybill_total_volume_et));
        screen.findViewById(R.id.activity_weight_volume_mistake_vol_statistics_btn).performClick();
        // The expected 199.80 is not the 60 typed as weight; divided by the 0.6000 volume it gives
        // 333.
        waitFor("the settlement weight", () -> "199.80".equals(text(screen, R.id.activity_weight_volume_mistake_waybill_total_real_weight_tv)));

        screen.findViewById(R.id.activity_weight_volume_mistake_type_tv).performClick();
        waitFor("the declare types", () -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        AbnormalSteps.popupRow(R.id.popup_window_layout_list_view, "差重差方");
        // Picking a site here replaces the origin site shown after the lookup, and the stored
        // responsibleOrgCode must be S002.
        screen.findViewById(R.id.activity_weight_volume_mistake_station_tv).performClick();
        AbnormalSteps.pickSites(screen, R.id.activity_station_choose_list_view, "杭州萧山分拨中心");
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_remark_et)).setText("实际重量偏大");
        AbnormalSteps.takePhoto(screen, screen.findViewById(R.id.activity_weight_volume_mistake_photo_recycler));

        screen.findViewById(R.id.activity_weight_volume_mistake_bottom_tools_submit_btn).performClick();
        waitFor("the declaration", () -> "数据提交成功".equals(AbnormalSteps.toast()));
        JsonObject declared = BackendServer.state().find("weightVolumeMistakes", "wayBillNo", "100000000001");
        assertEquals("199.80", declared.get("reviewSettWeight").getAsString());
        assertEquals("S002", declared.get("responsibleOrgCode").getAsString());
        // The row labelled 差重差方 must be stored as the code WEIGHT_VOLUME.
        assertEquals("WEIGHT_VOLUME", declared.get("declareTypeCode").getAsString());
        // goodsInfo joins length, width, height and piece count as typed in measure, separated by
        // asterisks.
        assertEquals("100*50*40*3", declared.get("goodsInfo").getAsString());

        screen.findViewById(R.id.top_right_tv).performClick();
        WeightVolumeMistakeQueryActivity query = startNext(screen, WeightVolumeMistakeQueryActivity.class);
        ((EditText) query.findViewById(R.id.activity_weight_volume_mistake_waybill_no_et)).setText("100000000001");
        query.findViewById(R.id.activity_weight_volume_mistake_query_waybill_query_btn).performClick();
        RecyclerView list = query.findViewById(R.id.activity_weight_volume_mistake_query_recycler);
        waitFor("the declaration to be listed", () -> list.getAdapter().getItemCount() == 1);
        // the row reads its state from the declaration step of the process log
        View row = AbnormalSteps.row(list, 0);
        assertEquals("待处理", ((TextView) row.findViewById(R.id.activity_weight_volume_mistake_query_item_upload_state_tv)).getText().toString());
    }

    @Test
    public void unknownWaybillAndTooManyPiecesAreRefused() {
        WeightVolumeMistakeActivity screen = openJob("/quality/weightVolumeMistake", WeightVolumeMistakeActivity.class);
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_waybill_no_et)).setText("100000000009");
        screen.findViewById(R.id.activity_weight_volume_mistake_waybill_query_btn).performClick();
        // An unknown number gives the not-found toast and nothing else.
        waitFor("the refusal", () -> "未查询到此单信息".equals(AbnormalSteps.toast()));

        query(screen, "100000000002");
        measure(screen, "3");
        screen.findViewById(R.id.activity_weight_volume_mistake_vol_statistics_btn).performClick();
        // 3 pieces is more than waybill 100000000002 holds, so the statistics button is refused
        // synchronously and the settlement weight stays empty.
        assertEquals("不可超过运单的总件数", AbnormalSteps.toast());
        assertEquals("", text(screen, R.id.activity_weight_volume_mistake_waybill_total_real_weight_tv));
        assertTrue(BackendServer.state().list("weightVolumeMistakes").isEmpty());
    }

    /**
     * The wait needs both the number still in the field and a non-empty station, because the
     * station is what the lookup fills.
     */
    private void query(WeightVolumeMistakeActivity screen, String waybillNo) {
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_waybill_no_et)).setText(waybillNo);
        screen.findViewById(R.id.activity_weight_volume_mistake_waybill_query_btn).performClick();
        waitFor("the waybill and its route", () -> waybillNo.equals(text(screen, R.id.activity_weight_volume_mistake_waybill_no_et))
                && text(screen, R.id.activity_weight_volume_mistake_station_tv).length() > 0);
    }

    /**
     * Enters the piece count given, plus fixed measures: weight 60 and sizes 100, 50 and 40. The
     * expected volume and goodsInfo values follow from these.
     */
    private static void measure(WeightVolumeMistakeActivity screen, String pieces) {
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_waybill_total_piece_et)).setText(pieces);
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_waybill_total_weight_et)).setText("60");
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_waybill_vol_len_et)).setText("100");
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_waybill_vol_width_et)).setText("50");
        ((EditText) screen.findViewById(R.id.activity_weight_volume_mistake_waybill_vol_height_et)).setText("40");
    }

    /**
     * Reads a field's text as a String, giving "" for an empty field.
     */
    private static String text(WeightVolumeMistakeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
