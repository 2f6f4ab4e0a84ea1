/*
 * Lets the user choose a printer brand, then scan for, pair with and connect to a Bluetooth
 * device, and saves the connected device for later use. afterView builds the lists and views,
 * registers mBluetoothReceiver, shows the brand dialog that cannot be cancelled, and fills the
 * permission list. Choosing a brand checks the switch, which starts discovery through
 * BluetoothUtils. Discovery broadcasts fill mShowDeviceList. A tapped row is connected at once if
 * it is already paired; otherwise it is bonded first, and the bond broadcast then starts the
 * connect. The connect result arrives as a Message in mHandlerCallback, which on success stores
 * the device with mBrandCode as JSON and finishes with RESULT_OK.
 */
package com.valretro.pdaunity.activity.bluetooth;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.base.BaseActivity;
import com.valretro.pdaunity.model.enums.PrintBrandType;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.common.WeakRefHandler;
import com.valretro.pdaunity.utils.tools.JsonUtils;
import com.valretro.pdaunity.utils.tools.SharedPreUtils;
import com.valretro.pdaunity.utils.tools.ToastUtil;
import com.valretro.pdaunity.view.CustomCargoDialog;
import com.valretro.pdaunity.view.CustomDialog;
import com.valretro.pdaunity.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the title-bar back and right views can share the single
 * onClick switch.
 */
