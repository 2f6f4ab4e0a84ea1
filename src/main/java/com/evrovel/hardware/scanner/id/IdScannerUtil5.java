/*
 * Drives a native BarCodeReader for single decodes whose text and last decode image go to a
 * Scanner2weiListener, with two recovery paths. startDecode posts message 0 on mHander with a
 * 10-second delay, and every onDecodeComplete call removes it; if it fires while state is not
 * STATE_IDLE, the handler releases and reopens the reader. Reader callbacks with length -3 store
 * their symbology in decCount, and a value above 1 makes onDecodeComplete close and reopen the
 * reader. Each positive result first passes the last decode image, then the decoded text, to the
 * listener.
 */
package com.evrovel.hardware.scanner.id;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrovel.hardware.scanner.ScannerConfig;
import com.evrovel.hardware.util.BitmapUtil;
import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IdScannerUtil5 implements BarCodeReader.DecodeCallback, BarCodeReader.VideoCallback {
	private static final String TAG = "012";
	private static final boolean DEBUG = true;

	public static final int CODING_FORMAT_UNICODE = 0;
	public static final int CODING_FORMAT_GBK = 1;

	private boolean mScanEnable = false;
	private BarCodeReader mBarCodeReader;
	private boolean mIsDecoding = false;
	private int trigMode = 0;
	private com.evrovel.hardware.scanner.Scanner2Wei.Scanner2weiListener scanListener;
	/**
	 * Static, so all instances share it; startDecode, setIdle and every non-positive result except
	 * -3 reset it to 0.
	 */
	private static int decCount=0;
	private Context mContext;
	private static final int STATE_IDLE = 0;
	private static final int STATE_DECODE = 1;
	private static final int STATE_HANDSFREE = 2;
	private static final int STATE_PREVIEW = 3;
	private static final int STATE_SNAPSHOT = 4;
	private static final int STATE_VIDEO = 5;
	private static final int STATE_FALSE = 6;
	/**
	 * STATE_FALSE marks a refused startDecode and blocks later ones until onDecodeComplete, close
	 * or the watchdog resets state.
	 */
	private int state = STATE_IDLE;//判断是否执行了预览或者正在预览之中
	private long decode_count =0;//扫码次数
	private int mCodingFormat = CODING_FORMAT_UNICODE;
	static {
		try {
			System.loadLibrary("IAL");
			System.loadLibrary("SDL");
			System.loadLibrary("barcodereader");
		} catch (UnsatisfiedLinkError e) {
			if (DEBUG) {
				Log.d(TAG, "WARNING: Could not loadLibrary");
			}
		}
	}

	public IdScannerUtil5(Activity context) {
		mContext=context;
	}

	public void setScanListener(
			com.evrovel.hardware.scanner.Scanner.ScannerListener mScannerListener) {
		this.scanListener=(com.evrovel.hardware.scanner.Scanner2Wei.Scanner2weiListener)mScannerListener;
	}

	public boolean open() {
		if (mScanEnable) {
			if (DEBUG) {
				Log.d(TAG, "already opened");
			}
			return mScanEnable;
		}
		// Set before the reader exists; close in the catch block resets it, so the return value
		// tells whether open succeeded.
		mScanEnable = true;
		try {
			mBarCodeReader = BarCodeReader.open(1);
			if (mBarCodeReader == null) {
				if (DEBUG) {
					Log.d(TAG, "open failed");
				}
				mScanEnable = false;
				return false;
			}

			mBarCodeReader.setDecodeCallback(this);

			int method = 0;
			// Parameter 0x02FD is set to 0 and parameter 905 to 1 right after opening; the results
			// of both calls are ignored.
			doSetParam(0x02FD, method);
			doSetParam(905, 1);

		} catch (Exception e) {
			if (DEBUG) {
				Log.d(TAG, "open excp:" + e);
			}
			close();
		}

		return mScanEnable;
	}

	public void getPicture(){
		saveBarcodeImage();
		Bitmap myBitmap =null;
		// Folder and file name are joined with no separator, so DEFAULT_SAVE_IMAGE_PATH_TEMP must
		// end with one for this to name the file just saved.
		myBitmap = BitmapUtil.getBitmapFromPath(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP+"temp2"+".jpg",200, 200);

		if(myBitmap!=null&&scanListener!=null){
			scanListener.getPicture(rotated(myBitmap, 0));
			// In auto-scan mode the calling thread sleeps for autoScanWaitTime and then starts the
			// next decode.
			if(ScannerConfig.isAutoScan){
				try {
					Thread.sleep(ScannerConfig.autoScanWaitTime);
				} catch (InterruptedException e) {}
				startDecode();
			}
		}
	}

	/**
	 * Writes the last decode image bytes to temp2.jpg in DEFAULT_SAVE_IMAGE_PATH_TEMP, overwriting
	 * an earlier file; exceptions are printed, not thrown.
	 */
	public void saveBarcodeImage() {
		FileOutputStream out = null;
		try {
			byte[] buffer = null;
			buffer = mBarCodeReader.getLastDecImage();
			File path = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP);
			if(!path.exists()){
				path.mkdirs();
			}
			File file = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP,""+"temp2"+".jpg");
			out = new FileOutputStream(file);
			out.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the last decode image in memory, without a file, and hands it to the listener;
	 * onDecodeComplete calls it before passing the text.
	 */
	public void getLastDecImage() {
		byte[] buffer = null;
		buffer = mBarCodeReader.getLastDecImage();
		if(buffer.length>0){
			Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			if(scanListener!=null){
				scanListener.getPicture(rotated(bitmap,0));
			}
		}
	}

	public boolean close() {
		// Runs while mBarCodeReader is still set, so a running decode is stopped before release.
		setIdle();
		if (DEBUG) {
			Log.d(TAG, "close");
		}

		mScanEnable = false;
		mIsDecoding = false;
		if (mBarCodeReader != null) {

			mBarCodeReader.release();
			mBarCodeReader = null;
		}
		return true;
	}

	public void startDecode() {
		if (!mScanEnable) {
			if (DEBUG) {
				Log.d(TAG, "scan not opened");
			}
			return;
		}

		if (state != STATE_IDLE) {
			if (DEBUG) {
				Log.d(TAG, "state not STATE_IDLE");
			}
			// Makes this call a no-op. Later calls return here too until the decode completes,
			// setIdle runs through close, or a pending watchdog message resets state.
			state = STATE_FALSE;
			return;
		}

		if (mIsDecoding) {
			if (DEBUG) {
				Log.d(TAG, "decoding, please wait");
			}
			return;
		}

		try {
			if (DEBUG) {
				Log.d(TAG, "startDecode");
			}
			// Each call posts one watchdog message due after 10 * 1000 = 10000 ms;
			// removeMessages(0) in onDecodeComplete clears every pending one.
			mHander.sendEmptyMessageDelayed(0,10*1000);
			state = STATE_DECODE;
			mIsDecoding = true;
			// Reset per decode so only -3 callbacks from this decode count toward a reopen.
			decCount=0;
			decode_count++;
			mBarCodeReader.startDecode();

		} catch (Exception e) {
			if (DEBUG) {
				Log.d(TAG, "excp:" + e);
			}
			// Any reader exception releases and reopens the reader, leaving state at STATE_IDLE
			// and mIsDecoding false.
			decode_count = 0;
			close();
			open();
		}
	}

	public void stopDecode() {
		if (DEBUG) {
			Log.d(TAG, "stopDecode");
		}
		if (!mScanEnable) {
			if (DEBUG) {
				Log.d(TAG, "scan not open ");
			}
			return;
		}

		if (state == STATE_FALSE) {
			return;
		}

		if (!mIsDecoding) {
			if (DEBUG) {
				Log.d(TAG, "not Decoding");
			}
			return;
		}

		// mIsDecoding stays true here; it clears when onDecodeComplete reports the stop.
		setIdle();
	}

	void resetTrigger() {
		doSetParam(138, 0);
		trigMode = 0;
	}

	private boolean isHandsFree() {
		return (trigMode == 7);
	}

	private boolean isAutoAim() {
		return (trigMode == 9);
	}

	private int setIdle() {
		int oldState = state;
		state = STATE_IDLE;

		switch (oldState) {
		case STATE_IDLE:
			break;
		case STATE_DECODE:
		case STATE_HANDSFREE:
			try {
				decCount=0;
				mBarCodeReader.stopDecode();
				if (DEBUG) {
					Log.d(TAG, "stopDecode");
				}
			} catch (Exception e) {
				if (DEBUG) {
					Log.d(TAG, "excp:" + e);
				}
				decode_count = 0;
				close();
				open();
			}
			break;
		case STATE_PREVIEW:
			mBarCodeReader.stopPreview();
			mBarCodeReader.takePicture(null);
			break;
		case STATE_VIDEO:
			mBarCodeReader.stopPreview();
			break;
		case STATE_SNAPSHOT:
			oldState = STATE_IDLE;
			break;
		default:
			oldState = STATE_IDLE;
			break;
		}

		return oldState;
	}

	public int doGetParam(int param) {
		try {
			return mBarCodeReader.getNumParameter(param);
		} catch (NumberFormatException e) {
			if (DEBUG) {
				Log.d(TAG, "get param Exception:" + e);
			}
			return -1;
		}
	}

	/**
	 * Only NumberFormatException becomes -1; other exceptions propagate, including the one from a
	 * null mBarCodeReader before open.
	 */
	public int doSetParam(int param, int value) {
		try {
			return mBarCodeReader.setParameter(param, value);
		} catch (NumberFormatException e) {
			if (DEBUG) {
				Log.d(TAG, "set param Exception:" + e);
			}
			return -1;
		}
	}
	@Override
	public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {
	}

	@Override
	public void onDecodeComplete(int symbology, int length, byte[] data,
			BarCodeReader reader) {
		// Example: a callback with length -3 and symbology 2 sets decCount to 2, so the reader is
		// closed and reopened; close resets state through setIdle.
		if (length == -3)
			decCount=symbology;

		Log.d(TAG, "decCount:" + decCount);
		if(decCount>1){
			Log.d(TAG, "decCount>1");
			close();
			open();
			decode_count = 0;
		}
		// Without a reopen, state returns to idle, which also lifts a STATE_FALSE block.
		if (decCount <= 1 && (state == STATE_DECODE || state == STATE_FALSE)) {
			state = STATE_IDLE;
		}
		if (length > 0) {

			getLastDecImage();
			if (!isHandsFree() && !isAutoAim()) {
				mBarCodeReader.stopDecode();
			}
			// mIsDecoding clears only after the listener returns, so a startDecode called from
			// getScanData stops at the mIsDecoding check.
			if (symbology == 105) {
				if(scanListener!=null){
					scanListener.getScanData(decodeByteToString(data));
				}
				mIsDecoding = false;
			}else if (symbology == 153) {
				// Example: data {x, 2, a, b, 3, 'A', 'B', 'C', c, d, 1, 'D'} copies 3 bytes from
				// index 5, then 1 byte from index 11, giving "ABCD" and totalLenght 4.
				byte N = data.length > 0 ? data[0] : 0;
				byte BarcodeFollows = data.length > 1 ? data[1] : 0;
				int nI=2;
				int totalLenght = 0;
				byte tmp[] = new byte[data.length];
				// each segment: two skipped bytes, one length byte, then the segment data
				for (int x=0;x<BarcodeFollows; ++x) {
					if (nI + 3 > data.length) {
						break;
					}
					nI += 2;
					// The length byte is signed, so a value above 127 reads as negative and ends
					// the loop.
					int decodedLen = data[nI++];
					if (decodedLen < 0 || decodedLen > data.length - nI
							|| decodedLen > tmp.length - totalLenght) {
						break;
					}

					System.arraycopy(data,nI,tmp,totalLenght,decodedLen);
					nI += decodedLen;
					totalLenght += decodedLen;
				}
				// decodeByteToString does not trim, so only the first totalLenght bytes of tmp
				// reach the listener.
				if(scanListener!=null){
					scanListener.getScanData(decodeByteToString(Arrays.copyOf(tmp, totalLenght)));
				}
				mIsDecoding = false;
			} else {
				// Other symbologies pass only the first length bytes.
				byte[] tmp = new byte[length];
				System.arraycopy(data, 0, tmp, 0, length);
				if(scanListener!=null){
					scanListener.getScanData(decodeByteToString(tmp));
				}
				mIsDecoding = false;
			}
		} else if (length != -1) {
			if (length != 0) {
				mIsDecoding = false;
				decCount = 0;
			} else {
				if (DEBUG) {
					Log.d(TAG, "decode timed out");
				}
				mIsDecoding = false;
				decCount = 0;
			}
		} else {
			if (DEBUG) {
				Log.d(TAG, "decode cancelled");
			}
			mIsDecoding = false;
			decCount = 0;
		}
		// Runs for every callback, a -3 one included, so any report from the reader cancels the
		// pending watchdog.
		mHander.removeMessages(0);
	}

	@Override
	public void onVideoFrame(int code, int timeout, int length, byte[] data,
			BarCodeReader reader) {
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

	}

	/**
	 * Returns 0 when the format is accepted; any other value returns -1 and keeps the current
	 * format.
	 */
	public int setCodingFormat(int format) {
		if (format == CODING_FORMAT_UNICODE) {
			mCodingFormat = CODING_FORMAT_UNICODE;
			return 0;
		} else if (format == CODING_FORMAT_GBK) {
			mCodingFormat = CODING_FORMAT_GBK;
			return 0;
		} else {
			return -1;
		}
	}

	private String decodeByteToString(byte[] onData) {
		String str = null;

		// CODING_FORMAT_UNICODE decodes with the platform default charset; GBK falls back to it
		// when GBK is unsupported; the result is not trimmed.
		if (mCodingFormat == CODING_FORMAT_UNICODE) {
			str = new String(onData);
		} else if (mCodingFormat == CODING_FORMAT_GBK) {
			try {
				str = new String(onData, "GBK");
			} catch (UnsupportedEncodingException e) {
				str = new String(onData);
			}
		} else {
			str = new String(onData);
		}
		return str;
	}
	/** 旋转 */
	private Bitmap rotated(Bitmap bit, int rotateDegree) {
		// Both callers pass 0, so the matrix leaves the bitmap unturned.
		Matrix matrix = new Matrix();
		matrix.postRotate((float) rotateDegree);
		Bitmap tempBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
				bit.getHeight(), matrix, true);
		if(tempBitmap!=null){
			return tempBitmap;
		}else{
			return bit;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * object must be created on a thread with a Looper, and handleMessage runs there.
	 */
	private Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//处理需要处理的中间状态等参数
			if(state!=STATE_IDLE){
				Log.d(TAG, "already error");
				state = STATE_IDLE;
				mScanEnable = false;
				mIsDecoding = false;
				if (mBarCodeReader != null) {
					mBarCodeReader.release();
					mBarCodeReader = null;
				}
				Log.d(TAG, "already ddddddd");
				open();
			}

		}
	};
}
