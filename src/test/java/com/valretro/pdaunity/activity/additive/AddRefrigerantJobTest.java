/*
 * Opens 添加冷媒, checks that the list holds the two records of the user's org, and opens the first
 * one. It changes its first count from 2 to 5, saves it, and checks both the stored record and the
 * reloaded list. rowText measures and lays out the list by hand so its view holders exist before
 * rows are read.
 */
package com.valretro.pdaunity.activity.additive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PdaMenuType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 添加冷媒: AddRefrigerantActivity. */
public class AddRefrigerantJobTest extends AppTestBase {

    @Test
    public void theOrgsRecordsAreListedAndAChangedCountIsSaved() {
        AddRefrigerantActivity screen = openJob(PdaMenuType.TASKMGR_ADDREFRIGERANT.getValue(), AddRefrigerantActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_add_refrigerant_recycler_view);
        // the records of the user's org S001 only
        waitFor("the records", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("100000000001", rowText(list, 0, R.id.activity_add_refrigerant_waybill_tv));
        // A row lists its materials as name*count, separated by two spaces; one material shows no
        // count.
        assertEquals("冰袋*2  干冰*1  保温棉", rowText(list, 0, R.id.activity_add_refrigerant_supplies_tv));

        // A row tap loads that record into the edit fields below the list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the work the click posted before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("冰袋", ((TextView) screen.findViewById(R.id.activity_add_refrigerant_material1_tv)).getText().toString());
        EditText count1 = screen.findViewById(R.id.activity_add_refrigerant_count1_et);
        assertEquals("2", count1.getText().toString());
        // Only the first count changes; the other materials keep their values, so the reloaded row
        // shows 冰袋*5 with the rest unchanged.
        count1.setText("5");
        screen.findViewById(R.id.activity_add_refrigerant_submit_btn).performClick();
        waitFor("the save", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved value is checked in the backend state itself, not only on screen.
        JsonObject record = BackendServer.state().find("refrigerants", "id", "1");
        assertEquals(5, record.get("materialCount1").getAsInt());

        // the list is queried again and shows the new count
        waitFor("the reloaded list", () -> list.getAdapter().getItemCount() == 2
                && "冰袋*5  干冰*1  保温棉".equals(rowText(list, 0, R.id.activity_add_refrigerant_supplies_tv)));
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // The list is never attached to a window here, so holders exist only after an explicit
        // measure and layout; at 4000 px tall, the first rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position has no holder, such as before the adapter has rows; the waits
        // treat null as not yet.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
