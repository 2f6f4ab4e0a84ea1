/*
 * Lets the user pick a Bluetooth device found by either an SPP or a BLE search through the
 * Feasycom central and SPP APIs, and returns the chosen device to the caller. Both APIs are
 * initialized when the view is built. onResume installs fresh callbacks and starts a search only
 * after the requested permissions are granted, and onPause stops both searches. currentMode is the
 * shared switch: startScan stops the other API's search before starting the one for the mode, and
 * every callback drops events from the other mode, so only matching devices and status changes
 * reach the list and title. Tapping a device stops all searching and finishes with that device as
 * the result.
 */
package com.valretro.pdaunity.activity.scales;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscBleCentralApi;
import com.feasycom.controler.FscBleCentralApiImp;
import com.feasycom.controler.FscBleCentralCallbacksImp;
import com.feasycom.controler.FscSppApi;
import com.feasycom.controler.FscSppApiImp;
import com.feasycom.controler.FscSppCallbacksImp;
import com.feasycom.util.ToastUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;

import java.util.List;

public class ElectronicScaleDeviceActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = ElectronicScaleDeviceActivity.class.getSimpleName();

    public static final boolean AUTH_TEST = false;

    /**
     * Request code sent with the system dialog that asks the user to turn Bluetooth on.
     */
    private static final int ENABLE_BT_REQUEST_ID = 2;

    private TextView mTitleTv;
    private ListView mListView;
    private TextView mEmptyTv;
    private RadioButton bleCheck;
    private RadioButton sppCheck;
    private ElectronicScaleDeviceAdapter mDeviceAdapter = null;

    private boolean testDeviceFound = false;

    private FscBleCentralApi fscBleCentralApi;

    private FscSppApi fscSppApi;

    /**
     * Starts in SPP mode, so the first search after resume runs the SPP API and checks the SPP
     * button.
     */
    private String currentMode = BluetoothDeviceWrapper.SPP_MODE;

    private Handler mHandler = new Handler();

    @Override
    protected void afterView() {
        initView();
        initViewListener();
    }

    private void initView(){
        mTitleTv = findViewById(R.id.header_title);
        mListView = findViewById(R.id.activity_electronic_scale_devices_list_view);
        mEmptyTv = findViewById(R.id.activity_electronic_scale_devices_empty);
        bleCheck = findViewById(R.id.header_right_LL_check_ble);
        sppCheck = findViewById(R.id.header_right_LL_check_spp);
        mTitleTv.setText("搜索中...");
        mDeviceAdapter = new ElectronicScaleDeviceAdapter(this, getLayoutInflater());
        mListView.setAdapter(mDeviceAdapter);
        mListView.setEmptyView(mEmptyTv);
        // Both APIs are obtained with the application context rather than this activity and
        // initialized once here, before onResume uses them.
        fscBleCentralApi = FscBleCentralApiImp.getInstance(getApplicationContext());
        fscBleCentralApi.initialize();
        fscSppApi = FscSppApiImp.getInstance(getApplicationContext());
        fscSppApi.initialize();
    }

    private void initViewListener(){
        findViewById(R.id.header_left_image).setOnClickListener(this);
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean b) {
                radioGroupCheckChanage(button,b);
            }
        };
        bleCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        sppCheck.setOnCheckedChangeListener(onCheckedChangeListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewItemClick(parent,view,position,id);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        testDeviceFound = false;
        // Callbacks are set again on every resume so they point at this activity's adapter and
        // title.
        if (fscSppApi != null && fscBleCentralApi != null) {
            setCallBacks();// 设置回调
        }
        // The search starts only from onGranted; on denial the refusal is just logged, nothing is
        // searched and the title keeps its initial "搜索中..." text.
        Acp.getInstance(this)
                .request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .setDeniedMessage(getResources().getString(R.string.denied_message))
                                .setDeniedCloseBtn(getResources().getString(R.string.denied_close))
                                .setDeniedSettingBtn(getResources().getString(R.string.denied_setting))
                                .setRationalMessage(getResources().getString(R.string.rational_message))
                                .setRationalBtn(getResources().getString(R.string.rational_btn)).build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                Log.e(TAG, "onGranted: 同意授权");
                                startScan();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                Log.e(TAG, "onDenied: 拒绝权限");
                            }
                        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAllScan();
    }

    private void setCallBacks() {
        fscBleCentralApi.setCallbacks(new FscBleCentralCallbacksImp() {
            @Override
            public void startScan() {
                // The BLE API's start and stop events change the title only while BLE is the
                // chosen mode.
                if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) updateBlueToothConnect(true);
            }
            @Override
            public void stopScan() {
                if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) {
                    updateBlueToothConnect(false);
                }
            }

            @Override
            public void blePeripheralFound(BluetoothDeviceWrapper device, int rssi, byte[] advertisedData) {

                // Reports whose rssi is exactly 127 are dropped before any mode check.
                if (rssi == 127) {
                    return;
                }
                if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) {
                    mDeviceAdapter.addDevice(device);
                }
            }

        });
        fscSppApi.setCallbacks(new FscSppCallbacksImp() {
            //SPP搜索回调
            @Override
            public void sppDeviceFound(BluetoothDeviceWrapper device, int rssi) {
                // SPP results arriving after a switch to BLE are ignored here, so they cannot mix
                // into the BLE list.
                if (BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)) {
                    mDeviceAdapter.addDevice(device);
                }
            }

            //开始搜索回调
            @Override
            public void startScan() {
                if (BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)) {
                    updateBlueToothConnect(true);
                }

            }
            //停止搜索回调
            @Override
            public void stopScan() {
                if (BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)) {
                    updateBlueToothConnect(false);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_image:
                finish();
                break;
            default:
                break;
        }
    }

    private void radioGroupCheckChanage(CompoundButton button, boolean b){
        // Only a button becoming checked acts; the unchecked event for the other button also
        // arrives here and is ignored, so one switch causes one clear and one new search.
        if (b) {
            String description = null;
            description = (String)button.getText();
            com.valretro.pdaunity.utils.tools.Log.i(description);
            switch (button.getId()){
                case R.id.header_right_LL_check_ble:
                    currentMode = BluetoothDeviceWrapper.BLE_MODE;
                    break;
                case R.id.header_right_LL_check_spp:
                    currentMode = BluetoothDeviceWrapper.SPP_MODE;
                    break;
                default:
                    break;
            }
            // The old mode's devices are cleared before the new search, so the list holds results
            // from one mode only.
            deviceClear();
            startScan();
        }
    }

    private void listViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Searching stops before the result is built, so no callback adds devices while the screen
        // closes.
        stopAllScan();
        final BluetoothDeviceWrapper device = (BluetoothDeviceWrapper) mDeviceAdapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        intent.putExtras(bundle);
        // Result code 1 with the device stored as a Serializable under the "device" key; the
        // caller reads it from there.
        setResult(1, intent);
        finish();
    }

    //开始搜索设备
    public void startScan() {
        // The same 30000 value is passed as the scan period to whichever API runs.
        int SCAN_PERIOD = 30000;//设置扫描时间
        if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) {
            bleCheck.setChecked(true);

            // The enable request is started and the method goes on at once; the search call below
            // does not wait for the user's answer.
            if (!fscBleCentralApi.isBtEnabled()) {
                // 蓝牙未开启时请求开启
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
            }

            // Missing BLE hardware only produces a toast; the BLE search is still started.
            if (!fscBleCentralApi.checkBleHardwareAvailable()) {
                ToastUtil.show(this, "is not support ble");
            }
            // The SPP search is stopped first so the two APIs never search at the same time.
            fscSppApi.stopScan();
            fscBleCentralApi.startScan(SCAN_PERIOD);

        } else {
            sppCheck.setChecked(true);

            if (!fscSppApi.isBtEnabled()) {
                // 蓝牙未开启时请求开启
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
            }
            // Likewise stops any BLE search before the SPP search begins.
            fscBleCentralApi.stopScan();
            Log.e(">>>>>>>>>>>>>>>>>>>>", "startScan: 开始扫描");
            fscSppApi.startScan(SCAN_PERIOD);
        }
    }

    private void stopAllScan() {
        fscBleCentralApi.stopScan();
        fscSppApi.stopScan();
    }

    /**
     * 更新页面标题的扫描状态
     * @param connectState true 表示扫描中，false 表示搜索完毕
     */
    private void updateBlueToothConnect(final boolean connectState){
        // The title is changed inside runOnUiThread, so the TextView is touched only on the UI
        // thread whichever thread the scan callbacks use.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(connectState) mTitleTv.setText("扫描中...");
                else mTitleTv.setText("搜索完毕");

            }
        });
    }

    private void deviceClear(){
        // Clearing and notifying run together on the UI thread, so the ListView never sees the
        // list changed without a refresh.
        runOnUiThread(()->{
            mDeviceAdapter.clearList();
            mDeviceAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected int contentViewId() {
        return R.layout.activity_electronic_scale;
    }

}
