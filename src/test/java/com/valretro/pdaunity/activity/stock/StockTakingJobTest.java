/*
 * Drives the stock-taking job against BackendServer's in-memory state: a waybill number is
 * queried, and the rows the screen shows are read back from the static
 * BusinessArrayList.mStockTakingList. Stock-out and stock-in are judged by the waybill and
 * sub-waybill numbers held in the S001 stock array of BackendServer.state(), so the test edits
 * that array directly to set up a stale list. The repeal screen is started from the list screen,
 * and its result is handed back by hand with receiveResult. Until that happens, the list screen
 * does not drop the repealed row.
 */
package com.valretro.pdaunity.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.model.enums.PdaMenuType;
import com.valretro.pdaunity.model.stock.StockTakingModel;
import com.valretro.pdaunity.utils.common.BusinessArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

/** 库存盘点: StockTakingActivity, RepealStockTakingActivity. */
public class StockTakingJobTest extends AppTestBase {

    /**
     * Sub-waybills of waybill 100000000001. The query below is expected to list exactly these
     * three, and the last one is the one repealed.
     */
    private static final String SUB1 = "10000000000100030001";
    private static final String SUB2 = "10000000000100030002";
    private static final String SUB3 = "10000000000100030003";

    @Test
    public void piecesAreListedRepealedTakenOutAndBackIn() {
        StockTakingActivity screen = openJob(PdaMenuType.TASKMGR_STOCKTAKING.getValue(), StockTakingActivity.class);
        query(screen, "100000000001");
        waitFor("the pieces", () -> rows().size() == 3);
        // A stockPiece of 1 marks a row as in stock. All three rows must start in stock so that
        // the stock-out below has something to take.
        assertEquals(3, rows().stream().filter(m -> m.getStockPiece() == 1).count());

        // one piece taken off the list again
        screen.findViewById(R.id.top_right_tv).performClick();
        // The request intent is kept before the repeal screen is taken, because receiveResult
        // needs that same intent to match the pending request.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        RepealStockTakingActivity repeal = startNext(screen, RepealStockTakingActivity.class);
        ((EditText) repeal.findViewById(R.id.activity_stock_taking_repeal_scan_waybill_no_et)).setText(SUB3);
        repeal.findViewById(R.id.activity_stock_taking_repeal_scan_query_btn).performClick();
        // Scanning one sub-waybill on the repeal screen counts exactly one piece.
        assertEquals("1", ((TextView) repeal.findViewById(R.id.activity_stock_taking_repeal_scan_show_num_tv)).getText().toString());
        repeal.findViewById(R.id.activity_stock_taking_repeal_scan_submit_btn).performClick();
        assertTrue(repeal.isFinishing());
        // The repeal screen's result is only acted on once it is delivered here. After delivery
        // the list drops from 3 rows to 2.
        shadowOf(screen).receiveResult(request, shadowOf(repeal).getResultCode(), shadowOf(repeal).getResultIntent());
        assertEquals(2, rows().size());

        // the two left are taken out of stock
        screen.findViewById(R.id.activity_stock_taking_check).performClick();
        screen.findViewById(R.id.activity_stock_taking_out_btn).performClick();
        waitFor("the stock out", () -> rows().isEmpty());
        // Stock-out removes the waybill number and both sub-waybills from S001. SUB3 stays in
        // stock because it was repealed from the list first.
        assertTrue(!inStock("100000000001") && !inStock(SUB1) && !inStock(SUB2) && inStock(SUB3));

        // a new query shows them out of stock; one is taken back in
        query(screen, "100000000001");
        waitFor("the pieces again", () -> rows().size() == 3);
        // A fresh query lists all 3 pieces again, with stockPiece 0 for the two taken out and 1
        // for SUB3.
        assertEquals(0, row(SUB1).getStockPiece());
        assertEquals(0, row(SUB2).getStockPiece());
        assertEquals(1, row(SUB3).getStockPiece());
        // The adapter position is taken from the shared list, so this relies on the adapter
        // showing rows in that list's order.
        tick(screen, rows().indexOf(row(SUB1)));
        screen.findViewById(R.id.activity_stock_taking_in_btn).performClick();
        waitFor("the stock in", () -> rows().size() == 2);
        // Only SUB1 comes back into stock. SUB2 stays out because its row was not ticked.
        assertTrue(inStock(SUB1) && !inStock(SUB2) && inStock(SUB3));
    }

    @Test
    public void stockOutOfWhatIsNotInStockAndStockInOfWhatIsAreRefused() {
        StockTakingActivity screen = openJob(PdaMenuType.TASKMGR_STOCKTAKING.getValue(), StockTakingActivity.class);
        query(screen, "100000000004");
        waitFor("the pieces", () -> rows().size() == 2);
        // Waybill 100000000004 starts with none of its pieces in stock.
        assertEquals(0, row("10000000000400020001").getStockPiece());
        screen.findViewById(R.id.activity_stock_taking_check).performClick();
        screen.findViewById(R.id.activity_stock_taking_out_btn).performClick();
        // The refusal is asserted straight after the click, with no wait.
        assertEquals("10000000000400020001在系统中无在库数据,不能进行盘亏（出库）操作", ShadowToast.getTextOfLatestToast());

        // another PDA books the waybill in meanwhile: this list is stale and the server refuses
        stock().add("100000000004");
        // The stock size is recorded so the refused stock-in can be shown to leave the array
        // unchanged.
        int before = stock().size();
        screen.findViewById(R.id.activity_stock_taking_in_btn).performClick();
        waitFor("the refusal", () -> "10000000000400020001在上海青浦分拨中心已有库存，不能盘盈入库".equals(ShadowToast.getTextOfLatestToast()));
        // The refused stock-in removes no rows.
        assertEquals(2, rows().size());
        assertEquals(before, stock().size());

        query(screen, "100000000099");
        waitFor("the unknown waybill", () -> "运单100000000099不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void query(StockTakingActivity screen, String no) {
        ((EditText) screen.findViewById(R.id.activity_stock_taking_waybill_et)).setText(no);
        screen.findViewById(R.id.activity_stock_taking_query_confirm_btn).performClick();
    }

    /** Ticks the check box of one row, as a tap on it does. */
    private static void tick(StockTakingActivity screen, int position) {
        // findViewHolderForAdapterPosition returns null until the RecyclerView has been measured
        // and laid out. The 1080x4000 bounds are large enough for every row to be bound.
        RecyclerView list = screen.findViewById(R.id.activity_stock_taking_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.activity_stock_taking_item_check).performClick();
        // Runs work the click posted to the main looper, so the row's checked state is settled
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<StockTakingModel> rows() {
        return BusinessArrayList.mStockTakingList;
    }

    private static StockTakingModel row(String sub) {
        // The get() throws if no row has that sub-waybill number, which fails the test at the
        // lookup.
        return rows().stream().filter(m -> sub.equals(m.getSubWaybillNo())).findFirst().get();
    }

    private static boolean inStock(String no) {
        // JsonArray.contains compares elements with equals, so the number is wrapped as a
        // JsonPrimitive to match the stored string entries.
        return stock().contains(new JsonPrimitive(no));
    }

    /** What the stand-in holds in stock at the user's org S001. */
    private static JsonArray stock() {
        return BackendServer.state().object("orgStocks").getAsJsonArray("S001");
    }
}
