/*
 * Manages one shared Bluetooth link to a serial printer. It wraps the system adapter for
 * discovery, pairing and listing bonded devices, opens an RFCOMM socket on a worker thread, and
 * writes GBK-encoded text to that socket. Connection and print outcomes reach the caller only as
 * Handler messages: the what code is 1000 to 1004 and obj is a user-facing string. The socket, the
 * current device and the connected flag live on the singleton and are volatile, because connect
 * and printPage run on their own threads. connect must succeed before printPage can send anything.
 */
package com.valretro.pdaunity.activity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valretro.pdaunity.base.PdaApplication;
import com.valretro.pdaunity.model.setting.BluetoothModel;
import com.valretro.pdaunity.utils.tools.Log;
import com.valretro.pdaunity.utils.tools.ScanSound;
import com.valretro.pdaunity.utils.tools.ToastUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BluetoothUtils _instance = null;  // 单例

    /**
     * Replaced by connect and set to null by closeSocketSilently; printPage copies it to a local
     * so its null check and its write use the same object.
     */
    private volatile BluetoothSocket mBluetoothSocket = null;  // 客户端  服务器端的蓝牙插座 BluetoothSocket
    /**
     * May be null on hardware without Bluetooth; each method that uses it checks for null first.
     */
    private final BluetoothAdapter mBluetoothAdapter;  // BluetoothAdapter 蓝牙适配器类(发起设备查找、查询配对设备列表)
    /**
     * Set only by callers through setCurrentDevice, not by connect; a failed connect and
     * disconnect both clear it.
     */
    private volatile BluetoothModel mCurrentDevice;    // 当前设备

    /**
     * Set true only in onConnectionSuccess; each failure path and disconnect set it false.
     */
    private volatile boolean isConnect;  // 是否已经连接

    /**
     * Service record UUID used for the first, standard RFCOMM connection attempt.
     */
    private static final UUID bluetooth_uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothUtils() {
        // Prefers the adapter from BluetoothManager and falls back to the static default adapter;
        // either one may be null.
        BluetoothManager bluetoothManager = (BluetoothManager) PdaApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public static BluetoothUtils getInstance() {
        // The second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (_instance == null) {
            synchronized (BluetoothUtils.class) {
                if (_instance == null) {
                    _instance = new BluetoothUtils();
                }
            }
        }
        return _instance;
    }

    public BluetoothModel getCurrentDevice() {
        return mCurrentDevice;
    }

    public void setCurrentDevice(BluetoothModel mDevice) {
        this.mCurrentDevice = mDevice;
    }

    /**
     * 开始搜索蓝牙设备
     */
    public void searchBluetooth() {
        if (mBluetoothAdapter == null) {
            return;
        }
        // A running scan is cancelled first so that each call begins a new scan.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopSearchBluetooth() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * 检查蓝牙是否开启 未开启则发送intent 提醒用户
     *
     * @param mActivity activity
     */
    public void bluetoothEnabled(Activity mActivity) {
        if (mBluetoothAdapter == null) {
            return;
        }
        //蓝牙已关闭
        if (!isOpen()) {
            //尝试打开蓝牙,不成功则用户同意后才打开
            if (!mBluetoothAdapter.enable()) {//代开系统蓝牙
                //跳转系统设置界面
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Reached only when enable() returns false; the user's answer comes back to the
                // activity's onActivityResult with request code 0.
                mActivity.startActivityForResult(intent, 0);//同意打开蓝牙后回调 onActivityResult 方法
                ToastUtil.showToastAndSound(mActivity, "请开启蓝牙", ScanSound.SOUND_TYPE_ERR);
            }
        }
    }

    /**
     * @return boolean
     * @Description 判断蓝牙是否开启
     */
    public boolean isOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * 配对蓝牙设备
     *
     * @param device 需要配对的设备
     */
    public boolean createBond(BluetoothModel device) {
        if (mBluetoothAdapter == null) {
            return false;
        }
        // Only starts pairing: true means the request was issued, and the final bond state arrives
        // later through system broadcasts.
        boolean result = mBluetoothAdapter.getRemoteDevice(device.getMacAddress()).createBond();  // 配对
        return result;
    }

    /**
     * 获取已经配对的设备
     */
    public List<BluetoothModel> getBondedDevices() {
        // Returns an empty list, not null, when there is no adapter.
        List<BluetoothModel> arrayList = new ArrayList<>();// 已经配对的设备
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();// 获取已经配对的设备
            for (BluetoothDevice device : bondedDevices) {
                BluetoothModel bluetoothModel = new BluetoothModel();
                bluetoothModel.setDeviceBrand(device.getName());
                bluetoothModel.setMacAddress(device.getAddress());
                bluetoothModel.setPairingState(device.getBondState() == BluetoothDevice.BOND_BONDED);
                arrayList.add(bluetoothModel);
            }
        }
        return arrayList;
    }

    /**
     * Sends 1001 (no adapter) or 1002 (Bluetooth off) at once on the calling thread. Otherwise it
     * returns immediately, and a worker thread later sends 1000 on success or 1001 on failure.
     */
    public void connect(Handler handler, BluetoothModel device) {
        // Made with new rather than obtain, and used only for the two early exits.
        Message msg = new Message();
        // 设备不支持蓝牙
        if (mBluetoothAdapter == null) {
            msg.what = 1001;
            msg.obj = "设备不支持蓝牙";
            handler.sendMessage(msg);
            return;
        }

        // 蓝牙开关未打开
        if (!isOpen()) {
            msg.what = 1002;
            msg.obj = "暂未打开蓝牙功能，请先开启";
            handler.sendMessage(msg);
            return;
        }

        // 在子线程中执行连接操作
        new Thread(() -> {
            // 1. 强制取消发现模式，防止连接问题
            if (mBluetoothAdapter.isDiscovering()) {
                // Discovery loads the radio and can slow down or break an RFCOMM connect, so it is
                // stopped before connecting.
                mBluetoothAdapter.cancelDiscovery();
            }

            // 2. 彻底清理旧连接
            closeSocketSilently();

            // Any exception from the first attempt, including an IOException from connect, falls
            // through to the reflective channel-1 attempt.
            try {
                // 3. 增加稳定性延迟（给堆栈清理时间）
                Thread.sleep(100);

                // 4. 尝试方法一（标准 SPP 协议）
                mBluetoothSocket = mBluetoothAdapter.getRemoteDevice(device.getMacAddress())
                        .createRfcommSocketToServiceRecord(bluetooth_uuid);
                // Blocks this worker thread until the link is up or an IOException is thrown.
                mBluetoothSocket.connect();

                // 连接成功处理
                onConnectionSuccess(handler, "蓝牙设备连接成功");
            } catch (Exception e) {
                Log.e("蓝牙标准连接失败: " + e.getMessage());

                // 5. 标准连接失败，尝试方法二（反射降级尝试）
                try {
                    // Closes the half-open socket from the first attempt before a second socket is
                    // made.
                    closeSocketSilently();
                    BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(device.getMacAddress());
                    // Looks up createRfcommSocket(int) by reflection. If the method is missing,
                    // the exception takes the same failure path as a connect error.
                    Method m = remoteDevice.getClass().getMethod("createRfcommSocket", int.class);
                    // 通道 1 通常是串口服务的端口号
                    mBluetoothSocket = (BluetoothSocket) m.invoke(remoteDevice, 1);
                    mBluetoothSocket.connect();

                    // 连接成功处理
                    onConnectionSuccess(handler, "蓝牙设备连接成功(降级模式)");
                } catch (Exception e1) {
                    Log.e("蓝牙降级连接也失败: " + e1.getMessage());
                    // Only the second attempt's error message reaches the caller; the first is
                    // only logged.
                    onConnectionFailed(handler, "连接失败: " + e1.getMessage());
                }
            }
        }).start();
    }

    /**
     * Called on the worker thread; sendMessage delivers the message on the handler's own looper
     * thread.
     */
    private void onConnectionSuccess(Handler handler, String successMsg) {
        isConnect = true;
        Message message = Message.obtain();
        message.what = 1000;
        message.obj = successMsg;
        handler.sendMessage(message);
    }

    /**
     * Also clears the current device, so getCurrentDevice returns null after a failed connect.
     */
    private void onConnectionFailed(Handler handler, String failMsg) {
        isConnect = false;
        mCurrentDevice = null;
        // 连接失败，确保资源被彻底释放
        closeSocketSilently();

        Message message = Message.obtain();
        message.what = 1001;
        message.obj = failMsg;
        handler.sendMessage(message);
    }

    /**
     * 静默关闭蓝牙插座
     */
    private void closeSocketSilently() {
        // Does nothing when there is no socket; close errors are swallowed, and the field is set
        // to null in either case.
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
            } finally {
                mBluetoothSocket = null;
            }
        }
    }

    /**
     * 蓝牙设备 打印页面数据
     *
     * @param handler 蓝牙返回处理handler
     * @param pageStr 打印内容
     */
    public void printPage(Handler handler, String pageStr) {
        // Returns at once; the write runs on a new thread, and the result arrives as 1003 (sent),
        // 1004 (write error) or 1002 (not connected).
        new Thread(() -> {
            Message msg = Message.obtain();
            // Local copy, so the field being set to null by another thread cannot affect this
            // check and write.
            BluetoothSocket socket = mBluetoothSocket;
            //// 蓝牙连接未建立前，不能进行写操作
            if (socket != null && socket.isConnected()) {
                // Covers getOutputStream, encoding and writing. The UnsupportedEncodingException
                // that getBytes can throw is an IOException, so it too is reported as 1004 and
                // disconnects.
                try {
                    // 4. 获取输出流
                    OutputStream os = socket.getOutputStream();

                    // 5. 发送打印指令和数据 发送数据：使用 byte[] 进行发送
                    os.write(pageStr.getBytes("GBK"));

                    // 6. 刷新缓冲区 (非常重要，确保数据立即发送)
                    os.flush();

                    // 7. 发送成功
                    msg.what = 1003;
                    msg.obj = "打印数据发送完成";
                } catch (IOException e) {
                    Log.e("打印信息异常: " + e.getMessage());

                    msg.what = 1004;
                    msg.obj = "蓝牙打印机已断开连接";
                    isConnect = false;

                    // Also clears the shared socket and the current device, so printing again
                    // needs a new connect.
                    disconnect();
                } finally {
                    // Exactly one message is sent, whether the write succeeded or failed.
                    handler.sendMessage(msg);
                }
            } else {
                msg.what = 1002;
                msg.obj = "蓝牙打印机已断开连接，请重新连接";
                handler.sendMessage(msg);
                isConnect = false;
            }
        }).start();
    }

    /**
     * 断开
     */
    public void disconnect() {
        // Can be called with no connection; it only resets state and closes any socket.
        isConnect = false;
        mCurrentDevice = null;
        closeSocketSilently();
    }

}
