/*
 * Drives 改单审核 from the waiting list into the details screen. Approving must change both the audit
 * record and the waybill, then reload the waiting list empty. A change another auditor decided
 * meanwhile must be refused and leave the waybill alone. The tab buttons must switch the list
 * between waiting, passed and rejected records. The details screen is started for result, and its
 * result is handed back to the list by hand, as the system would.
 */
package com.valretro.pdaunity.activity.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.quality.AbnormalSteps;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** 改单审核: the waiting list, the details of a change, approve; a change decided meanwhile is refused. */
public class AmendmentAuditActivityTest extends AppTestBase {

    @Test
    public void approvedChangeLeavesTheWaitingListAndChangesTheWaybill() {
        AmendmentAuditActivity list = openJob("/pda/waybillAudit", AmendmentAuditActivity.class);
        // The request is kept so its intent can be matched when the result is delivered.
        ShadowActivity.IntentForResult asked = openFirst(list);
        AmendmentAuditDetailsActivity details = details(asked);
        assertEquals("待审核", ((TextView) details.findViewById(R.id.activity_amendment_audit_details_status_tv)).getText().toString());

        details.findViewById(R.id.activity_amendment_audit_details_audit_pass_btn).performClick();
        // Approving asks first; confirm answers the question and returns its text.
        assertEquals("确认审核通过", AbnormalSteps.confirm());
        // The details screen finishes only when the approval succeeds.
        waitFor("the approval", details::isFinishing);
        assertEquals("审核成功", AbnormalSteps.toast());
        assertEquals("PASS_AUDIT", BackendServer.state().find("waybillAudits", "id", "AU1001").get("auditStatus").getAsString());
        // The waybill now carries the goods name from the change, not the old one.
        assertEquals("速冻汤圆", BackendServer.state().find("waybills", "waybillNo", "100000000001").get("goodsName").getAsString());

        // Delivering the result is what makes the list query again.
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        TextView empty = list.findViewById(R.id.activity_amendment_audit_empty_tv);
        // The empty view appears only after the reload returns no waiting records.
        waitFor("the waiting list to reload empty", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无待审核数据", empty.getText().toString());
    }

    @Test
    public void changeDecidedMeanwhileIsNotDecidedAgain() {
        AmendmentAuditActivity list = openJob("/pda/waybillAudit", AmendmentAuditActivity.class);
        AmendmentAuditDetailsActivity details = details(openFirst(list));
        // another auditor rejects it while this one reads it
        BackendServer.state().find("waybillAudits", "id", "AU1001").addProperty("auditStatus", "REJECT_AUDIT");

        details.findViewById(R.id.activity_amendment_audit_details_audit_pass_btn).performClick();
        AbnormalSteps.confirm();
        // Polled with contains, because the toast text arrives only once the request answers.
        waitFor("the refusal", () -> AbnormalSteps.toast().contains("不能重复审核"));
        assertEquals("改单记录AU1001已审核驳回，不能重复审核", AbnormalSteps.toast());
        // A refused approval leaves the details screen open.
        assertFalse(details.isFinishing());
        // The waybill keeps its old goods name, so the change was not applied.
        assertEquals("冷冻水饺", BackendServer.state().find("waybills", "waybillNo", "100000000001").get("goodsName").getAsString());
    }

    @Test
    public void decidedChangesAreListedUnderTheirTabs() {
        AmendmentAuditActivity list = openJob("/pda/waybillAudit", AmendmentAuditActivity.class);
        RecyclerView recycler = list.findViewById(R.id.activity_amendment_recycler_view);
        waitFor("the waiting list", () -> "100000000001".equals(firstWaybill(recycler)));

        list.findViewById(R.id.activity_amendment_audit_pass_btn).performClick();
        // Each tab button queries its own list; the passed list holds only 100000000002.
        waitFor("the passed list", () -> "100000000002".equals(firstWaybill(recycler)));
        assertEquals(1, recycler.getAdapter().getItemCount());
        // Decided rows label their right button 详情.
        assertEquals("详情", ((TextView) AbnormalSteps.row(recycler, 0).findViewById(R.id.activity_amendment_audit_item_right_btn)).getText().toString());

        list.findViewById(R.id.activity_amendment_audit_reject_btn).performClick();
        waitFor("the rejected list", () -> "100000000003".equals(firstWaybill(recycler)));
        assertEquals(1, recycler.getAdapter().getItemCount());

        list.findViewById(R.id.activity_amendment_audit_waiting_btn).performClick();
        // Returning to the waiting tab queries the waiting list again.
        waitFor("the waiting list again", () -> "100000000001".equals(firstWaybill(recycler)));
    }

    /** The waybill number that the list's first row shows, or null while the list is empty. */
    private static String firstWaybill(RecyclerView recycler) {
        // Checked first, since there is no first row to read while the list is empty.
        if (recycler.getAdapter().getItemCount() == 0) {
            return null;
        }
        return ((TextView) AbnormalSteps.row(recycler, 0).findViewById(R.id.activity_amendment_audit_item_waybill_tv)).getText().toString();
    }

    /** Waits for the waiting list and taps 详情 of its first row; returns the details screen it asked for. */
    private static ShadowActivity.IntentForResult openFirst(AmendmentAuditActivity list) {
        RecyclerView recycler = list.findViewById(R.id.activity_amendment_recycler_view);
        // The 详情 button exists only after the waiting list has loaded.
        waitFor("the waiting list", () -> recycler.getAdapter().getItemCount() > 0);
        AbnormalSteps.row(recycler, 0).findViewById(R.id.activity_amendment_audit_item_right_btn).performClick();
        // The click posts the start; idling records it so it can be read next.
        shadowOf(Looper.getMainLooper()).idle();
        // This call takes the request off the shadow's queue, so it can be read only once.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AmendmentAuditDetailsActivity.class.getName(), asked.intent.getComponent().getClassName());
        return asked;
    }

    private static AmendmentAuditDetailsActivity details(ShadowActivity.IntentForResult asked) {
        // Built directly rather than through startNext, so AppTestBase does not track or end it.
        AmendmentAuditDetailsActivity details = Robolectric.buildActivity(AmendmentAuditDetailsActivity.class, asked.intent).setup().get();
        TextView waybill = details.findViewById(R.id.activity_amendment_audit_details_waybill_tv);
        // The waybill field fills once the details request answers.
        waitFor("the details", () -> waybill.getText().length() > 0);
        assertEquals("100000000001", waybill.getText().toString());
        return details;
    }
}
