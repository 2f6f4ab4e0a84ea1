package com.valretro.pdaunity.activity.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.bluetooth.BluetoothManagerActivity;
import com.valretro.pdaunity.activity.menu.MenuFragmentActivity;
import com.valretro.pdaunity.activity.menu.MenuRoutes;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import server.BackendServer;

/**
 * 标签补打: from the menu's dialog to the label screens; the rows from the print service, the CPCL
 * text it renders sent over Bluetooth (the printer is Robolectric's Bluetooth shadows: the bytes that
 * reach the socket are what the printer gets), and the print recorded.
 */
public class LabelPrintTest extends AppTestBase {

    private static final String PRINTER_MAC = "00:11:22:33:44:55";

    private BluetoothAdapter adapter;

    @Before
    public void setUpBluetooth() throws Exception {
        adapter = Printer.adapter(app);
    }

    @Test
    public void waybillLabelsAreSentToTheChosenPrinterAndRecorded() throws Exception {
        shadowOf(adapter).setEnabled(false);
        MenuFragmentActivity menu = login(USER, PASSWORD);
        PrintWaybillActivity screen = openLabelScreen(menu, R.id.dialog_print_label_layout_waybill_tv, PrintWaybillActivity.class);

        scan("100000000001");
        waitFor("the first waybill", () -> rows(screen) == 1);
        // a sub-waybill stands for its waybill
        scan("10000000000200020001");
        waitFor("the second waybill", () -> rows(screen) == 2);
        ((CheckBox) screen.findViewById(R.id.activity_label_print_bottom_layout_check)).performClick();

        // no printer saved yet: printing opens the Bluetooth manager instead
        screen.findViewById(R.id.activity_label_print_bottom_layout_print_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        BluetoothManagerActivity manager = startNext(screen, BluetoothManagerActivity.class);
        assertTrue("the manager turns Bluetooth on", adapter.isEnabled());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_print_manager_layout_hanyin_tv).performClick();
        assertTrue("the brand choice starts discovery", adapter.isDiscovering());
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER_MAC);
        shadowOf(printer).setName("HM-A300");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ListView devices = manager.findViewById(R.id.activity_bluetooth_manager_list_view);
        waitFor("the printer to be listed", () -> devices.getAdapter().getCount() == 1);
        // not bonded: a tap bonds it, and the bonded printer is connected and saved
        shadowOf(devices).performItemClick(0);
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        waitFor("the manager to save the printer", manager::isFinishing);
        String saved = SharedPreUtils.getString(app, "blueToothMac", "");
        assertTrue(saved, saved.contains(PRINTER_MAC) && saved.contains("HANYIN"));
        shadowOf(screen).callOnActivityResult(request.requestCode, shadowOf(manager).getResultCode(), null);

        ByteArrayOutputStream received = Printer.receives(printer);
        screen.findViewById(R.id.activity_label_print_bottom_layout_print_btn).performClick();
        waitFor("the labels to print and be recorded", () -> rows(screen) == 0
                && BackendServer.state().list("printRecords").size() == 2 && Printer.pages(received) == 2);

