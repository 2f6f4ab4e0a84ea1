package com.valretro.pdaunity.activity.problem.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.quality.AbnormalSteps;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import server.BackendServer;

/** 问题件: a scanned waybill reported with a problem type, notified sites and a photo; the query shows it. */
public class ProblemReportQualityScanActivityTest extends AppTestBase {

    @Test
    public void problemIsReportedWithSitesAndPhotoAndQueried() {
        ProblemReportQualityScanActivity screen = openJob("/pda/problemReport", ProblemReportQualityScanActivity.class);
        scanWaybill(screen, "10000000000100030001", "3");
        assertEquals("上海浦东网点", text(screen, R.id.activity_problem_report_quality_notify_site_tv));

        screen.findViewById(R.id.activity_problem_report_quality_notify_site_layout).performClick();
        AbnormalSteps.pickSites(screen, R.id.activity_station_choose_data_source_list_view, "杭州萧山分拨中心");
        chooseType(screen, "货物异常", "外包装破损");
        ((EditText) screen.findViewById(R.id.activity_problem_report_quality_remark)).setText("外箱压坏");
        AbnormalSteps.takePhoto(screen, screen.findViewById(R.id.activity_problem_report_quality_photo_recycler));

        screen.findViewById(R.id.activity_problem_report_quality_execute_btn).performClick();
        waitFor("the report", () -> "问题件上报成功".equals(AbnormalSteps.toast()));
        JsonObject report = BackendServer.state().find("problemReports", "ewbNo", "100000000001");
        assertEquals(new HashSet<>(Arrays.asList("S003", "S002")),
                new HashSet<>(Arrays.asList(report.get("noticeSiteCodes").getAsString().split(","))));
        assertEquals("外包装破损", report.get("problemTypeName").getAsString());
        JsonArray photos = report.getAsJsonArray("urlList");
        assertEquals(1, photos.size());
        String url = photos.get(0).getAsString();
        assertNotNull(BackendServer.state().file(url.substring(url.lastIndexOf('/') + 1)));
        assertEquals("", text(screen, R.id.activity_problem_report_quality_waybill_no_et));

        screen.findViewById(R.id.top_right_tv).performClick();
        ProblemReportQualityQueryActivity query = startNext(screen, ProblemReportQualityQueryActivity.class);
        ((EditText) query.findViewById(R.id.activity_problem_report_quality_query_waybill_no_et)).setText("100000000001");
        query.findViewById(R.id.activity_problem_report_quality_query_waybill_no_btn).performClick();
        RecyclerView list = query.findViewById(R.id.activity_problem_report_quality_query_recycler_view);
        waitFor("the report to be listed", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void unknownWaybillAndMissingPhotoAreRefused() {
        ProblemReportQualityScanActivity screen = openJob("/pda/problemReport", ProblemReportQualityScanActivity.class);
        scan("100000000009");
        waitFor("the refusal", () -> "运单100000000009不存在".equals(AbnormalSteps.toast()));
        assertEquals("", text(screen, R.id.activity_problem_report_quality_waybill_piece_tv));

        scanWaybill(screen, "100000000002", "2");
        chooseType(screen, "货物异常", "外包装破损");
        ((EditText) screen.findViewById(R.id.activity_problem_report_quality_remark)).setText("外箱压坏");
        screen.findViewById(R.id.activity_problem_report_quality_execute_btn).performClick();
        assertEquals("请拍摄问题件图片", AbnormalSteps.toast());
        assertTrue(BackendServer.state().list("problemReports").isEmpty());
    }

    /** A cancelled waybill is refused and leaves neither its number nor its notified site on the form. */
    @Test
    public void cancelledWaybillIsRefusedAndNotKept() {
        ProblemReportQualityScanActivity screen = openJob("/pda/problemReport", ProblemReportQualityScanActivity.class);
        scan("100000000062");
        waitFor("the refusal", () -> "运单已作废,无法做差错申报".equals(AbnormalSteps.toast()));
        assertEquals("", text(screen, R.id.activity_problem_report_quality_waybill_no_et));
        assertEquals("", text(screen, R.id.activity_problem_report_quality_notify_site_tv));
    }

    private void scanWaybill(ProblemReportQualityScanActivity screen, String code, String pieces) {
        scan(code);
        waitFor("the waybill", () -> pieces.equals(text(screen, R.id.activity_problem_report_quality_waybill_piece_tv)));
    }

    private void chooseType(ProblemReportQualityScanActivity screen, String type, String subType) {
        screen.findViewById(R.id.activity_problem_report_quality_problem_type_layout).performClick();
        waitFor("the problem types", () -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        AbnormalSteps.popupRow(R.id.popup_window_problem_type_layout_list_view, type);
        AbnormalSteps.popupRow(R.id.popup_window_problem_type_layout_two_list_view, subType);
        assertEquals(subType, text(screen, R.id.activity_problem_report_quality_problem_type_tv));
    }

    private static String text(ProblemReportQualityScanActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
