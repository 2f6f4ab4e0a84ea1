package com.valretro.pdaunity.activity.pickUp;

import static com.valretro.pdaunity.activity.menu.ScanSteps.clickRow;
import static com.valretro.pdaunity.activity.menu.ScanSteps.confirm;
import static com.valretro.pdaunity.activity.menu.ScanSteps.startedForResult;
import static com.valretro.pdaunity.activity.menu.ScanSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** 自取点入库: a pickup point of the site chosen, waybills scanned, one revoked locally, the rest stored in. */
public class ParcelPickupPointActivityTest extends AppTestBase {


    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void storesScannedWaybillsInTheChosenPickupPoint() {
        ParcelPickupPointActivity screen = openJob("/pda/pickUpPoint", ParcelPickupPointActivity.class);
        scan("100000000013");
        assertEquals("请选择自提点信息", toast());
        screen.findViewById(R.id.activity_parcel_pick_up_point_next_station_tv).performClick();
        waitFor("the pickup points", () -> screen.getSupportFragmentManager().findFragmentByTag("pickupPointDialogFragment") != null);
        View points = ((DialogFragmentProvider) screen.getSupportFragmentManager()
                .findFragmentByTag("pickupPointDialogFragment")).contentView();
        clickRow(points.findViewById(R.id.dialog_parcel_pickup_point_rv), 0);
        points.findViewById(R.id.dialog_parcel_pickup_point_submit_btn).performClick();
        assertEquals("青浦华新自提点", text(screen, R.id.activity_parcel_pick_up_point_next_station_tv));

        scan("100000000013");
        waitFor("the waybill", () -> "3".equals(text(screen, R.id.activity_parcel_pick_up_point_show_num_tv)));
        scan("10000000001200020001");
        waitFor("the sub-waybill", () -> "4".equals(text(screen, R.id.activity_parcel_pick_up_point_show_num_tv)));
        assertEquals("2", text(screen, R.id.activity_parcel_pick_up_point_show_ticket_num_tv));
        scan("100000000013");
        assertEquals("此单已扫描，不可重复扫描", toast());
        scan("10000000001300030002");
        waitFor("the sub-waybill of a listed waybill refused", () -> "子单10000000001300030002的主单100000000013已扫描".equals(toast()));
        scan("100000000099");
        waitFor("the unknown waybill refused", () -> "运单100000000099不存在".equals(toast()));

        screen.findViewById(R.id.activity_parcel_pick_up_point_revocation_btn).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen, ParcelPickupRevokeActivity.class);
        ParcelPickupRevokeActivity revoke = Robolectric.buildActivity(ParcelPickupRevokeActivity.class, asked.intent).setup().get();
        ((EditText) revoke.findViewById(R.id.activity_parcel_pickup_revoke_scan_waybill_no_et)).setText("10000000001200020001");
        revoke.findViewById(R.id.activity_parcel_pickup_revoke_scan_query_btn).performClick();
        revoke.findViewById(R.id.activity_parcel_pickup_revoke_scan_submit_btn).performClick();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(revoke).getResultIntent());
        assertEquals("3", text(screen, R.id.activity_parcel_pick_up_point_show_num_tv));
        assertEquals("1", text(screen, R.id.activity_parcel_pick_up_point_show_ticket_num_tv));

        screen.findViewById(R.id.activity_parcel_pick_up_point_submit_btn).performClick();
        assertEquals("确认提交", confirm());
        waitFor("the upload", () -> "0".equals(text(screen, R.id.activity_parcel_pick_up_point_show_num_tv)));
        assertEquals("P001", BackendServer.state().find("pickupRecords", "waybillNo", "100000000013").get("pickUpPointCode").getAsString());
        assertNull(BackendServer.state().find("pickupRecords", "waybillNo", "100000000012"));

        scan("100000000013");
        waitFor("the stored waybill refused", () -> "运单100000000013已入库自提点青浦华新自提点".equals(toast()));
    }
}
