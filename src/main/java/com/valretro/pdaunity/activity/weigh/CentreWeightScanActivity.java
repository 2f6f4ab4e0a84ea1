/*
 * Lets an operator weigh scanned parcel labels against a Bluetooth scale and upload the weights.
 * The scale is picked in ElectronicScaleDeviceActivity and connected over BLE or SPP, depending on
 * the mode it reports. Text from the scale is kept in receiveBuffer. A valid barcode scan reads
 * the latest weight from that buffer and saves or updates a local PdaScanData record of scan type
 * 13. The list always shows the not-yet-uploaded type-13 records for the current org. Upload turns
 * them into PdaScanWeightReq objects, posts them as JSON and, on success, marks and deletes them
 * locally.
 */
package com.valretro.pdaunity.activity.weigh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscBleCentralApi;
import com.feasycom.controler.FscBleCentralApiImp;
import com.feasycom.controler.FscBleCentralCallbacksImp;
import com.feasycom.controler.FscSppApi;
import com.feasycom.controler.FscSppApiImp;
import com.feasycom.controler.FscSppCallbacksImp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valretro.pdaunity.R;
import com.valretro.pdaunity.activity.scales.ElectronicScaleDeviceActivity;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.db.dbhelper.PdaScanDataDB;
import com.valretro.pdaunity.http.OkHttpResponseCallback;
import com.valretro.pdaunity.http.OkHttpUtils;
import com.valretro.pdaunity.http.ResponseBaseEntity;
import com.valretro.pdaunity.model.scan.PdaScanData;
import com.valretro.pdaunity.utils.common.BusinessException;
import com.valretro.pdaunity.utils.common.Common;
import com.valretro.pdaunity.utils.common.RegexTool;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.DateUtils;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ScanSoundUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.utils.tools.VerifyBarCodeUtils;
import com.valretro.pdaunity.view.CustomDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.zip.CRC32;

/**
 * @Describe 中心称重
 */
public class CentreWeightScanActivity extends BaseActivity implements View.OnClickListener {
    //Service
    public static BluetoothGattCharacteristic currentWriteCharacteristic = null;
    /**
     * Static, so the BLE callbacks set them for the whole process rather than per activity
     * instance; only the BLE branch of setCallBacks assigns them, and nothing in this class reads
     * them.
     */
    public static ArrayList<BluetoothGattService> serviceList = null;

    /*MODE*/
    private String currentMode;//当前模式
    /**
     * deviceName, mac and deviceDetail stay null until a device comes back from the picker;
     * onResume uses a non-null mac as the sign that callbacks must be re-registered.
     */
    private String deviceName;//当前连接设备名称
    private String mac;//当前连接设备MAC
    private BluetoothDeviceWrapper deviceDetail;//当前连接设备

    /**
     * Backing list for mScalAdapter; refreshScanData clears and refills this same instance, so the
     * adapter must never be handed a new list.
     */
    private List<PdaScanData> mPdaScanDataList = null;

    Button scanBtnUpload, scanBtnCanel;

    LinearLayout mBottomBar;

    /**
     * Request code for the scale picker; onActivityResult only reacts when it comes back with
     * result code 1.
     */
    private final int ELECTRONICSCALE = 1001;

    //蓝牙设备控制器
    private FscBleCentralApi fscBleCentralApi = null;
    /**
     * Only one of the two controllers is set for a given connection, chosen by currentMode; the
     * other stays null, which is why every use is guarded by a mode check.
     */
    private FscSppApi fscSppApi = null;

    //发送数据数
    private long sendByte;
    //发送包数
    private long sendPackge;
    //发送百分比
    private int sendPercentage;
    /**
     * Holds each distinct send percentage once; it is emptied 1.5 s after 100 is reached, or at
     * once when a progress event carries no packet.
     */
    private Stack<Integer> percentageStack = new Stack<>();
    //校验码
    private CRC32 sendCRC = new CRC32();
    //接收缓存
    private StringBuffer receiveBuffer = new StringBuffer();

    //TextView
    TextView mEmptyTv, mBillNumberTv, mWeightTv;

