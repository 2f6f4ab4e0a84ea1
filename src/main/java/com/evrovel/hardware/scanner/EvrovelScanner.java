/*
 * Wraps a device scanner and stands in for it toward the app. The constructor installs an internal
 * cycle-scan control on the wrapped scanner. The wrapped scanner reports through one relay
 * listener, which forwards to whichever app listener is currently set and downgrades calls for
 * plain one-dimensional listeners. open, close and the listener setters also update the local
 * state that decides whether a cycle scan may restart.
 */
package com.evrovel.hardware.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * 应用使用的扫描头：包装 HardwareManager 按机型创建的扫描头，提供连扫控制，
 * 并把扫描头的结果转给应用设置的监听。
 */
public class EvrovelScanner implements Scanner2Wei {

    private static final String TAG = "EvrovelScanner";

    private final Scanner scanner;
    private final boolean is2Wei;
    /**
     * Volatile because the relay and the cycle-scan control read these fields, possibly on another
     * thread than the one calling the setters.
     */
    private volatile ScannerListener listener;
    private volatile boolean isOpen = false;

    /**
     * 扫描结果到达时扫描头调用 stopCycleScan；连扫模式下等待后调用 startCycleScan 再扫一次。
     * 每个结果只续扫一次，页面移除监听或连扫关闭后不再续扫。
     */
    private volatile boolean resultArrived = false;
    /**
     * The flag is cleared even when the rescan conditions fail, so turning cycle mode on later
     * does not resume scanning until the next result arrives.
     */
    private final CycleScanControl cycleScanControl = new CycleScanControl() {
        @Override
        public void startCycleScan() {
            if (!resultArrived) {
                return;
            }
            resultArrived = false;
            if (isOpen && ScannerConfig.isAutoScan && listener != null) {
                scanner.cycleScan();
            }
        }

        @Override
        public void stopCycleScan() {
            resultArrived = true;
        }
    };

    /**
     * 交给扫描头的监听。二维监听收到带类型的结果（扫描头不报告类型，类型为 null），
     * 一维监听收到 getScanData(String)。
     */
    private final Scanner2weiListener relay = new Scanner2weiListener() {
        @Override
        public void getScanData(String data) {
            // Copied once, so a concurrent removeScannerListener cannot null it between the type
            // check and the call.
            ScannerListener l = listener;
            if (l instanceof Scanner2weiListener) {
                ((Scanner2weiListener) l).getScanData(data, null);
            } else if (l != null) {
                // A plain listener gets only the text.
                l.getScanData(data);
            }
        }

        @Override
        public void getScanData(String code, String codeType) {
            ScannerListener l = listener;
            if (l instanceof Scanner2weiListener) {
                ((Scanner2weiListener) l).getScanData(code, codeType);
            } else if (l != null) {
                l.getScanData(code);
            }
        }

        @Override
        public void getData(String data, String codeType) {
            // Dropped for a plain ScannerListener, unlike the two getScanData forms.
            if (listener instanceof Scanner2weiListener) {
                ((Scanner2weiListener) listener).getData(data, codeType);
            }
        }

        @Override
        public void getData(String data, Bitmap bitmap) {
            if (listener instanceof Scanner2weiListener) {
                ((Scanner2weiListener) listener).getData(data, bitmap);
            } else {
                // For a plain listener the image is dropped and the text goes through this relay's
                // getScanData, reaching listener.getScanData(data).
                getScanData(data);
            }
        }

        @Override
        public void getOcrScanData(String ocrType, String ocrData) {
            // OCR, weight, volume, picture and save callbacks reach only two-dimensional listeners
            // and are lost otherwise.
            if (listener instanceof Scanner2weiListener) {
                ((Scanner2weiListener) listener).getOcrScanData(ocrType, ocrData);
            }
        }

        @Override
        public void getWeight(String weight) {
            if (listener instanceof Scanner2weiListener) {
                ((Scanner2weiListener) listener).getWeight(weight);
            }
        }

        @Override
        public void getVol(String id, String height, String weight) {
            if (listener instanceof Scanner2weiListener) {
                ((Scanner2weiListener) listener).getVol(id, height, weight);
            }
        }

        @Override
        public void getPicture(Bitmap bitmap) {
            if (listener instanceof Scanner2weiListener) {
                ((Scanner2weiListener) listener).getPicture(bitmap);
            }
        }

        @Override
        public void savePicture(byte[] data) {
            if (listener instanceof Scanner2weiListener) {
                ((Scanner2weiListener) listener).savePicture(data);
            }
        }
    };

    /**
     * @param scanner 按机型创建的扫描头
     * @param is2Wei  是否二维扫描头，只有二维扫描头才取图像
     * @param context 应用上下文（扫描头已用它创建）
     */
    public EvrovelScanner(Scanner scanner, boolean is2Wei, Context context) {
        this.scanner = scanner;
        this.is2Wei = is2Wei;
        // The wrapped scanner reports to this control from the start. A later setCycleScanControl
        // replaces it, after which resultArrived is no longer updated.
        scanner.setCycleScanControl(cycleScanControl);
    }

    @Override
    public void open() {
        scanner.open();
        // If scanner.open throws, isOpen stays false and cycle restarts stay off.
        isOpen = true;
    }

    @Override
    public void close() {
        // Cleared before closing, so a restart checked after this point does not rescan.
        isOpen = false;
        scanner.close();
    }

    @Override
    public void scan() {
        scanner.scan();
    }

    @Override
    public void cycleScan() {
        // A direct call bypasses the resultArrived gate.
        scanner.cycleScan();
    }

    @Override
    public void stop() {
        scanner.stop();
    }

    /**
     * 设置应用的监听；null 等同于 removeScannerListener
     */
    @Override
    public void setScannerListener(ScannerListener listener) {
        if (listener == null) {
            removeScannerListener();
            return;
        }
        this.listener = listener;
        // The wrapped scanner always gets the same relay. Swapping the app listener only changes
        // the field the relay reads.
        scanner.setScannerListener(relay);
    }

    @Override
    public void removeScannerListener() {
        listener = null;
        // With no listener, startCycleScan also stops rescanning.
        scanner.removeScannerListener();
    }

    /**
     * 换用外部的连扫控制
     */
    @Override
    public void setCycleScanControl(CycleScanControl cs) {
        scanner.setCycleScanControl(cs);
    }

    @Override
    public void getSn(GetSnListener listener) {
        scanner.getSn(listener);
    }

    @Override
    public void takePicture() {
        // Needs both the constructor flag and the inner type. Otherwise it only logs.
        if (is2Wei && scanner instanceof Scanner2Wei) {
            ((Scanner2Wei) scanner).takePicture();
        } else {
            Log.d(TAG, "扫描头不支持拍照");
        }
    }

    @Override
    public void preView() {
        if (scanner instanceof Scanner2Wei) {
            ((Scanner2Wei) scanner).preView();
        }
    }

    @Override
    public void stopPreView() {
        if (scanner instanceof Scanner2Wei) {
            ((Scanner2Wei) scanner).stopPreView();
        }
    }
}
