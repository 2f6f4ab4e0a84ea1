/*
 * Checks the 物资管理 list against the trays held by BackendServer: the in-use count and rows, the 建包
 * dialog's 1-20 range check, three new materials in the unused tab, and a scanned code narrowing
 * the list to one row. count(state) recomputes the expected numbers from the backend, so the test
 * holds whatever trays exist beforehand.
 */
package com.valretro.pdaunity.activity.parcel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PdaMenuType;
import com.valretro.pdaunity.view.SwitchButton;
import com.valretro.pdaunity.view.dialog.DialogFragmentProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 物资管理; the labels' Bluetooth print is in ParcelPrintTest. */
public class ParcelActivityTest extends AppTestBase {

    @Test
    public void materialsAreCreatedForTheTypedCountAndFoundByTheirCode() {
        ParcelActivity parcel = openJob(PdaMenuType.TRAYMGR_PARCEL.getValue(), ParcelActivity.class);
        RecyclerView list = parcel.findViewById(R.id.activity_parcel_recycler_view);
        TextView inUse = parcel.findViewById(R.id.activity_parcel_state_in_use_count_tv);
        TextView unused = parcel.findViewById(R.id.activity_parcel_state_unused_count_tv);
        // Taken before anything is created, so the unused count can be checked as a difference.
        int unusedBefore = count(1);
        // The in-use label is filled asynchronously; the test polls until it matches the backend
        // count.
        waitFor("the list", () -> String.valueOf(count(2)).equals(inUse.getText().toString()));
        assertEquals(count(2), list.getAdapter().getItemCount());

        // 建包: the count typed in the dialog
        parcel.findViewById(R.id.top_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragmentProvider) parcel.getSupportFragmentManager()
                .findFragmentByTag("createMaterialDialogFragment")).contentView();
        EditText number = dialog.findViewById(R.id.dialog_create_materials_count_et);
        ((SwitchButton) dialog.findViewById(R.id.dialog_create_materials_print_state_select_btn)).setChecked(false);
        number.setText("21");
        dialog.findViewById(R.id.dialog_create_materials_submit_btn).performClick();
        // 21 is outside 1-20: only the range toast appears and nothing is created.
        assertEquals("建包数范围1-20", ShadowToast.getTextOfLatestToast());
        number.setText("3");
        dialog.findViewById(R.id.dialog_create_materials_submit_btn).performClick();
        waitFor("新建包牌成功", () -> "新建包牌成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly three new unused materials exist afterwards, e.g. 4 before gives 7.
        assertEquals(unusedBefore + 3, count(1));

        // the unused tab lists them
        parcel.findViewById(R.id.activity_parcel_state_unused_tv).performClick();
        waitFor("the unused list", () -> list.getAdapter().getItemCount() == unusedBefore + 3);
        assertEquals(String.valueOf(unusedBefore + 3), unused.getText().toString());

        // a scanned material code shows that material alone
        String last = null;
        // The loop leaves last as the final tray in the backend list; it is then copied into an
        // effectively final variable for the lambda.
        for (JsonElement e : BackendServer.state().list("trays")) {
            last = e.getAsJsonObject().get("trayNo").getAsString();
        }
        String code = last;
        scan(code);
        waitFor("the scanned material", () -> list.getAdapter().getItemCount() == 1);
        // After the scan, the unused label counts only the material shown.
        assertEquals("1", unused.getText().toString());
        assertEquals(code, shownCode(list));
    }

    /** The material code in the first row, as the adapter binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String shownCode(RecyclerView list) {
        // A holder is created and bound for row 0 by hand, so the code can be read without
        // measuring or laying out the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.activity_parcel_item_material_code_tv)).getText().toString();
    }

    /** Materials of the user's org (S001) in the given state, as the stand-in holds them. */
    private static int count(int state) {
        // A tray counts as state 2 when its subWaybills array is non-empty, otherwise as 1. Only
        // trays whose orgCode is S001 are counted.
        int n = 0;
        for (JsonElement e : BackendServer.state().list("trays")) {
            boolean inUse = e.getAsJsonObject().getAsJsonArray("subWaybills").size() > 0;
            if ("S001".equals(e.getAsJsonObject().get("orgCode").getAsString()) && (inUse ? 2 : 1) == state) {
                n++;
            }
        }
        return n;
    }
}