    ListView mListView; //扫描记录

    private Handler handler = null;

    /**
     * True between onPause and the next onResume, so onResume can tell a return from the
     * background apart from the first start.
     */
    private boolean PAUSE_STATUE = false;

    private CentreWeightScanAdapter mScalAdapter;

    /**
     * When true, each connect callback bumps AUTH_TEST_COUNT and schedules a disconnect and finish
     * after 8000 ms; with false both branches are skipped.
     */
    private boolean AUTH_TEST = false;
    private int AUTH_TEST_COUNT = 0;
    //调试使用
    private final String TAG = CentreWeightScanActivity.class.getSimpleName();

    @Override
    protected int contentViewId() {
        return R.layout.activity_centre_weight_scan;
    }

    @Override
    protected void afterView() {
        // Views must be bound and the adapter created before refreshScanData runs in onResume,
        // which uses mScalAdapter.
        initView();
        initViewListener();
        // Opens the device picker as soon as the screen is built, so a scale is chosen before any
        // scan can read a weight.
        searchElectronicScale();
    }

    private void initView() {
        customTitle(0, View.GONE, View.GONE, View.VISIBLE, "",
                "未连接", "称重扫描");
        mBottomBar = findViewById(R.id.activity_centre_weight_scan_bottom_bar);
        mListView = findViewById(R.id.activity_centre_weight_scan_list_view);
        mEmptyTv = findViewById(R.id.activity_centre_weight_scan_empty_tv);
        mBillNumberTv = findViewById(R.id.activity_centre_weight_scan_tv_bill_number);
        mWeightTv = findViewById(R.id.activity_centre_weight_scan_bill_weight);
        scanBtnUpload = findViewById(R.id.activity_centre_weight_scan_btn_upload);
        scanBtnCanel = findViewById(R.id.activity_centre_weight_scan_cancel);
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Starts the title text as not connected until a connect result or callback arrives.
        updateBlueToothConnect(false);
        mBottomBar.setVisibility(View.VISIBLE);
        mPdaScanDataList = new ArrayList<>();
        mScalAdapter = new CentreWeightScanAdapter(this, mPdaScanDataList);
        mListView.setAdapter(mScalAdapter);
        mListView.setEmptyView(mEmptyTv);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes the selection single: every row is cleared and only the tapped position is
                // set, so repeatCancelOperate finds at most one selected record.
                int count = mPdaScanDataList.size();
                for (int i = 0; i < count; i++) {
                    mPdaScanDataList.get(i).setSelectState(false);
                    if (i == position) {
                        mPdaScanDataList.get(i).setSelectState(true);
                    }
                }
                mScalAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViewListener() {
        mBackIV.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        scanBtnUpload.setOnClickListener(this);
        scanBtnCanel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title-bar text doubles as a reconnect button, reopening the picker.
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv: {
                searchElectronicScale();
                break;
            }
            case R.id.activity_centre_weight_scan_btn_upload:
                checkUploadData();
                break;
            case R.id.activity_centre_weight_scan_cancel:
                repeatCancelOperate();
                break;
        }
    }


    /**
     * 校验参数
     */
    public String checkUploadData() {
        // An empty list stops with an error sound and toast instead of posting an empty array.
        if (mPdaScanDataList != null && mPdaScanDataList.size() > 0) {
            uploadData();
        } else {
            soundToastError("请扫描数据再上传！");
        }
        // Returns null in every case; the result carries no information.
        return null;
    }

