/*
 * Drives the express-query screen from login to the detail list. An unknown waybill number is
 * refused with a toast. A sub-waybill scan then fills the waybill's goods, pieces, sites, planned
 * and actual routes and bill time. The detail button opens a second screen whose list holds the
 * waybill's scans. Each check that depends on a server answer waits on the screen instead of
 * asserting at once.
 */
package com.valretro.pdaunity.activity.track;

import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.ScanSteps;

import org.junit.Test;

/** 快件查询: a scanned sub-waybill's waybill, its routes and its scans, as the stand-in holds them. */
public class TrackWaybillInfoActivityTest extends AppTestBase {

    /**
     * Reads a text view by id as a plain String, so that assertEquals compares text and not
     * CharSequence instances.
     */
    private static String text(TrackWaybillInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWaybillAndItsTrack() {
        MenuFragmentActivity menu = login(USER, PASSWORD);
        ScanSteps.openQuery(menu, "快件查询");
        TrackWaybillInfoActivity screen = startNext(menu, TrackWaybillInfoActivity.class);
        scan("100000000099");
        // The refusal only shows as a toast, so the wait polls the latest toast text against the
        // exact message built from the scanned number.
        waitFor("the unknown waybill refused", () -> "运单100000000099不存在".equals(toast()));

        scan("10000000001200020002");
        // Only the goods name is waited on, and the fields below are asserted right away, so they
        // must be filled no later than the goods name.
        waitFor("the waybill", () -> "冷鲜三文鱼".equals(text(screen, R.id.activity_track_waybill_info_goods_name_tv)));
        assertEquals("100000000012", text(screen, R.id.activity_track_waybill_info_waybill_no_et));
        assertEquals("2", text(screen, R.id.activity_track_waybill_info_pieces_tv));
        assertEquals("上海浦东网点", text(screen, R.id.activity_track_waybill_info_send_site_tv));
        assertEquals("上海青浦分拨中心", text(screen, R.id.activity_track_waybill_info_arrive_site_tv));
        assertEquals("上海浦东网点-上海青浦分拨中心", text(screen, R.id.activity_track_waybill_info_plan_route_tv));
        assertEquals("上海浦东网点", text(screen, R.id.activity_track_waybill_info_actual_route_tv));
        // Only the day prefix is compared, so the time-of-day part of the bill time never affects
        // the test.
        assertTrue(text(screen, R.id.activity_track_waybill_info_bill_time_tv).startsWith("2026-12-01"));

        screen.findViewById(R.id.activity_track_waybill_info_query_detail_btn).performClick();
        // startNext is called only once the click has queued the detail screen's intent.
        waitFor("the detail screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        TrackWaybillDetailInfoActivity detail = startNext(screen, TrackWaybillDetailInfoActivity.class);
        RecyclerView rows = detail.findViewById(R.id.activity_track_waybill_detail_info_rv);
        // Three rows are expected, one for each scan the server holds for this waybill.
        waitFor("the scans of the waybill", () -> rows.getAdapter().getItemCount() == 3);
    }
}
