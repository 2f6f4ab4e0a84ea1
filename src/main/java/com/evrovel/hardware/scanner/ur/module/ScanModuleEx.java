/*
 * Keeps a single ScanManager wrapper that hands decoded barcodes to the Context given to onResume,
 * which must implement Callback. onResume keeps a weak reference to it, registers the result
 * receiver and switches output to broadcasts. onPause unregisters the receiver, so the two calls
 * have to be paired with the screen lifecycle. In host mode, startDecode schedules a delayed
 * message that stops decoding after the laser-on time, and an arriving result cancels it. The
 * receiver decodes the bytes with the chosen charset, calls onScan, then calls onScanSuccess or
 * onScanFailure according to its return value.
 */
package com.evrovel.hardware.scanner.ur.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public class ScanModuleEx implements Handler.Callback {

    public static final int ScanMode_Host = 0;
    public static final int ScanMode_Continuous = 1;

    /**
     * Created lazily by getInstance, which is synchronized, so concurrent first calls still share
     * one instance.
     */
    private static ScanModuleEx instance;

    private final int OutputMode_Intent = 0;

    private final String SCAN_ACTION = "urovo.rcv.message";//扫描结束action
    private final String Extra_BarcodeType = "barcodeType";
    private final String Extra_Barcode = "barocode";
    private final String Extra_Length = "length";

    /**
     * 命令：关闭激光
     */
    private final int What_CloseLaser = 1;

    private String charset = "UTF-8";

    private ScanManager scanManager;
    private ScanDataReceiver receiver;

    // 防止内存泄漏
    private WeakReference<Context> contextWrapper;

    private Handler handler;

    private ScanModuleEx() {
        scanManager = new ScanManager();
        receiver = new ScanDataReceiver();
        // Handler(Callback) binds to the current thread's Looper, so the first getInstance call
        // must come from a thread that has one. What_CloseLaser messages are routed to
        // handleMessage.
        handler = new Handler(this);
    }

    public static synchronized ScanModuleEx getInstance() {
        if (instance == null) {
            instance = new ScanModuleEx();
        }
        return instance;
    }

    public void onResume(Context context) {
        onResume(context, "UTF-8");
    }

    /**
     * 必须实现<code>Callback</code>接口的<code>Context</code>才可以使用<code>ScanModule</code>
     * @param context 实现了<code>Callback</code>接口的<code>onResume()</code>函数
     * @param charset 扫描数据需转换的编码，传入的编码必须是JVM支持的编码，否则异常
     */
    public void onResume(Context context, String charset) {
        if(null == context) {
            throw new IllegalArgumentException("Context不能为空");
        }
        if(!(context instanceof Callback)) {
            throw new IllegalArgumentException("Context应该实现ScanModule.Callback");
        }
        contextWrapper = new WeakReference<Context>(context);
        this.charset = charset;
        IntentFilter iFilter = new IntentFilter(SCAN_ACTION);
        // Registered on every onResume; onPause must unregister it before the next onResume
        // registers it again.
        ContextCompat.registerReceiver(context, receiver, iFilter, ContextCompat.RECEIVER_EXPORTED);
        scanManager.switchOutputMode(OutputMode_Intent);
    }

    public void onPause() {
        // Restores the default, so a charset passed to one onResume does not carry over to a later
        // onResume(Context).
        charset = "UTF-8";
        if(contextWrapper != null) {
            Context context = contextWrapper.get();
            if(context != null) {
                // If the Context has already been collected, no unregister call is made.
                context.unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case What_CloseLaser:
                scanManager.stopDecode();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and that method does
        // nothing here.
        return false;
    }

    private boolean supportContinuousScan() {
        // Build.TIME is formatted as zero-padded yyyy-MM-dd, so string order matches date order.
        // Only builds dated strictly after the cut-off day count as supporting continuous scan; a
        // build from the same day does not.
        String date = DateFormat.format("yyyy-MM-dd", Build.TIME).toString();
        String compare = "2014-12-05";
        if (date.compareTo(compare) > 0) {
            return true;
        }
        return false;
    }

    /**
     * 设置扫描键的触发模式
     * <ul>
     * <li>{@link #ScanMode_Host} Host mode</li>
     * <li>{@link #ScanMode_Continuous} Continuous scan</li>
     * </ul>
     *
     * @param scanMode ScanMode
     */
    public void setScanMode(int scanMode) {
        if (supportContinuousScan()) {
            switch (scanMode) {
                case ScanMode_Host:
                    scanManager.setTriggerMode(Triggering.HOST);
                    break;
                case ScanMode_Continuous:
                    scanManager.setTriggerMode(Triggering.CONTINUOUS);
                    break;
                default:
                    throw new IllegalArgumentException("scanMode参数不正确");
            }
        } else {
            // On older builds, host mode is already the only mode, so selecting it does nothing.
            // Asking for continuous mode only shows a toast and leaves the trigger mode unchanged.
            switch (scanMode) {
                case ScanMode_Host:
                    break;
                case ScanMode_Continuous:
                    Context context = contextWrapper != null ? contextWrapper.get() : null;
                    if (context != null) {
                        Toast.makeText(context, "此巴枪系统不支持连续扫描，使用连续扫描请联系管理员刷机", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("scanMode参数不正确");
            }
        }
    }

    /**
     * 获取扫描模式
     *
     * @return 获取扫描键的触发模式<br>
     * <ul>
     * <li>{@link #ScanMode_Host} Host mode</li>
     * <li>{@link #ScanMode_Continuous} Continuous scan</li>
     * </ul>
     */
    public int getScanMode() {
        if (supportContinuousScan()) {
            if (scanManager.getTriggerMode() == Triggering.HOST) {
                return ScanMode_Host;
            } else if (scanManager.getTriggerMode() == Triggering.CONTINUOUS) {
                return ScanMode_Continuous;
            }
            // Any other trigger mode throws. startDecode reads the mode through this method, so it
            // throws in that case too.
            throw new IllegalArgumentException("未知扫描模式");
        } else {
            return ScanMode_Host;
        }
    }

    /**
     * 打开扫描模块
     */
    public boolean openScanner() {
        return scanManager.openScanner();
    }

    /**
     * 关闭扫描模块
     */
    public boolean closeScanner() {
        return scanManager.closeScanner();
    }

    /**
     * 开始扫描<br>
     * 开启扫描模块后，开始扫描
     */
    public boolean startDecode() {
        // The mode is read fresh on each call, so a change made through setScanMode takes effect
        // on the next decode.
        switch (getScanMode()) {
            case ScanModuleEx.ScanMode_Continuous:
                break;
            case ScanModuleEx.ScanMode_Host:
                // 限制激光点亮时长，到时关闭
                handler.sendEmptyMessageDelayed(What_CloseLaser, getLaserOnTime());
                break;
        }
        return scanManager.startDecode();
    }

    /**
     * 停止扫描<br>
     * 停止扫描，保持扫描模块开启<br>
     */
    public boolean stopDecode() {
        return scanManager.stopDecode();
    }

    /**
     * 扫描模块是否开启
     */
    public boolean isScannerOn() {
        return scanManager.getScannerState();
    }

    /**
     * 获取激光点亮时间
     *
     * @return 激光持续时间 3000 = 3s
     */
    public long getLaserOnTime() {
        long time = 3000;// default is 3s
        try {
            // The value read is multiplied by 100 to get milliseconds; for example, 30 gives 3000
            // ms. Any Throwable leaves the 3000 ms default in place.
            int[] parameter = scanManager.getParameterInts(new int[]{40});
            time = parameter[0] * 100;
        } catch (Throwable e) {
        }
        return time;
    }

    public interface Callback {
        /**
         * 扫描
         * @param barcodeType 条码类型
         * @param barcode 条码内容
         * @return true扫到码并进行处理；false未处理
         */
        boolean onScan(byte barcodeType, String barcode);

        /**
         * Called after onScan returns true.
         */
        void onScanSuccess();

        /**
         * Called after onScan returns false.
         */
        void onScanFailure();
    }


    private class ScanDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the urovo result action is handled, even though the receiver is registered with
            // that action alone.
            if (SCAN_ACTION.equals(intent.getAction())) {
                //取消延时关闭激光
                handler.removeMessages(ScanModuleEx.this.What_CloseLaser);
                byte barcodeType = intent.getByteExtra(Extra_BarcodeType, (byte) 0);
                byte[] barcode = intent.getByteArrayExtra(Extra_Barcode);
                int barcodeLen = intent.getIntExtra(Extra_Length, 0);
                try {
                    // A missing byte array, a length past its end or an unsupported charset all
                    // throw here. The catch below only prints the stack trace, and no callback is
                    // invoked.
                    String barcodeStr = new String(barcode, 0, barcodeLen, charset);
                    if(contextWrapper != null) {
                        // The cast holds because onResume rejects any Context that does not
                        // implement Callback.
                        Callback callback = (Callback) contextWrapper.get();
                        if(callback != null) {
                            boolean processed = callback.onScan(barcodeType, barcodeStr);
                            if(processed) {
                                callback.onScanSuccess();
                            } else {
                                callback.onScanFailure();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