    /**
     * 扫描数据上传
     */
    private void uploadData() {
        String json;
        // One request object per listed record; all share the operator, device serial and org
        // fields held by the base activity.
        List<PdaScanWeightReq> list = new ArrayList<>();
        try {
            showProgressDialog("扫描称重数据上传");
            String operatorName = SharedPreUtils.getString(CentreWeightScanActivity.this, "employee_name", "");
            PdaScanData pdaScanData;
            for (int i = 0; i < mPdaScanDataList.size(); i++) {
                PdaScanWeightReq centreWeightUploadReq = new PdaScanWeightReq();
                pdaScanData = mPdaScanDataList.get(i);
                centreWeightUploadReq.setScanEmployeeName(operatorName);
                // EwbNo is derived from the scan number; HewbNo keeps the scan number itself.
                centreWeightUploadReq.setEwbNo(VerifyBarCodeUtils.getWaybillNo(pdaScanData.getScanNum()));
                centreWeightUploadReq.setHewbNo(pdaScanData.getScanNum());
                centreWeightUploadReq.setDeviceCode(mMobileSN);
                centreWeightUploadReq.setScanOrgCode(mOrgCode);
                centreWeightUploadReq.setScanOrgName(mOrgName);
                centreWeightUploadReq.setSource("PDA");
                // Type is 1 when the stored orgType preference is true, otherwise 0 (also 0 when
                // the preference is absent).
                if (SharedPreUtils.getBoolean(CentreWeightScanActivity.this, "orgType", false)) {
                    centreWeightUploadReq.setType(1);
                } else {
                    centreWeightUploadReq.setType(0);
                }
                // A record with a null weight throws here; the catch below then reports a data
                // format error and no request is sent.
                centreWeightUploadReq.setWeight(pdaScanData.getScanWeight().toString());
                centreWeightUploadReq.setScanTime(pdaScanData.getScanTime());//扫描时间
                list.add(centreWeightUploadReq);
            }
            json = JsonUtils.toJson(list);
        } catch (Exception e) {
            Log.e("CentreWeightScanActivity 数据提交:" + e.toString());
            // isScan is set back to true on each exit path of the upload, including this early
            // return.
            isScan = true;
            soundToastError("请求数据异常，请核对数据格式");
            hideProgressDialog();
            return;
        }
        // The callbacks run after the request completes, so the progress dialog set above stays
        // shown until onFailure or onResponse hides it.
        OkHttpUtils.getInstance().doPostZtoForJson(this, Common.scanWeightDataUpload, json, new OkHttpResponseCallback() {
            @Override
            public void onFailure(BusinessException e) {
                isScan = true;
                hideProgressDialog();
                soundToastError(e.getErrMsg());
            }

            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                    ResponseBaseEntity<String> objectResponseBaseEntity = gson.fromJson(response, new TypeToken<ResponseBaseEntity<String>>() {
                    }.getType());
                    // Only a success flag from the server changes local data; otherwise the server
                    // message is shown and the records stay listed for another try.
                    if (objectResponseBaseEntity.isSuccess()) {
                        // Records are marked uploaded and then removed by clearRest, so the same
                        // rows cannot be posted twice.
                        PdaScanDataDB.updateUploadStateByScanBill(mPdaScanDataList);
                        clearRest();
                        soundToastSucceed("数据上传成功");
                    } else {
                        soundToastError(objectResponseBaseEntity.getMsg());
                    }
                } catch (Exception e) {
                    Log.e(String.format("CentreWeightScanActivity  " +
                            "提交返回，数据解析失败:%s", e.toString()));
                } finally {
                    hideProgressDialog();
                    // The finally block hides the dialog and re-enables scanning even when the
                    // response fails to parse.
                    isScan = true;
                }
            }
        });
    }

    /**
     * 剩的数据全部删除
     */
    public synchronized void clearRest() {
        // Deletes by each record's EwbNo with scan type 13, then reloads the list from the
        // database, so the view shows whatever remains unuploaded.
        for (int i = 0; i < mPdaScanDataList.size(); i++) {
            PdaScanDataDB.deleteHistoryByScanTypeBillNum(mPdaScanDataList.get(i).getEwbNo(), 13);
        }
        refreshScanData();
    }

    /**
     * 撤销操作
     * 先：询问用户是否需要撤销选中的扫描信息
     */
    private void repeatCancelOperate() {
        PdaScanData selectPda = null;
        // Keeps the last selected record found; the item-click handler keeps at most one selected.
        for (int i = 0; i < mPdaScanDataList.size(); i++) {
            if (mPdaScanDataList.get(i).isSelectState()) {
                selectPda = mPdaScanDataList.get(i);
            }
        }
        if (selectPda == null) {
            soundToastError("请选择要撤销的数据");
            return;
        }
        // The chosen record travels with the dialog under request code 1 and comes back in
        // dialogOnclick when the user confirms.
        CustomDialog.showDialogDiyTwoMessage("确定撤销当前称重信息?",
                "确定", "取消", this,
                1, selectPda);
    }

    private void searchElectronicScale() {
        Intent intent = new Intent(CentreWeightScanActivity.this, ElectronicScaleDeviceActivity.class);
        // The result is handled in onActivityResult, where a returned device starts a new
        // connection.
        startActivityForResult(intent, ELECTRONICSCALE);
    }

    /**
     * 撤销询问回调
     */
    @Override
    public void dialogOnclick(int requestCode, Object object) {
        super.dialogOnclick(requestCode, object);
        switch (requestCode) {
            case 1: {
                PdaScanData selectPda = (PdaScanData) object;
                // Deletion here keys on ScanNum with scan type 13, then the list is reloaded from
                // the database.
                PdaScanDataDB.deleteHistoryByScanTypeBillNum(selectPda.getScanNum(), 13);
                refreshScanData();
                break;
            }
        }
    }

    @Override
    public void dialogCancel(int requestCode) {
        super.dialogCancel(requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps the list in step with the database after other screens or
        // the picker were shown.
        refreshScanData();
        android.util.Log.d(TAG, "执行OnResume方法" + mac);
        if (mac != null) {
            // Callbacks are re-registered on the controller singleton so events reach this
            // activity again after it resumes.
            setCallBacks();
            if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) {
                // After a pause, a BLE link that dropped in the background is shown as
                // disconnected, since its callback may not have updated the title.
                if (PAUSE_STATUE && !fscBleCentralApi.isConnected()) {
                    mRightTv.setText(getResources().getString(R.string.disconnected));
                }
            }
        }
        // Cleared last so the check above sees whether this resume follows a pause.
        PAUSE_STATUE = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PAUSE_STATUE = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending runnables, such as the delayed stack clear or test disconnect, so none
            // run after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if (fscSppApi != null) {
            fscSppApi.stopScan();
            fscSppApi.setCallbacks(null);
        }
        if (fscBleCentralApi != null) {
            fscBleCentralApi.stopScan();
            fscBleCentralApi.setCallbacks(null);
        }
        // Disconnect happens before the controllers are set to null, because disconnectDevice
        // calls through them.
        disconnectDevice();
        fscSppApi = null;
        fscBleCentralApi = null;
        PAUSE_STATUE = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other result code keeps the current connection and state as
        // they are.
        if (requestCode == ELECTRONICSCALE && resultCode == 1) {
            deviceDetail = (BluetoothDeviceWrapper) data.getSerializableExtra("device");
            // loadData resets the buffers and counters before connecting, so weights from a
            // previous scale are not reused.
            loadData();
            // Logs the receive buffer on the UI thread; right after loadData cleared it, the
            // logged text is empty.
            uiDataUpdate();
        }
    }

    public void refreshScanData() {
        // Reloads records of scan type 13 for the current org that are not yet uploaded; the
        // adapter is then told the same list changed.
        mPdaScanDataList.clear();
        mPdaScanDataList.addAll(PdaScanDataDB.queryNoUploadByScanTypeOrgCode(
                String.valueOf(13), mOrgCode));
        mScalAdapter.notifyDataSetChanged();
    }

    private void updateBlueToothConnect(final boolean connectState) {
        // Posted to the UI thread because the title view may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connectState) {
                    mRightTv.setText("设备已连接");
                } else {
                    mRightTv.setText("设备未连接");
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        clearData();
        // A Handler made here binds to the calling thread's looper; the progress and test paths
        // post to it, and they only run after this has been set.
        handler = new Handler();
        currentMode = deviceDetail.getModel();
        mac = deviceDetail.getAddress();
        deviceName = deviceDetail.getName();
        // Callbacks must be set before connecting so no early connect or data event is missed.
        setCallBacks();
        connectDevice();
    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        boolean connectResult = false;
        if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) {
            connectResult = fscBleCentralApi.connect(mac);
        } else if (BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)) {
            connectResult = fscSppApi.connect(mac);
        }
        // The return value of connect is shown at once; the connect and disconnect callbacks later
        // overwrite the title with the actual link state.
        if (connectResult) {
            uiHandlerDeviceConnected(true);
        } else {
            uiHandlerDeviceConnected(false);
        }
    }


    /**
     * 初始化设备操作对象
     */
    public void setCallBacks() {
        if (BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)) {
            fscSppApi = FscSppApiImp.getInstance(getApplicationContext());
            // In SPP mode the received text arrives as originData and is passed on as it is.
            fscSppApi.setCallbacks(new FscSppCallbacksImp() {
                @Override
                public void sppConnected(BluetoothDevice device) {
                    uiHandlerDeviceConnected(true);

                    // Test-only path that disconnects and closes the screen 8 s after each
                    // connect, counting the rounds in the log.
                    if (AUTH_TEST) {
                        //测试使用
                        android.util.Log.i(TAG, "count " + Integer.valueOf(AUTH_TEST_COUNT++).toString());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.util.Log.i(TAG, "test disconnect");
                                disconnectDevice();
                                finish();
                            }
                        }, 8000);
                    }
                }

                @Override
                public void sppDisconnected(BluetoothDevice device) {
                    android.util.Log.e(TAG, "sppDisconnected: " + "断开链接");
                    uiHandlerDeviceConnected(false);
                }

                @Override
                public void packetReceived(final byte[] packet, final String originData, final String broadcastReceiverData) {
                    android.util.Log.e(TAG, "packetReceived: " + "接收到数据" + packet.length);
                    uiHandlerReceiveData(packet, originData, broadcastReceiverData);
                }

                @Override
                public void sendPacketProgress(BluetoothDevice device, int percentage, byte[] packet) {
                    String dataString = null;
                    try {
                        if (packet != null) {
                            dataString = new String(packet, "UTF-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A 20-byte packet whose UTF-8 text begins with AUTH is an authentication
                    // packet and is left out of the progress counts; every other packet, including
                    // a null one, goes to uiHandlerSendDataProgress.
                    if (dataString != null && packet.length == 20 && dataString.substring(0, 4).equals("AUTH")) {
                        // 鉴权包不计入发送进度
                    } else {
                        uiHandlerSendDataProgress(percentage, packet);
                    }

                }
            });
        } else if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) {
            // In BLE mode the controller singleton is bound to this activity instead of the
            // application context.
            fscBleCentralApi = FscBleCentralApiImp.getInstance(this);
            fscBleCentralApi.setCallbacks(new FscBleCentralCallbacksImp() {
                @Override
                public void characteristicForService(BluetoothGatt bluetoothGatt,
                                                     BluetoothDevice device,
                                                     BluetoothGattService service,
                                                     BluetoothGattCharacteristic characteristic) {
                    android.util.Log.e(TAG, "characteristicForService: " + Thread.currentThread().getName());
                    // Kept in the static field so the writable characteristic reported by the
                    // library stays reachable outside this instance.
                    currentWriteCharacteristic = characteristic;
                }

                @Override
                public void servicesFound(BluetoothGatt bluetoothGatt, BluetoothDevice device,
                                          ArrayList<BluetoothGattService> services) {
                    android.util.Log.e(TAG, "servicesFound: " + Thread.currentThread().getName());
                    serviceList = services;
                }

                @Override
                public void blePeripheralConnected(BluetoothGatt bluetoothGatt, BluetoothDevice device) {
                    android.util.Log.e(TAG, "blePeripheralConnected: " + Thread.currentThread().getName());
                    uiHandlerDeviceConnected(true);
                    if (AUTH_TEST) {
                        //测试使用
                        android.util.Log.i(TAG, "count " + Integer.valueOf(AUTH_TEST_COUNT++).toString());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disconnectDevice();
                                finish();
                            }
                        }, 8000);
                    }
                }

                @Override
                public void blePeripheralDisonnected(BluetoothGatt bluetoothGatt, BluetoothDevice device) {
                    uiHandlerDeviceConnected(false);
                }

                @Override
                public void packetReceived(BluetoothGatt bluetoothGatt,
                                           BluetoothDevice device,
                                           BluetoothGattService service,
                                           BluetoothGattCharacteristic characteristic,
                                           String broadcastReceiverString,
                                           String hexString, byte[] packet, String instructCode) {
                    android.util.Log.e(TAG, "packetReceived: " + broadcastReceiverString);
                    // In BLE mode broadcastReceiverString is the text that fills receiveBuffer;
                    // the hex form goes into the unused third parameter.
                    uiHandlerReceiveData(packet, broadcastReceiverString, hexString);
                }

                @Override
                public void sendPacketProgress(BluetoothGatt bluetoothGatt,
                                               BluetoothDevice device,
                                               BluetoothGattCharacteristic characteristic,
                                               int percentage,
                                               byte[] packet) {
                    String dataString = null;
                    try {
                        if (packet != null) {
                            dataString = new String(packet, "UTF-8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dataString != null && packet.length == 20 && dataString.substring(0, 4).equals("AUTH")) {
                        // 鉴权包不计入发送进度
                    } else {
                        uiHandlerSendDataProgress(percentage, packet);
                    }
                }
            });
        }
    }

    /**
     * 断开当前连接设备
     */
    private void disconnectDevice() {
        try {
            // Exceptions from either controller are swallowed, so closing the screen still works
            // if a controller is null or the link is already down.
            if (BluetoothDeviceWrapper.BLE_MODE.equals(currentMode)) {
                fscBleCentralApi.disconnect();
            } else if (BluetoothDeviceWrapper.SPP_MODE.equals(currentMode)) {
                fscSppApi.disconnect();
            }
        } catch (Exception e) {
        }
    }

    private void uiHandlerReceiveData(final byte[] packet, final String originData, final String broadcastReceiverData) {
        // Scale text builds up in receiveBuffer across packets; insertDB reads the weight from it
        // later.
        receiveBuffer.append(originData);
        // Past 512 characters the buffer keeps only the newest chunk, so it cannot grow without
        // limit; e.g. 510 chars plus a 10-char chunk leaves just those 10.
        if (receiveBuffer.length() > 512) {
            receiveBuffer.delete(0, receiveBuffer.length());
            receiveBuffer.setLength(0);
            receiveBuffer.append(originData);
        }
    }

    private void uiHandlerSendDataProgress(int percentage, byte[] packet) {
        // contains keeps duplicates out, so a percentage reported twice by the library is stored
        // once.
        if (!percentageStack.contains(percentage)) {
            percentageStack.push(percentage);
        }
        // At 100% the stack is cleared after 1500 ms, so the finished state stays visible briefly
        // before the next send starts from empty.
        if (percentage == 100) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    percentageStack.clear();
                }
            }, 1500);
        }
        // Packet and byte counters and the CRC build up over all packets sent since the last
        // clearData.
        if (packet != null) {
            sendPackge += 1;
            sendByte += packet.length;
            sendCRC.update(packet);
        } else {
            percentageStack.clear();
        }
    }

    private void uiHandlerDeviceConnected(final boolean connected) {
        android.util.Log.i(TAG, "uiHandlerDeviceConnected: " + "连接状态变更" + connected);
        // Uses the connected and disconnected string resources, unlike updateBlueToothConnect,
        // which sets fixed text.
        runOnUiThread(() -> {
            if (connected) {
                mRightTv.setText(getResources().getString(R.string.connected));
            } else {
                mRightTv.setText(getResources().getString(R.string.disconnected));
            }
        });
    }

    private void clearData() {
        sendByte = 0;
        sendPackge = 0;
        // Resets counters, CRC, receive buffer and progress stack together so a new connection
        // starts from zero.
        sendCRC.reset();
        receiveBuffer.delete(0, receiveBuffer.length());
        receiveBuffer.setLength(0);
        percentageStack.clear();
    }

    //输出接收缓存日志
    private void uiDataUpdate() {
        // Only logs the buffer; no view is updated here.
        runOnUiThread(() -> android.util.Log.i(TAG, "接收到数据:----------" + new String(receiveBuffer)));
    }

    @Override
    public void onScan(String data) {
        super.onScan(data);
        // isScan is false while the record is checked and stored, then set back to true.
        isScan = false;
        insertDB(data, 0);
        isScan = true;
    }


    /**
     * 向数据库中插入数据
     */
    private void insertDB(String scanBill, int type) {
        // An empty string means the code is valid; any other value is the error message to show.
        String verificationResult = checkData(scanBill);// 校验输入数据
        if (!"".equals(verificationResult)) {
            soundToastError(verificationResult);
            return;
        }
        String scanNum = null; //扫描数据
        // For a valid code the raw value is kept in scanNum as ScanData and scanBill becomes its
        // decrypted form, which is used as the record key.
        if (RegexTool.isSonBill(scanBill, this)) {
            scanNum = scanBill;
            scanBill = VerifyBarCodeUtils.getScanNoDecrypt(scanBill);
        }
        // The success sound plays before the weight is read, so it still plays when the scan is
        // then rejected for a missing weight.
        ScanSoundUtils.getInstance(getApplicationContext()).
                playSound(ScanSound.SOUND_TYPE_SUCCESS);
        // Stays 0.0 when the buffer is too short, has fewer than two fields, or does not parse as
        // a number.
        Double resultWeight = 0.00;
        try {
            StringBuffer stringBuffer = new StringBuffer(receiveBuffer.toString());
            if (receiveBuffer.length() > 1) {
                // Reversing before the split makes field [1] the text between the last two "="
                // signs, read backwards: buffer "=05.2=00.1" reverses to "1.00=2.50=", field [1]
                // is "2.50", giving 2.5.
                String receiveWeight[] = stringBuffer.reverse().toString().split("=");
                double weight = Double.valueOf(receiveWeight[1]);
                resultWeight = weight;
            }
        } catch (Exception e) {
        }
        // A real reading of zero is rejected the same way as no reading; nothing is saved. The
        // buffer is not cleared here, so a later scan can reuse the same weight.
        if (resultWeight == 0.00) {//未读取到重量
            ToastUtil.showToast(CentreWeightScanActivity.this, "扫描重量为空");
            return;
        }
        mWeightTv.setText(resultWeight.toString());
        mBillNumberTv.setText(scanBill);
        //数据插入
        PdaScanData pdaScanData = PdaScanDataDB.queryByScanType2Bill(scanBill,
                13);
        // Rescanning a known bill updates its weight and time rather than adding a duplicate; the
        // update stamps local device time, while a new record gets the server time below.
        if (pdaScanData != null) {
            pdaScanData.setScanWeight(resultWeight);
            pdaScanData.setCreateOrgCode(mOrgCode);
            pdaScanData.setScanTime(DateUtils.getDateTime(new Date()));
            pdaScanData.setScanData(scanNum);
            PdaScanDataDB.updateScanWeightAndScanTimeByScanBill(pdaScanData);
        } else {
            PdaScanData scanData = new PdaScanData();
            scanData.setEwbNo(VerifyBarCodeUtils.getWaybillNo(scanBill));
            scanData.setScanNum(scanBill);
            scanData.setCreateOrgCode(mOrgCode);
            scanData.setScanWeight(resultWeight);
            scanData.setScanType(13);
            scanData.setScanTime(SystemClockUtils.getInstance().getServerTime());
            scanData.setScanData(scanNum);
            PdaScanDataDB.insertScanData(scanData);
        }
        // The list is reloaded from the database, so the view shows the stored state, not just the
        // changed row.
        refreshScanData();
    }

    /**
     * 校验扫描的单号是否合理
     */
    public String checkData(String scanBill) {
        // Only codes accepted by RegexTool.isSonBill pass; every other code gets the error
        // message.
        if (RegexTool.isSonBill(scanBill, this)) {
            return "";
        } else {
            return "请扫描正确的单号";
        }
    }
}
