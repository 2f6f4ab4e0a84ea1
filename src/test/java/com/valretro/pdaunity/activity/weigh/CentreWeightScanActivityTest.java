/*
 * Checks weighing by scan. A Bluetooth scale is chosen in ElectronicScaleDeviceActivity, its SPP
 * readings are fed in with FscSppApiImp.deliver, and a scanned sub-waybill is saved with that
 * weight and uploaded to BackendServer. Before each test, setUpScale clears the Feasycom
 * controllers and switches the Bluetooth adapter on. connectScale then runs discovery, the pick
 * and the connection, and returns the weigh screen only once sppLink shows a socket. A reading has
 * to be delivered before a scan, because a scan without one is refused.
 */
package com.valretro.pdaunity.activity.weigh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.feasycom.controler.FscBleCentralApiImp;
import com.feasycom.controler.FscSppApiImp;
import com.google.gson.JsonObject;
import com.valretro.pdaunity.AppTestBase;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.scales.ElectronicScaleDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import server.BackendServer;

/**
 * 称重扫描: the scale chosen in ElectronicScaleDeviceActivity (SPP, over the Feasycom stand-in on
 * Robolectric's Bluetooth shadows), the weight read from what the scale sends, the row saved and uploaded.
 */
public class CentreWeightScanActivityTest extends AppTestBase {

    private static final String SCALE_MAC = "66:55:44:33:22:11";
    /**
     * The first twelve digits of this sub-waybill, 100000000001, are the waybill the upload is
     * filed under, as the ewbNo assertion shows.
     */
    private static final String SUB_WAYBILL = "10000000000100030002";

    @Before
    public void setUpScale() throws Exception {
        // the SDK's controllers are process-wide singletons; each test's app is a new process
        for (Class<?> api : new Class<?>[]{FscSppApiImp.class, FscBleCentralApiImp.class}) {
            // The static instance field is cleared by reflection, so sppLink reads null until this
            // test's own connection builds a controller.
            Field instance = api.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void theScaleWeightIsSavedWithTheSubWaybillAndUploaded() {
        CentreWeightScanActivity screen = connectScale();
        // the scale sends its reading continuously, digits reversed after "=" (12.50 kg)
        FscSppApiImp.deliver("=05.2100=05.2100=05.2100".getBytes(StandardCharsets.US_ASCII));
        scan(SUB_WAYBILL);

        assertEquals("12.5", text(screen, R.id.activity_centre_weight_scan_bill_weight));
        assertEquals(SUB_WAYBILL, text(screen, R.id.activity_centre_weight_scan_tv_bill_number));
        ListView rows = screen.findViewById(R.id.activity_centre_weight_scan_list_view);
        // The scan adds one saved row before anything is uploaded.
        assertEquals(1, rows.getAdapter().getCount());

        screen.findViewById(R.id.activity_centre_weight_scan_btn_upload).performClick();
        waitFor("the upload", () -> "数据上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful upload empties the list of saved rows.
        assertEquals(0, rows.getAdapter().getCount());
        JsonObject record = BackendServer.state().find("weightRecords", "hewbNo", SUB_WAYBILL);
        assertNotNull(record);
        assertEquals("100000000001", record.get("ewbNo").getAsString());
        // The weight comes back as a string, so it is parsed and compared with a small tolerance.
        assertEquals(12.5, Double.parseDouble(record.get("weight").getAsString()), 0.001);
        assertEquals("S001", record.get("scanOrgCode").getAsString());
    }

    @Test
    public void aScanWithoutAWeightIsRefused() {
        CentreWeightScanActivity screen = connectScale();
        ListView rows = screen.findViewById(R.id.activity_centre_weight_scan_list_view);

        // nothing read from the scale yet
        scan(SUB_WAYBILL);
        // Before any delivery the weight is empty, so the scan is refused and no row is added.
        assertEquals("扫描重量为空", ShadowToast.getTextOfLatestToast());
        // an empty scale reads 0
        FscSppApiImp.deliver("=00.0000=00.0000".getBytes(StandardCharsets.US_ASCII));
        // The reset lets the next assertion see a new toast rather than the one left from the
        // first refusal.
        ShadowToast.reset();
        scan(SUB_WAYBILL);
        assertEquals("扫描重量为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getAdapter().getCount());
        // a waybill number is not a sub-waybill
        FscSppApiImp.deliver("=05.2100=05.2100".getBytes(StandardCharsets.US_ASCII));
        // Even with a valid 12.5 reading, the 12-digit waybill number is refused and no row is
        // added.
        scan("100000000001");
        assertEquals("请扫描正确的单号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** Opens 称重扫描, picks the scale that discovery finds (SPP) and waits until it is connected. */
    private CentreWeightScanActivity connectScale() {
        CentreWeightScanActivity screen = openJob("/pda/weightScan", CentreWeightScanActivity.class);
        // Peeked before startNext so its request code can be used below to hand the picker's
        // result back.
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        ElectronicScaleDeviceActivity picker = startNext(screen, ElectronicScaleDeviceActivity.class);
        TextView title = picker.findViewById(R.id.header_title);
        // The picker's title shows that discovery is running before any device is reported.
        assertEquals("扫描中...", title.getText().toString());

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice scale = adapter.getRemoteDevice(SCALE_MAC);
        shadowOf(scale).setName("FSC-BT826");
        // Discovery is simulated by broadcasting ACTION_FOUND with a named device and an RSSI, the
        // extras a real scan result carries.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scale)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        ListView devices = picker.findViewById(R.id.activity_electronic_scale_devices_list_view);
        waitFor("the scale to be listed", () -> devices.getAdapter().getCount() == 1);
        shadowOf(devices).performItemClick(0);
        assertTrue(picker.isFinishing());
        // The picker sets result code 1 on a choice, not RESULT_OK (-1), and that code is passed
        // on unchanged below.
        assertEquals(1, shadowOf(picker).getResultCode());

        // Robolectric does not return a finished activity's result to its caller by itself, so the
        // result is delivered here with the recorded request code.
        shadowOf(screen).callOnActivityResult(request.requestCode, 1, shadowOf(picker).getResultIntent());
        // The connection is awaited through sppLink until the SPP controller holds a socket.
        waitFor("the scale to connect", () -> sppLink() != null);
        assertEquals("已连接", text(screen, R.id.top_right_tv));
        return screen;
    }

    /** The SPP socket of the stand-in's link, once connected. */
    private static Object sppLink() {
        try {
            Field instance = FscSppApiImp.class.getDeclaredField("instance");
            Field socket = FscSppApiImp.class.getDeclaredField("socket");
            instance.setAccessible(true);
            socket.setAccessible(true);
            Object api = instance.get(null);
            return api == null ? null : socket.get(api);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(CentreWeightScanActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
