/*
 * Drives a BarCodeReader opened on reader index 1 and tracks a small state machine (state plus the
 * mIsDecoding and mScanEnable flags) so that decodes, video capture and shutdown don't overlap.
 * open must succeed before startDecode does anything. The reader then answers through
 * onDecodeComplete, which turns the payload into a trimmed string in the chosen charset and hands
 * it to the Scanner2weiListener. getPicture writes the reader's last decode image to a temp JPEG,
 * loads it back as a Bitmap and passes it to the same listener. When ScannerConfig.isAutoScan is
 * set, both paths sleep autoScanWaitTime on the calling thread and then start the next decode.
 */
package com.evrovel.hardware.scanner.id;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.evrovel.hardware.util.BitmapUtil;
import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class IdScannerUtil3 implements BarCodeReader.DecodeCallback, BarCodeReader.VideoCallback {
    private BarCodeReader mBarCodeReader;
    /**
     * True between a successful open and close; startDecode and stopDecode return early while it
     * is false.
     */
    private boolean mScanEnable = false;
    /**
     * Set when startDecode hands a decode to the reader and cleared only by onDecodeComplete
     * (data, cancel or timeout) and by close, so a second startDecode is refused until the reader
     * reports back.
     */
    private boolean mIsDecoding = false;
    private Activity mContext;
    private Scanner2Wei.Scanner2weiListener scanListener;
    public static final int	CODING_FORMAT_UNICODE	= 0;
    public static final int	CODING_FORMAT_GBK	= 1;

    private static final String TAG = "MotoSE4500Device";
    private static final boolean DEBUG = true;
    // trigger mode: 0 = level, 7 = hands-free, 9 = auto-aim
    private int trigMode = 0;
    /**
     * Holds one of the STATE_ constants; setIdle reads it to decide which reader call stops the
     * current activity.
     */
    private int state = STATE_IDLE;
    private static final int STATE_IDLE = 0;
    private static final int STATE_DECODE = 1;
    private static final int STATE_HANDSFREE = 2;
    private static final int STATE_PREVIEW = 3;
    private static final int STATE_SNAPSHOT = 4;
    private static final int STATE_VIDEO = 5;
    private int	mCodingFormat	= CODING_FORMAT_UNICODE;

    static {
        try{
            System.loadLibrary("IAL");
            System.loadLibrary("SDL");
            System.loadLibrary("barcodereader");
        } catch (UnsatisfiedLinkError e ){
            if (DEBUG) Log.e(TAG, "WARNING: Could not loadLibrary");
        }
    }

    public IdScannerUtil3(Activity context) {
        mContext = context;
    }

    public void setScanListener(Scanner.ScannerListener scanListener) {
        // The cast throws ClassCastException unless the listener is a
        // Scanner2Wei.Scanner2weiListener; null passes through and turns off delivery.
        this.scanListener = (Scanner2Wei.Scanner2weiListener) scanListener;
    }

    public boolean open() {
        if (mScanEnable) {
            if (DEBUG) Log.e(TAG, "already opened");
            return mScanEnable;
        }

        // Set before the reader is opened; the failure and exception paths reset it, directly or
        // through close, so the return value reports whether the reader is usable. A second call
        // while open returns true without reopening.
        mScanEnable = true;
        try {
            mBarCodeReader = BarCodeReader.open(1);
            if (mBarCodeReader == null) {
                if (DEBUG) Log.e(TAG, "open failed");
                mScanEnable = false;
                return false;
            }
            mBarCodeReader.setDecodeCallback(this);
            doSetParam(765, 0);
            doSetParam(905, 1);
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "open excp:" + e);
            close();
        }
        return mScanEnable;
    }

    public void saveBarcodeImage() {
        FileOutputStream fos = null;
        try {
            byte[] temp = mBarCodeReader.getLastDecImage();

            File fileDir = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Each call overwrites the same temp2.jpg.
            File file = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP, "temp2" + ".jpg");
            fos = new FileOutputStream(file);
            // Any exception is only printed and the stream is still closed in finally, so
            // getPicture then loads whatever file is on disk.
            fos.write(temp);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if(null != fos){
                    fos.close();
                }
            }catch(IOException e){
                e.printStackTrace() ;
            }
        }


    }

    public void getPicture(){
        saveBarcodeImage();
        // The directory constant and the file name are joined without a separator, so this reads
        // back the file saveBarcodeImage wrote only if the constant ends with one.
        Bitmap bitmap =  BitmapUtil.getBitmapFromPath(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP + "temp2"+ ".jpg" ,200,200);
        if( null != bitmap && null != scanListener ){
            scanListener.getPicture(rotated(bitmap,0));
            // Auto scan restarts decoding only after a bitmap was delivered to a listener.
            if (ScannerConfig.isAutoScan) {
                try {
                    Thread.sleep(ScannerConfig.autoScanWaitTime);
                } catch (InterruptedException e) {
                }
                startDecode();
            }
        }
    }

    public boolean close() {
        setIdle();
        mScanEnable = false;
        mIsDecoding = false;
        if (mBarCodeReader != null) {
            mBarCodeReader.release();
            mBarCodeReader = null;
        }
        return true;
    }

    public void startDecode() {
        // The checks run in order (opened, idle, not already decoding), and a failing one returns
        // silently.
        if (!mScanEnable) {
            if (DEBUG) Log.d(TAG, "scan not opened");
            return;
        }

        if (state != STATE_IDLE) {
            if (DEBUG) Log.d(TAG, "state not STATE_IDLE");
            return;
        }

        if (mIsDecoding) {
            if (DEBUG) Log.d(TAG, "decoding, please wait");
            return;
        }

        try {
            if (DEBUG) Log.d(TAG, "startDecode");
            // State and flag are set before the reader call, so onDecodeComplete, which resets
            // STATE_DECODE to idle, finds them in place.
            state = STATE_DECODE;
            mIsDecoding = true;
            mBarCodeReader.startDecode();
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "excp:" + e);
        }
    }

    public void stopDecode() {
        if(DEBUG) Log.d(TAG,  "stopDecode");
        if (!mScanEnable) {
            if (DEBUG) Log.d(TAG, "scan not open ");
            return;
        }
        if(!mIsDecoding) {
            if (DEBUG) Log.d(TAG, "not Decoding");

            return;
        }
        // mIsDecoding stays set here; only onDecodeComplete or close clears it.
        setIdle();
    }

    public void startPreview() {
        // setIdle returns the previous state only if something had to be stopped, so video starts
        // only from idle. From STATE_DECODE this call just stops the decode and returns, and a
        // second call starts the video.
        int restoreState = setIdle();
        if (restoreState != STATE_IDLE) {
            return;
        }

        resetTrigger();
        state = STATE_VIDEO;
        mBarCodeReader.startVideoCapture(this);
    }

    public void stopPreview() {
        setIdle();
    }

    /**
     * Puts the reader back in level trigger mode, so isHandsFree and isAutoAim are false and each
     * decode is stopped after its result.
     */
    void resetTrigger() {
        // parameter 138 is the trigger mode, 0 is level mode
        doSetParam(138, 0);
        trigMode = 0;
    }

    private boolean isHandsFree() {
        return (trigMode == 7);
    }

    private boolean isAutoAim() {
        return (trigMode == 9);
    }

    /**
     * Returns the state that was interrupted, or STATE_IDLE when nothing needed stopping (idle,
     * snapshot or an unknown value).
     */
    private int setIdle() {
        int restoreState = state;
        state = STATE_IDLE;

        switch (restoreState) {
            case STATE_DECODE:
            case STATE_HANDSFREE:
                mBarCodeReader.stopDecode();
                break;

            case STATE_PREVIEW:
                mBarCodeReader.stopPreview();
                mBarCodeReader.takePicture(null);
                break;

            case STATE_VIDEO:
                mBarCodeReader.stopPreview();
                break;

            case STATE_SNAPSHOT:
            default:
                restoreState = STATE_IDLE;
                break;
        }

        return restoreState;
    }

    public int doGetParam(int param) {
        int value = 0;
        try {
            value = mBarCodeReader.getNumParameter(param);
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught, and it maps to -1.
            if (DEBUG) Log.e(TAG, "get param Exception:" + e);
            value = -1;
        }

        return value;
    }

    public int doSetParam(int param, int value) {
        try {
            return mBarCodeReader.setParameter(param, value);
        } catch (NumberFormatException e) {
            if (DEBUG) Log.e(TAG, "set param Exception:" + e);
            return -1;
        }
    }

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
        // Resetting to idle first lets the auto-scan startDecode below pass its idle check.
        if (state == STATE_DECODE) state = STATE_IDLE;

        if (length > 0) {
            // In hands-free (7) or auto-aim (9) trigger mode the reader keeps decoding; otherwise
            // it is stopped after each result.
            if (!isHandsFree() && !isAutoAim())
                mBarCodeReader.stopDecode();
            if (symbology == 105) {
                /***获取扫描到的数据***/
                mIsDecoding = false;
                if (scanListener != null) {
                    scanListener.getScanData(decodeByteToString(data));
                    if (ScannerConfig.isAutoScan && !ScannerConfig.isNeedTakPicture() && mScanEnable) {
                        try {
                            // Sleeps on the callback thread before the next decode; this is
                            // skipped when ScannerConfig.isNeedTakPicture() is true, and
                            // getPicture has its own restart.
                            Thread.sleep(ScannerConfig.autoScanWaitTime);
                        } catch (InterruptedException e) {
                        }
                        startDecode();
                    }
                }
                /*****************/

            } else {
                byte[] buffer = null;
                if (symbology == 153) {
                    int n = data[1]; // the number of items in this composite
                    int offset;
                    int fieldLength;

                    // copy all the data from each item in the composite, remove field-separators and group-separators
                    buffer = new byte[(data.length)];
                    offset = 0;
                    int index = 2;
                    // Example: data {x, 2, a, b, 3, 'A','B','C', a, b, 1, 'D'} gives n = 2, and
                    // the loop copies 3 bytes then 1, so buffer begins "ABCD" with offset 4; the
                    // zero written there and the unused zero tail are later stripped by trim in
                    // decodeByteToString.
                    for (int i = 0; i < n; i++) {
                        index += 2; // skip <linkage flag> + <symbology ID> of current item
                        fieldLength = data[index++];
                        System.arraycopy(data, index, buffer, offset, fieldLength);
                        offset += fieldLength;
                        index += fieldLength;
                    }
                    buffer[offset] = 0; // zero-terminate from C point of view.

                } else {
                    // Other symbologies copy exactly length bytes, which may be fewer than
                    // data.length.
                    buffer = new byte[length];
                    System.arraycopy(data, 0, buffer, 0, length);
                }

                /***获取扫描到的数据***/
                mIsDecoding = false;
                if (scanListener != null) {
                    scanListener.getScanData(decodeByteToString(buffer));
                    if (ScannerConfig.isAutoScan && !ScannerConfig.isNeedTakPicture() && mScanEnable) {
                        try {
                            Thread.sleep(ScannerConfig.autoScanWaitTime);
                        } catch (InterruptedException e) {
                        }
                        startDecode();
                    }
                }
                /*****************/

            }
        } else if (length == -1) {
            if (DEBUG) Log.e(TAG, "decode cancelled");
            mIsDecoding = false;

        } else if (length == 0) {
            if (DEBUG) Log.e(TAG, "decode timed out");
            mIsDecoding = false;

        }
    }

    @Override
    public void onVideoFrame(int width, int height, int size, byte[] data, BarCodeReader reader) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {

    }

    public int setCodingFormat(int format) {
        // Accepts only the two CODING_FORMAT constants; any other value returns -1 and keeps the
        // current format.
        if (format == (CODING_FORMAT_UNICODE)) {
            mCodingFormat = CODING_FORMAT_UNICODE;
        } else if (format == (CODING_FORMAT_GBK)) {
            mCodingFormat = CODING_FORMAT_GBK;
        } else {
            return -1;
        }
        return 0;
    }

    private String decodeByteToString(byte[] temp) {
        String ScanResult;
        // CODING_FORMAT_UNICODE and any unknown value decode with the platform default charset,
        // and GBK falls back to it when that charset is unavailable. trim also removes the zero
        // bytes left by composite decoding.
        if (mCodingFormat == CODING_FORMAT_UNICODE)
            ScanResult = new String(temp);
        else if (mCodingFormat == CODING_FORMAT_GBK) {
            try {
                ScanResult = new String(temp, "GBK");
            } catch (UnsupportedEncodingException e) {
                ScanResult = new String(temp);
            }
        } else
            ScanResult = new String(temp);

        return ScanResult.trim();
    }

    private Bitmap rotated(Bitmap source, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        //createBitmap返回的bitmap可能与source是同一个bitmap
        Bitmap temp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (temp != null) {
            return temp;
        } else {
            return source;
        }
    }

}
