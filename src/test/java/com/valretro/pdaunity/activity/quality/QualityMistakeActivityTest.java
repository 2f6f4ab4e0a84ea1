/*
 * Tests the 差错申报 screen against the BackendServer state. In the first test a waybill is looked up,
 * its piece count is overridden, and a duty site, an error type and class, a remark and a photo
 * are chosen before the declaration is submitted; the stored record is checked and the query
 * screen finds it. In the second test an unknown dispatch number is refused, and so is a
 * submission with no duty site, and no record is stored.
 */
package com.valretro.pdaunity.activity.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;

import org.junit.Test;

import server.BackendServer;

/** 差错申报: a waybill's mistake declared with duty site, type, class and photo; the query shows it. */
public class QualityMistakeActivityTest extends AppTestBase {

    @Test
    public void mistakeIsDeclaredAndQueried() {
        QualityMistakeActivity screen = openJob("/quality/mistakeUpload", QualityMistakeActivity.class);
        // The lookup fills the piece field with 3, the waybill's count, and the next line
        // overrides it with 2, which is what the stored errorNum must show.
        query(screen, "100000000001", "3");
        ((EditText) screen.findViewById(R.id.activity_quality_mistake_waybill_total_piece_et)).setText("2");
        screen.findViewById(R.id.activity_quality_mistake_station_tv).performClick();
        // The picker is opened by the station field's click, and the site picked there is expected
        // to be stored with dutySiteId S002.
        AbnormalSteps.pickSites(screen, R.id.activity_station_choose_list_view, "杭州萧山分拨中心");
        choose(screen, R.id.activity_quality_mistake_type_tv, "操作差错");
        // The class list is chosen after the type, and the chosen class becomes errorTypeTwoName
        // in the record.
        choose(screen, R.id.activity_quality_mistake_error_state_tv, "错分");
        ((EditText) screen.findViewById(R.id.activity_quality_mistake_remark_et)).setText("分拣错误");
        AbnormalSteps.takePhoto(screen, screen.findViewById(R.id.activity_quality_mistake_photo_recycler));

        screen.findViewById(R.id.activity_quality_mistake_bottom_tools_submit_btn).performClick();
        waitFor("the declaration", () -> "差错申报成功".equals(AbnormalSteps.toast()));
        // Looks the record up by its relateNo, the waybill number that was queried. The single
        // applyFileInfoList entry is the one photo taken by takePhoto.
        JsonObject mistake = BackendServer.state().find("qualityMistakes", "relateNo", "100000000001");
        assertEquals("S002", mistake.get("dutySiteId").getAsString());
        assertEquals("错分", mistake.get("errorTypeTwoName").getAsString());
        assertEquals("2", mistake.get("errorNum").getAsString());
        assertEquals(1, mistake.getAsJsonArray("applyFileInfoList").size());

        screen.findViewById(R.id.top_right_tv).performClick();
        // The top-right button opens the query screen, which startNext is expected to return.
        QualityMistakeQueryActivity query = startNext(screen, QualityMistakeQueryActivity.class);
        ((EditText) query.findViewById(R.id.activity_quality_mistake_query_waybill_no_et)).setText("100000000001");
        query.findViewById(R.id.activity_quality_mistake_query_waybill_query_btn).performClick();
        RecyclerView list = query.findViewById(R.id.activity_quality_mistake_query_details_recycler);
        // Exactly one row is expected, because only one declaration was stored for this number.
        waitFor("the declaration to be listed", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void unknownDispatchAndMissingDutySiteAreRefused() {
        QualityMistakeActivity screen = openJob("/quality/mistakeUpload", QualityMistakeActivity.class);
        ((EditText) screen.findViewById(R.id.activity_quality_mistake_waybill_no_et)).setText("DP202612140000009");
        screen.findViewById(R.id.activity_quality_mistake_waybill_query_btn).performClick();
        // The refusal toast names the dispatch number that was typed.
        waitFor("the refusal", () -> "调度单DP202612140000009不存在".equals(AbnormalSteps.toast()));

        query(screen, "DP202612140000001", "1");
        screen.findViewById(R.id.activity_quality_mistake_bottom_tools_submit_btn).performClick();
        // Checked right after the click with no wait, so the missing-site check must give its
        // toast synchronously, before any request is sent.
        assertEquals("请选择责任网点", AbnormalSteps.toast());
        assertTrue(BackendServer.state().list("qualityMistakes").isEmpty());
    }

    /**
     * Types the number, presses query, and waits until the piece field shows the expected count,
     * which is taken as the sign that the lookup answered.
     */
    private void query(QualityMistakeActivity screen, String number, String pieces) {
        ((EditText) screen.findViewById(R.id.activity_quality_mistake_waybill_no_et)).setText(number);
        screen.findViewById(R.id.activity_quality_mistake_waybill_query_btn).performClick();
        TextView count = screen.findViewById(R.id.activity_quality_mistake_waybill_total_piece_et);
        waitFor("the number to be found", () -> pieces.equals(count.getText().toString()));
    }

    /**
     * Opens the field's choice popup and waits for it to be showing, then taps the named row. The
     * field must then display exactly that name.
     */
    private void choose(QualityMistakeActivity screen, int field, String name) {
        screen.findViewById(field).performClick();
        waitFor("the choices", () -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        AbnormalSteps.popupRow(R.id.popup_window_layout_list_view, name);
        assertEquals(name, ((TextView) screen.findViewById(field)).getText().toString());
    }
}
