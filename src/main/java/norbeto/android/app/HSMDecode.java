/*
 * Drives a barcode decoder library from a background worker thread and reports each read through a
 * NorbetoJNI.ScanCallBack. openHsm connects the library and starts the worker. startDecode raises
 * the shared g_bKeepGoing flag; the worker then waits for one decode, reports the GBK text or
 * null, and clears the flag again, so each startDecode yields one pair of callbacks. stopDecode
 * clears the flag, and closeHsm stops the worker loop and disconnects the library. All state
 * except the timeout and the callback is static and therefore shared by every instance.
 */
package norbeto.android.app;

import android.util.Log;

import com.hsm.barcode.DecodeResult;
import com.hsm.barcode.Decoder;
import com.hsm.barcode.DecoderException;
import com.hsm.barcode.DecoderListener;

/**
 * 类 名：HSMDecode
 * 描 述：hsm 解码
 */
public class HSMDecode implements DecoderListener {
    /**
     * Keeps the worker loop alive; openHsm sets it after a successful connect and closeHsm clears
     * it.
     */
    private static boolean bRunThread = false;
    /**
     * True while a single read is requested; it is also the value onKeepGoingCallback hands to the
     * decoder library.
     */
    private static boolean g_bKeepGoing = false;
    private static boolean bOkToScan = false;
    private static boolean isFlagDecoding = false;
    private static boolean toScanStop = false;
    private static Decoder m_decDecoder = null;
    private static DecodeResult m_decResult = new DecodeResult();
    /**
     * Passed as the wait limit to waitForDecodeTwo on each read; a change here affects the next
     * wait.
     */
    private int mTimeOut = 10000;
    NorbetoJNI.ScanCallBack mScan;

    public HSMDecode(NorbetoJNI.ScanCallBack infScan) {
        this.mScan = infScan;
    }

    @Override
    public boolean onKeepGoingCallback() {
        return g_bKeepGoing;
    }

    @Override
    public boolean onMultiReadCallback() {
        return false;
    }

    /**
     * 先打开HSM设备
     */
    public synchronized void openHsm() {
        Log.i("xlf", "openHsm");
        m_decDecoder = null;
        // A fresh decoder replaces any earlier one, and the flags are reset before connecting so
        // that a stale request cannot start a read.
        m_decDecoder = new Decoder();
        g_bKeepGoing = false;
        bRunThread = false;
        toScanStop = false;
        bOkToScan = false;
        try {
            m_decDecoder.connectDecoderLibrary();
            g_bKeepGoing = false;
            bRunThread = true;
            // Started only after connectDecoderLibrary succeeds; if that throws, no worker exists
            // to act on a later startDecode.
            Thread thread = new Thread(new Task());
            thread.start();
            m_decDecoder.setDecoderListeners(this);
        } catch (DecoderException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始扫码
     */
    public synchronized void startDecode() {
        Log.i("xlf", "startDecode");
        if (!g_bKeepGoing) {
            if (null == m_decDecoder)
                m_decDecoder = new Decoder();
            g_bKeepGoing = true;
        }
    }

    /**
     * 停止扫码
     */
    public synchronized void stopDecode() {
        Log.i("xlf", "stopDecode");
        if (g_bKeepGoing) {
            if (null == m_decDecoder)
                m_decDecoder = new Decoder();
            Log.d("ScanerService", "report SetScannerStop....");
            g_bKeepGoing = false;
        }
    }

    /**
     * 退出应用的时候手动调用 关闭HSM 设备
     */
    public synchronized void closeHsm() {
        Log.i("xlf", "closeHsm");
        if (null == m_decDecoder)
            m_decDecoder = new Decoder();
        g_bKeepGoing = false;
        // Clearing bRunThread lets the worker leave its loop once the current sleep or wait
        // finishes.
        bRunThread = false;
        toScanStop = false;
        bOkToScan = false;
        try {
            m_decDecoder.disconnectDecoderLibrary();
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        m_decDecoder = null;
    }

    /**
     * 判断是否正在运行
     *
     * @return
     */
    public synchronized boolean isScanning() {
        return g_bKeepGoing;
    }

    public synchronized void setTimeout(int aTimeOut) {
        this.mTimeOut = aTimeOut;
    }

    /**
     * 禁止扫描类型
     */
    public void disableSymbology(int aSymbology) {
        if (null != m_decDecoder) {
            try {
                m_decDecoder.disableSymbology(aSymbology);
            } catch (Exception e) {
            }
        }
    }

    class Task implements Runnable {
        @Override
        public void run() {
            while (bRunThread) {
                try {
                    // The 50 ms sleep bounds how quickly a new startDecode or closeHsm is noticed.
                    Thread.sleep(50);
                    synchronized (m_decResult) {
                        if (g_bKeepGoing) {
                            try {
                                if (null != m_decDecoder)//等待回调函数
                                    m_decDecoder.waitForDecodeTwo(mTimeOut, m_decResult);
                                else {
                                    bRunThread = false;
                                    g_bKeepGoing = false;
                                    return;
                                }
                            } catch (DecoderException e) {
                                g_bKeepGoing = false;
                                // Zeroing the length sends a failed wait down the null-result
                                // branch below.
                                m_decResult.length = 0;
                            }
                            if (m_decResult.length > 0) {
                                try {
                                    String aData = null;
                                    byte[] bData = null;
                                    // Cleared before reporting, so the callback can call
                                    // startDecode to request the next read.
                                    g_bKeepGoing = false;
                                    bData = m_decDecoder.getBarcodeByteData();
                                    // The bytes are decoded as GBK. Both callback overloads
                                    // receive the same text, and the two-argument one also gets
                                    // type 0.
                                    aData = new String(bData, "gbk");
                                    Log.i("xlf", aData + "");
                                    if (mScan != null) {
                                        Log.i("xlf", "mScan" + mScan.toString());
                                        mScan.onScanResults(aData, 0);
                                        mScan.onScanResults(aData);
                                    }
                                } catch (Exception e) {
                                    g_bKeepGoing = false;
                                    // A failure here ends the worker thread without any callback.
                                    return;
                                }
                            } else {
                                g_bKeepGoing = false;
                                if (mScan != null) {
                                    mScan.onScanResults(null, 0);
                                    mScan.onScanResults(null);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