        String cpcl = Printer.text(received);
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200"));
        assertTrue(cpcl, cpcl.contains("运单号:100000000001") && cpcl.contains("运单号:100000000002"));
        assertTrue(cpcl, cpcl.contains("主单") && cpcl.contains("品名:冷冻水饺") && cpcl.contains("寄:上海浦东网点"));
        List<JsonObject> records = BackendServer.state().where("printRecords", "waybillNo", "100000000002");
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).get("billType").getAsInt());
        assertEquals("PDA_TAG_ENTER", records.get(0).get("printSource").getAsString());
    }

    @Test
    public void dispatchLabelIsRenderedFromThePlanAndSent() throws Exception {
        savePrinter();
        MenuFragmentActivity menu = login(USER, PASSWORD);
        PrintDispatchNoActivity screen = openLabelScreen(menu, R.id.dialog_print_label_layout_dispatch_tv, PrintDispatchNoActivity.class);

        // typed: an unknown number is refused by the service
        typeAndQuery(screen, "DP209912310000009");
        waitFor("the refusal", () -> "调度单DP209912310000009不存在".equals(ShadowToast.getTextOfLatestToast()));
        typeAndQuery(screen, "DP202612140000001");
        waitFor("the dispatch plan", () -> rows(screen) == 1);
        shadowOf((ListView) screen.findViewById(R.id.activity_label_print_recycler_view)).performItemClick(0);

        ByteArrayOutputStream received = Printer.receives(adapter.getRemoteDevice(PRINTER_MAC));
        screen.findViewById(R.id.activity_label_print_bottom_layout_print_btn).performClick();
        waitFor("the dispatch label to print", () -> rows(screen) == 0 && Printer.pages(received) == 1);

        String cpcl = Printer.text(received);
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200") && cpcl.endsWith("FORM\r\nPRINT\r\n"));
        assertTrue(cpcl, cpcl.contains("调度单号:DP202612140000001") && cpcl.contains("车牌号:沪A12345"));
        assertTrue(cpcl, cpcl.contains("路由:上海青浦分拨中心->杭州萧山分拨中心") && cpcl.contains("打印人:张伟"));
        assertEquals(1, BackendServer.state().where("printRecords", "number", "DP202612140000001").size());
    }

    @Test
    public void simpleLabelPrintsOnlyForColdChainExpress() throws Exception {
        savePrinter();
        MenuFragmentActivity menu = login(USER, PASSWORD);
        PrintSimpleActivity screen = openLabelScreen(menu, R.id.dialog_print_label_layout_receipt_waybill_simple_tv, PrintSimpleActivity.class);

        scan("100000000003");
        waitFor("the refusal", () -> "100000000003运单产品类型非冷链快递 不可打印简易标签".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(screen));
        scan("100000000011");
        waitFor("the cold-chain-express waybill", () -> rows(screen) == 1);
        shadowOf((ListView) screen.findViewById(R.id.activity_label_print_recycler_view)).performItemClick(0);

        ByteArrayOutputStream received = Printer.receives(adapter.getRemoteDevice(PRINTER_MAC));
        screen.findViewById(R.id.activity_label_print_bottom_layout_print_btn).performClick();
        waitFor("the simple label to print and be recorded", () -> rows(screen) == 0 && Printer.pages(received) == 1
                && BackendServer.state().list("printRecords").size() == 1);

        String cpcl = Printer.text(received);
        assertTrue(cpcl, cpcl.contains("简易标签") && cpcl.contains("运单号:100000000011") && cpcl.contains("品名:冷冻牛排"));
        List<JsonObject> records = BackendServer.state().where("printRecords", "waybillNo", "100000000011");
        assertEquals(1, records.size());
        assertEquals(5, records.get(0).get("billType").getAsInt());
    }

    @Test
    public void atMostTenWaybillLabelsAreChosenForOnePrint() {
        savePrinter();
        MenuFragmentActivity menu = login(USER, PASSWORD);
        PrintWaybillActivity screen = openLabelScreen(menu, R.id.dialog_print_label_layout_waybill_tv, PrintWaybillActivity.class);

        screen.findViewById(R.id.activity_label_print_bottom_layout_print_btn).performClick();
        assertEquals("暂无打印信息", ShadowToast.getTextOfLatestToast());
        String[] waybills = {"100000000001", "100000000002", "100000000003", "100000000004", "100000000005",
                "100000000006", "100000000011", "100000000012", "100000000013", "100000000021", "100000000022"};
        for (String waybill : waybills) {
            int before = rows(screen);
            scan(waybill);
            waitFor("waybill " + waybill, () -> rows(screen) == before + 1);
        }
        screen.findViewById(R.id.activity_label_print_bottom_layout_print_btn).performClick();
        assertEquals("请选择要打印的信息", ShadowToast.getTextOfLatestToast());

        // select-all over 11 rows takes only ten
        ((CheckBox) screen.findViewById(R.id.activity_label_print_bottom_layout_check)).performClick();
        assertEquals("补打主单标签，一次补打数量不能超过10个主单", shownDialogMessage());
        assertEquals(10, selected(screen));
        // the eleventh row (the last in the list) cannot be added; a chosen one can be dropped
        ListView list = screen.findViewById(R.id.activity_label_print_recycler_view);
        shadowOf(list).performItemClick(10);
        assertEquals(10, selected(screen));
        shadowOf(list).performItemClick(0);
        assertEquals(9, selected(screen));
        shadowOf(list).performItemClick(10);
        assertEquals(10, selected(screen));
    }

    private <T extends Activity> T openLabelScreen(MenuFragmentActivity menu, int item, Class<T> screen) {
        MenuRoutes.open(menu, "/pda/labelPrint");
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        return startNext(menu, screen);
    }

    /** The printer as BluetoothManagerActivity saves it once connected. */
    private void savePrinter() {
        Printer.save(app, adapter, PRINTER_MAC, "ZHIKE");
    }

    private static void typeAndQuery(BaseLabelPrintActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.activity_label_print_waybill_et)).setText(text);
        screen.findViewById(R.id.activity_label_print_query_confirm_btn).performClick();
    }

    /** The message of the last dialog that CustomDialog showed. */
    private static String shownDialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_layout_message_tv);
        return message.getText().toString();
    }

    private static int rows(BaseLabelPrintActivity screen) {
        return screen.mPrintLabelList.size();
    }

    private static int selected(BaseLabelPrintActivity screen) {
        return screen.getSelectPrintLabel().size();
    }


}
