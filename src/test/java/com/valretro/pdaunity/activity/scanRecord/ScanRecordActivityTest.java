/*
 * Tests the 扫描查询 screen against twelve receive scans seeded into BackendServer with today's time.
 * The screen opens filtered by this device and this user, shows ten rows plus a more row, and
 * loads the next page when that row is tapped. Turning the user filter off and querying again
 * brings in a colleague's scan, and scanning a waybill lists only its scans or toasts that there
 * are none.
 */
package com.valretro.pdaunity.activity.scanRecord;

import static com.valretro.pdaunity.activity.menu.ScanSteps.clickRow;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.ScanSteps;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import server.BackendServer;

/** 扫描查询: the site's scans of today by type, page by page, by this user, or by a scanned waybill. */
public class ScanRecordActivityTest extends AppTestBase {

    /** Receive scans of this site made today on this device, as uploads leave them: eleven by the user, one by a colleague. */
    private static void receivedToday() {
        // Timestamps use the current minute, so the seeded scans always fall on the day the test
        // runs.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        for (int i = 1; i <= 12; i++) {
            JsonObject rec = new JsonObject();
            // i runs from 1 to 12, giving ids 101 to 112 and waybills 100000000111 to
            // 100000000122, with hewbNo equal to ewbNo.
            rec.addProperty("id", String.valueOf(100 + i));
            rec.addProperty("ewbNo", "1000000001" + (10 + i));
            rec.addProperty("hewbNo", "1000000001" + (10 + i));
            rec.addProperty("scanType", 1100);
            rec.addProperty("orgCode", "S001");
            // Only i = 12 belongs to the colleague, so the user owns eleven scans and the device
            // all twelve.
            rec.addProperty("createBy", i == 12 ? "13800000002" : USER);
            rec.addProperty("createByName", i == 12 ? "李娜" : "张伟");
            rec.addProperty("scanEquipment", "860123450000001");
            rec.addProperty("gmtCreate", now);
            BackendServer.state().list("scanRecords").add(rec);
        }
    }

    @Test
    public void pagesTheScansOfTodayAndFiltersThem() {
        receivedToday();
        MenuFragmentActivity menu = login(USER, PASSWORD);
        ScanSteps.openQuery(menu, "扫描查询");
        ScanRecordActivity screen = startNext(menu, ScanRecordActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_scan_record_list_view);
        // first this device and this user (both marked when the screen opens): ten rows and the "more" row
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 11);
        // Position 10 is the more row; tapping it loads the remaining scan.
        clickRow(list, 10);
        // After paging, position 10 holds the eleventh scan, with view type 0, and no more row
        // follows.
        waitFor("the last page", () -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 0);

        // this device only: the colleague's scan too
        screen.findViewById(R.id.activity_scan_record_device_view_layout).performClick();
        screen.findViewById(R.id.top_right_tv).performClick();
        // Twelve device scans fill the first page, so position 10 is the more row again, with view
        // type 1.
        waitFor("the device's first page", () -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 1);
        clickRow(list, 10);
        // Ten rows plus the two remaining scans make twelve, with no more row.
        waitFor("the device's scans", () -> list.getAdapter().getItemCount() == 12);

        // 100000000113 is the seeded scan with i = 3, so exactly one row is expected.
        scan("100000000113");
        waitFor("the scans of the waybill", () -> list.getAdapter().getItemCount() == 1);
        scan("100000000012");
        // A waybill with no seeded scan clears the list and shows the empty-result toast.
        waitFor("no scan of that waybill here", () -> "暂未查询到扫描数据".equals(toast()));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