public class BluetoothManagerActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private TextView mEmptyView;
    private SwitchButton mSwitchButton;
    /**
     * Request code sent with both permission requests made in checkPermission.
     */
    private final int PERMISSION_CODE = 1001;
    /**
     * The adapter holds this same list instance, and the receiver changes it in place before
     * calling notifyDataSetChanged, so it must not be reassigned after initView. Paired devices
     * are kept at the front.
     */
    private List<BluetoothModel> mShowDeviceList = null;
    /**
     * Kept so that repeated onResume calls reuse the settings prompt instead of opening another
     * one.
     */
    private AlertDialog mAlertDialog;
    private BluetoothDeviceAdapter mBluetoothDeviceAdapter = null;
    /**
     * Last row the user tapped. The bond-state branch of the receiver and the connect-result
     * callback both read it, so it must be set before createBond or connect is called.
     */
    private BluetoothModel mCurrentBluetooth = null;
    /**
     * Set only by the brand dialog, and copied into the device model when the connection succeeds.
     */
    private String mBrandCode;
    private CustomCargoDialog mPrintBrandDialog;

    @Override
    protected void afterView() {
        // initParam must run first: initView hands mShowDeviceList to the adapter, and
        // initPermissionList calls clear on mPermissionList, so both lists must already exist.
        initParam();
        initView();
        initViewListener();
        initFilter();
        // Discovery does not start here; it starts only when a brand row in this dialog checks the
        // switch.
        showPrintBrandDialog();
        initPermissionList();
    }

    /**
     * Runtime permissions requested together by checkPermission. The contents depend on the SDK
     * level, as chosen in initPermissionList.
     */
    private List<String> mPermissionList = null;

    private void initPermissionList() {
        // Clearing first means a repeat call rebuilds the list rather than adding duplicates.
        mPermissionList.clear();

        // Worked counts: on API 33 and above the list holds 4 media/notification plus 3
        // nearby/Bluetooth entries, 7 in all; on API 31–32 it holds 2 storage plus 3, 5 in all;
        // below 31 it holds 2 storage plus 2 location, 4 in all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mPermissionList.add(Manifest.permission.READ_MEDIA_IMAGES);//读取图片
            mPermissionList.add(Manifest.permission.READ_MEDIA_VIDEO);//读取视频
            mPermissionList.add(Manifest.permission.READ_MEDIA_AUDIO);//读取音频
            mPermissionList.add(Manifest.permission.POST_NOTIFICATIONS);//通知
        } else {
            mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);//写存储
            mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);//读存储
        }

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist from Android 12 (S). On earlier levels the
        // platform requires location permission for device discovery, which is why the last branch
        // falls back to the two location permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mPermissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES);//WIFI
            mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);//蓝牙
            mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);//蓝牙
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);//蓝牙
            mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);//蓝牙
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);//定位
        } else {
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private void showPrintBrandDialog() {
        View diyView = LayoutInflater.from(this).inflate(R.layout.dialog_print_manager_layout, null, false);
        TextView zhikeTv = (TextView) diyView.findViewById(R.id.dialog_print_manager_layout_zhike_tv);
        TextView hanyinTv = (TextView) diyView.findViewById(R.id.dialog_print_manager_layout_hanyin_tv);
        TextView qiruiTv = (TextView) diyView.findViewById(R.id.dialog_print_manager_layout_qirui_tv);
        ImageView finishIv = (ImageView) diyView.findViewById(R.id.dialog_print_manager_layout_finish_iv);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: on a screen 1080 px wide, the dialog is (int)(1080 * 0.9) = 972 px wide.
        int widthPixels = (int) (dm.widthPixels * 0.9);//宽度为屏幕的90%
        int heightPixels = ViewGroup.LayoutParams.WRAP_CONTENT;//高度自适应
        mPrintBrandDialog = new CustomCargoDialog(this, widthPixels, heightPixels, diyView, R.style.DialogTheme, 1);
        // Back presses cannot dismiss the dialog, so the only ways out are the three brand rows
        // and the finish icon.
        mPrintBrandDialog.setCancelable(false);
        mPrintBrandDialog.show();

        zhikeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBrandCode = PrintBrandType.ZHIKE.getValue();
                mPrintBrandDialog.dismiss();
                mPrintBrandDialog = null;
                // Checking the switch fires switchButtonCheckedChanged, which calls
                // searchBluetooth, so scanning begins only after mBrandCode has been set.
                mSwitchButton.setChecked(true);
            }
        });

        hanyinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBrandCode = PrintBrandType.HANYIN.getValue();
                mPrintBrandDialog.dismiss();
                mPrintBrandDialog = null;
                mSwitchButton.setChecked(true);
            }
        });

        qiruiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBrandCode = PrintBrandType.QIRUI.getValue();
                mPrintBrandDialog.dismiss();
                mPrintBrandDialog = null;
                mSwitchButton.setChecked(true);
            }
        });

        finishIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the activity without choosing a brand, so no scan or connect takes place.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again each time the user returns from the system settings screens, so
        // permissions are checked again. The adapter state is handed to BluetoothUtils only when
        // every listed permission is granted.
        if (checkPermission()) {
            //检查蓝牙状态/然后判断是否能够使用
            BluetoothUtils.getInstance().bluetoothEnabled(BluetoothManagerActivity.this);
        }
    }

    /**
     * @describe 初始化参数
     */
    private void initParam() {
        mShowDeviceList = new ArrayList<>();
        mPermissionList = new ArrayList<>();
    }

    /**
     * @describe 初始化View
     */
    private void initView() {
        customTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, "", "系统", "蓝牙管理");
        mListView = (ListView) findViewById(R.id.activity_bluetooth_manager_list_view);
        mEmptyView = (TextView) findViewById(R.id.activity_bluetooth_manager_empty_view);
        mSwitchButton = (SwitchButton) findViewById(R.id.activity_bluetooth_manager_switch_button);
        // The adapter wraps the same list instance that the receiver modifies, so
        // notifyDataSetChanged is enough to refresh the rows.
        mBluetoothDeviceAdapter = new BluetoothDeviceAdapter(BluetoothManagerActivity.this, mShowDeviceList);
        mListView.setAdapter(mBluetoothDeviceAdapter);
        // The empty view shows whenever the list is empty, for example right after a
        // discovery-started broadcast clears it.
        mListView.setEmptyView(mEmptyView);
        initProgressDialog();
    }

    /**
     * @describe 监听器
     */
    private void initViewListener() {
        // Both title-bar views are routed to this activity's onClick, which tells them apart by
        // view id.
        mBackIV.setOnClickListener(BluetoothManagerActivity.this);
        mRightTv.setOnClickListener(BluetoothManagerActivity.this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                BluetoothManagerActivity.this.listViewItemClick(adapterView, view, position, l);
            }
        });
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluetoothManagerActivity.this.switchButtonCheckedChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * @describe 点击监听
     */
    @Override
    public void onClick(View v) {
        // top_back_iv closes the screen; top_right_tv opens the system Bluetooth settings.
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.top_right_tv:
                startBluetooth();
                break;
        }
    }

    /**
     * @describe 打开蓝牙设置页面
     */
    private void startBluetooth() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK makes the settings screen start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * @describe SwitchButton监听器
     */
    private void switchButtonCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch changes from the brand dialog, from the user, and from the discovery-finished
        // branch of the receiver. That branch calls stopSearchBluetooth itself and then unchecks
        // the switch, so this method calls stopSearchBluetooth a second time.
        if (isChecked) {
            //搜索蓝牙设备
            BluetoothUtils.getInstance().searchBluetooth();
        } else {
            //停止搜索蓝牙设备
            BluetoothUtils.getInstance().stopSearchBluetooth();
        }
    }

    /**
     * @describe ListView的Item监听
     */
    private void listViewItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter row is looked up by its position in mShowDeviceList; a null model is ignored
        // and leaves mCurrentBluetooth unchanged.
        BluetoothModel model = (BluetoothModel) mBluetoothDeviceAdapter.getItem(position);
        if (model != null) {
            mCurrentBluetooth = model;
            // Paired devices stop the search and connect at once. Unpaired devices only start
            // bonding here; the connect is started later by the ACTION_BOND_STATE_CHANGED branch,
            // once that same address reports BOND_BONDED.
            if (model.isPairingState()) {
                //配对成功的直接连接
                BluetoothUtils.getInstance().stopSearchBluetooth();
                startConnect(model);
            } else {
                //未配对的蓝牙先配对，配对成功连接蓝牙。
                BluetoothUtils.getInstance().createBond(model);
            }
        }
    }

    private void startConnect(BluetoothModel model) {//开始连接
        // The progress dialog stays up until mHandlerCallback receives any message, success or
        // failure.
        showProgressDialog("连接中...");
        //通过链接得到打印机对象
        BluetoothUtils.getInstance().connect(mHandler, model);
    }

    /**
     * Runs on the main thread for the actions registered in initFilter. Found devices are
     * appended, a new discovery clears the list, discovery end resets the switch, and a bond
     * change can start the pending connect.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {//扫描到的
                //获取扫描到的设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //蓝牙设备名称
                String deviceName = device.getName();
                // A null or whitespace-only name is shown as "未知设备", so every row has a label.
                if (deviceName == null || deviceName.trim().length() == 0) {
                    deviceName = "未知设备";
                }
                //获取蓝牙设备Mac地址
                String macAddress = device.getAddress();
                //创建Model实体
                BluetoothModel model = new BluetoothModel();
                //设置蓝牙名称
                model.setTitle(deviceName);
                //设置蓝牙Mac地址
                model.setMacAddress(macAddress);
                //判断设备是否已经配对
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    //已经配对,配对放在前面
                    //设置设备配对状态为true
                    model.setPairingState(true);
                    // Paired devices are inserted at index 0, so the newest paired one comes
                    // first. Example: found in the order A (paired), B (unpaired), C (paired), the
                    // list becomes C, A, B.
                    mShowDeviceList.add(0, model);
                } else {
                    //未配对
                    //设备配对状态为false
                    model.setPairingState(false);
                    mShowDeviceList.add(model);
                }
                //刷新数据源
                mBluetoothDeviceAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//扫描完毕
                //播放Sound
                soundToastSucceed("蓝牙搜索完成");
                //停止搜索
                BluetoothUtils.getInstance().stopSearchBluetooth();
                //将SwitchButton的checked状态改为false
                mSwitchButton.setChecked(false);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {//开始扫描
                //清除已有的设备信息
                mShowDeviceList.clear();
                //刷新数据源
                mBluetoothDeviceAdapter.notifyDataSetChanged();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {//配对状态
                // Bond changes for any device arrive here; the address comparison below filters
                // them down to the tapped one.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If the extra is missing, ERROR is used, which never equals BOND_BONDED, so no
                // connect is started.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (mCurrentBluetooth != null) {
                    // Only a transition to BOND_BONDED triggers a connect; BONDING and NONE states
                    // are ignored. The cached model is marked paired so that a later tap on it
                    // connects directly.
                    if (device.getAddress().equals(mCurrentBluetooth.getMacAddress()) && state == BluetoothDevice.BOND_BONDED) {
                        mCurrentBluetooth.setPairingState(true);
                        startConnect(mCurrentBluetooth);
                    }
                }

            }
        }
    };

    /**
     * Hides the progress dialog for every message. On CONNECT_SUCCEED it saves the device, with
     * the brand, as JSON under "blueToothMac", returns RESULT_OK and closes. On CONNECT_ERROR it
     * only shows a toast, so the user can tap a row again. Other codes just close the dialog.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            hideProgressDialog();
            switch (message.what) {
                case BluetoothState.CONNECT_SUCCEED:
                    ToastUtil.showToast(BluetoothManagerActivity.this, "连接成功");
                    mCurrentBluetooth.setDeviceBrand(mBrandCode);
                    SharedPreUtils.setString(BluetoothManagerActivity.this, "blueToothMac", JsonUtils.toJson(mCurrentBluetooth));
                    BluetoothManagerActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case BluetoothState.CONNECT_ERROR:
                    ToastUtil.showToast(BluetoothManagerActivity.this, "连接失败");
                    break;
            }
            return true;
        }
    };

    /**
     * Field initializers run in textual order, so mHandlerCallback is already set when it is
     * passed here. Moving this field above the callback would pass null.
     */
    private Handler mHandler = new WeakRefHandler(mHandlerCallback);

    /**
     * @describe 注册蓝牙广播
     */
    private void initFilter() {
        //注册蓝牙广播
        IntentFilter filter = new IntentFilter();
        // Discovery results, start and end, adapter state and bond changes all go to the one
        // receiver.
        filter.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered once per activity instance and unregistered in onDestroy.
        registerReceiver(mBluetoothReceiver, filter);
    }

    /**
     * A fixed sample made of printer command lines, each ending in \r\n. It opens with a header
     * line and ends with FORM followed by PRINT. All text, coordinates and the barcode value are
     * literals and are not filled from any model.
     */
    String printTemplate = "! 0 200 200 1040 1\r\n" +
            "PAGE-WIDTH 584\r\n" +
            "SETMAG 1 1\r\n" +
            "LEFT\r\n" +

            "LINE 0 100 620 100 1\r\n" +//上方第1行横线
            "LINE 0 170 620 170 1\r\n" +//上方第2行横线
            "LINE 0 320 620 320 1\r\n" +//上方第三横线

            "LINE 0 420 620 420 1\r\n" +//中间需要收布局界线
            "LINE 0 520 620 520 1\r\n" +//中间需要收布局界线

            "LINE 0 670 620 670 1\r\n" +//下方第1行横线
            "LINE 0 730 620 730 1\r\n" +//下方第2行横线
            "LINE 0 790 620 790 1\r\n" +//下方第3行横线

            "LINE 0 880 620 880 1\r\n" +//分割线

            "LINE 450 100 450 170 1\r\n" +//收件方竖线

            "LINE 60 520 60 670 1\r\n" +//中间布局竖线

            "LINE 190 670 190 730 1\r\n" +//下方布局竖线
            "LINE 414 670 414 730 1\r\n" +//下方布局竖线
            "LINE 260 730 260 790 1\r\n" +//下方布局竖线
            "T 2 0 20 345 上海\r\n" +//收第2行
            "T 2 0 20 369 \r\n" +
            "T 2 0 20 450 A008\r\n" +//收第三行

            "T 2 0 100 345 杭州\r\n" +//收第2行
            "T 2 0 100 369 钱塘\r\n" +
            "T 2 0 100 393 \r\n" +
            "T 2 0 100 450 A675\r\n" +//收第三行

            "T 2 0 180 345 广州\r\n" +//收第2行
            "T 2 0 180 369 \r\n" +
            "T 2 0 180 450 A002\r\n" +//收第三行

            "T 2 0 10 70 运单号:80010026\r\n" +//运单号
            "SETBOLD 0\r\n" +
            "SETMAG 2 2\r\n" +
            "T 3 1 190 55 9736\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "T 6 0 465 110 1\r\n" +
            "T 6 0 485 110 /\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 2 2\r\n" +
            "T 7 0 500 90 1\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 5 690 检疫证:无\r\n" +//下方第一行布局
            "T 2 0 191 690 回单类型:\r\n" +//下方第一行布局
            "T 2 0 415 690 付款方式:现金\r\n" +//下方第一行布局
            "T 2 0 5 750 品名:物资\r\n" +//下方第2行布局
            "T 2 0 270 750 重量:1kg/0.10m3\r\n" +//下方第2行布局
            "T 2 0 80 580 示例省示例市示例区示例路1号\r\n" +//收件方详细地址
            //收件方
            "SETBOLD 2\r\n" +
            "SETMAG 2 2\r\n" +
            "T 2 0 5 570 收\r\n" +//收件方标识
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "SETBOLD 2\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 80 540 长沙收件 100****0000\r\n" +//收件方收件人名字与电话
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "SETBOLD 2\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 20 800 备注:\r\n" +//下方备注
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 470 140 派送\r\n" +//派送标识
            "SETBOLD 1\r\n" +
            "SETMAG 1 1\r\n" +
            "T 2 0 20 110 佛山分部网点\r\n" +//收件方
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "CENTER\r\n" +
            "BARCODE-TEXT 7 0 5\r\n" + // 条码上的文字居中显示
            "BARCODE 128 2 0 88 0 195 80010026973600010001\r\n" +
            "BARCODE-TEXT OFF\r\n" +
            "SETBOLD 2\r\n" +
            "SETMAG 3 3\r\n" +
            "RIGHT\r\n" +
            "TR 3 0 0 10 冷冻零担\r\n" +
            "LEFT\r\n" +
            "SETBOLD 0\r\n" +
            "SETMAG 1 1\r\n" +
            "RIGHT\r\n" +
            "T 2 0 0 885 2022-10-11 17:07:19\r\n" +
            "LEFT\r\n" +
            "RIGHT\r\n" +
            "T 2 0 0 915 中通冷链携手太平洋保险为您保驾护航\r\n" +
            "LEFT\r\n" +
            "SETMAG 3 3\r\n" +
            "BACKGROUND 130\r\n" +
            "BKT 80 0 140 600 广州\r\n" +
            "SETMAG 1 1\r\n" +
            "FORM\r\n" +
            "PRINT\r\n";

    @Override
    protected int contentViewId() {
        // Layout that must contain the list view, empty view and switch button looked up in
        // initView.
        return R.layout.activity_bluetooth_manager;
    }

    /**
     * 检查权限
     *
     * @return true-全部权限都同意了，false-有的权限没有点同意
     */
    private boolean checkPermission() {
        // Walkthrough: the first time a permission is missing, a flag is saved and the permissions
        // are requested. After a denial where the system still offers a rationale, they are
        // requested again. After a permanent denial no rationale is offered, so a dialog points
        // the user to app settings. An empty list, or all permissions granted, returns true.
        boolean ifAgreePermission = true;//是否同意权限
        //依次遍历权限数组，逐个查看是否有同意
        for (String str : mPermissionList) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                //没有授予该权限
                ifAgreePermission = false;
                break;
            }
        }
        //根据是否同意权限判断
        if (!ifAgreePermission) {
            //第一次申请
            if (!SharedPreUtils.getBoolean(this, "requestPermission", false)) {//没有请求过权限
                // The flag is saved before the request, so every later check with a missing
                // permission takes the rationale or settings branch.
                SharedPreUtils.setBoolean(this, "requestPermission", true);
                ActivityCompat.requestPermissions(BluetoothManagerActivity.this, mPermissionList.toArray(new String[]{}), PERMISSION_CODE);
                return false;
            } else {//请求过权限
                //判断显示申请权限提示框的条件
                //判断是否显示库提供的申请权限提示框;
                //返回true表示用户拒绝了某个权限,显示是否提示授权提示框,否则不显示
                boolean ifShowRequestPermissionRationale = false;//是否显示该权限申请提示
                //依次遍历权限数组，逐个判断是否需要提示弹窗引导
                for (String str : mPermissionList) {
                    // True for a permission the user denied without choosing "don't ask again";
                    // one such permission is enough to ask again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, str)) {
                        ifShowRequestPermissionRationale = true;
                        break;
                    }
                }
                if (ifShowRequestPermissionRationale) {
                    //第二次请求申请,提示框逻辑交给库处理，申请权限，权限说明由用户自己设置
                    ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[]{}), PERMISSION_CODE);
                    return false;
                } else {
                    //第三次,无数次...都跳转手机设置页面让用户手动赋予权限
                    if (mAlertDialog == null || !mAlertDialog.isShowing()) {
                        mAlertDialog = CustomDialog.showDialogDiyTwoMessage("请将申请的权限赋予允许状态,否则应用部分功能不能使用", "设置", "退出", BluetoothManagerActivity.this, 0);
                    }
                    return false;
                }
            }
        }
        // Saved here too, so that a later revoke from settings skips the first-request branch.
        SharedPreUtils.setBoolean(this, "requestPermission", true);
        return true;
    }

    @Override
    public void dialogCancel(int resultCode) {
        super.dialogCancel(resultCode);
        // Choosing "退出" in the settings prompt closes the activity, because it cannot work without
        // the permissions.
        finish();
    }

    @Override
    public void dialogOnclick(int resultCode) {
        super.dialogOnclick(resultCode);
        //打开设置页面
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page; when the user returns, onResume
        // checks permissions again.
        i.setData(Uri.parse("package:" + getPackageName()));
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解注册
        if (mBluetoothReceiver != null) {
            // Discovery is stopped before the receiver is removed, so no discovery broadcasts
            // arrive after teardown.
            BluetoothUtils.getInstance().stopSearchBluetooth();
            unregisterReceiver(mBluetoothReceiver);
        }
    }

    private void initProgressDialog() {

    }

}
