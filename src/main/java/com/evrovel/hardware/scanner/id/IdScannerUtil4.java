/*
 * Drives a native BarCodeReader so a caller can open it, run single decodes and receive decoded
 * text or the last decode image through a Scanner2weiListener. open registers this object as the
 * decode callback. startDecode moves state to STATE_DECODE and sets mIsDecoding, and the reader's
 * onDecodeComplete callback clears both before turning the payload into a string in the charset
 * chosen by setCodingFormat. setIdle resets state and stops whatever the reader was doing in the
 * old state; close, stopDecode, startPreview and stopPreview all go through it.
 */
package com.evrovel.hardware.scanner.id;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.evrovel.hardware.scanner.ScannerConfig;
import com.evrovel.hardware.util.BitmapUtil;
import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class IdScannerUtil4 implements BarCodeReader.DecodeCallback, BarCodeReader.VideoCallback {
	private static final String TAG = "MotoSE4500Device";
	private static final boolean DEBUG = true;

	public static final int CODING_FORMAT_UNICODE = 0;
	public static final int CODING_FORMAT_GBK = 1;

	private Activity mContext;
	/**
	 * Set from the start of open until close or a failed open; startDecode and stopDecode return
	 * at once while it is false.
	 */
	private boolean mScanEnable = false;
	private BarCodeReader mBarCodeReader;
	/**
	 * Set by startDecode and cleared by close and by every outcome in onDecodeComplete; while it
	 * is set a further startDecode does not reach the reader.
	 */
	private boolean mIsDecoding = false;
	/**
	 * Only resetTrigger writes this field, always with 0, so isHandsFree and isAutoAim return
	 * false and onDecodeComplete stops the reader after each result.
	 */
	private int trigMode = 0;
	private com.evrovel.hardware.scanner.Scanner2Wei.Scanner2weiListener scanListener;

	private static final int STATE_IDLE = 0;
	private static final int STATE_DECODE = 1;
	private static final int STATE_HANDSFREE = 2;
	private static final int STATE_PREVIEW = 3;
	private static final int STATE_SNAPSHOT = 4;
	private static final int STATE_VIDEO = 5;
	private static final int STATE_NORETURN = 6;
	/**
	 * Holds one of the STATE_ constants; setIdle uses it to pick which reader action to stop.
	 */
	private int state = STATE_IDLE;
	private int mCodingFormat = CODING_FORMAT_UNICODE;

	static {
		// The three libraries load in this order when the class is initialised; a missing one is
		// only logged, so class loading still succeeds.
		try {
			System.loadLibrary("IAL");
			System.loadLibrary("SDL");
			System.loadLibrary("barcodereader");
		} catch (UnsatisfiedLinkError e) {
			if (DEBUG) {
				Log.e(TAG, "WARNING: Could not loadLibrary");
			}
		}
	}

	public IdScannerUtil4(Activity context) {
		mContext=context;
	}

	public void setScanListener(
			com.evrovel.hardware.scanner.Scanner.ScannerListener mScannerListener) {
		// The cast throws ClassCastException for a listener that is not a Scanner2weiListener;
		// null passes through.
		this.scanListener=(com.evrovel.hardware.scanner.Scanner2Wei.Scanner2weiListener)mScannerListener;
	}

	public boolean open() {
		// A second open returns true without opening another reader.
		if (mScanEnable) {
			if (DEBUG) {
				Log.e(TAG, "already opened");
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
					Log.e(TAG, "open failed");
				}
				mScanEnable = false;
				return false;
			}
			mBarCodeReader.setDecodeCallback(this);

			final int DS6878_IQA_USB = 0x0000;
			int method = DS6878_IQA_USB;

			// Parameter 765 is set to the local value 0 and parameter 905 to 1 right after
			// opening; the results of both calls are ignored.
			doSetParam(765, method);
			doSetParam(905, 1);
		} catch (Exception e) {
			if (DEBUG) {
				Log.e(TAG, "open excp:" + e);
			}
			// Releases a partly opened reader and clears mScanEnable, so open returns false.
			close();
		}

		return mScanEnable;
	}

	/**
	 * Writes the last decode image bytes to temp2.jpg in DEFAULT_SAVE_IMAGE_PATH_TEMP, creating
	 * the folder first and overwriting an earlier file; exceptions are printed, not thrown.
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

	public void getPicture() {
		saveBarcodeImage();
		Bitmap myBitmap =null;
		// Folder and file name are joined with no separator, so DEFAULT_SAVE_IMAGE_PATH_TEMP must
		// end with one for this to name the file just saved.
		myBitmap = BitmapUtil.getBitmapFromPath(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP+"temp2"+".jpg",200, 200);

		if(myBitmap!=null&&scanListener!=null){
			scanListener.getPicture(rotated(myBitmap, 0));
			// In auto-scan mode the calling thread sleeps for autoScanWaitTime and then starts the
			// next decode; with no bitmap or no listener nothing follows.
			if(ScannerConfig.isAutoScan){
				try {
					Thread.sleep(ScannerConfig.autoScanWaitTime);
				} catch (InterruptedException e) {}
				startDecode();
			}
		}
	}

	public boolean close() {
		// Runs while mBarCodeReader is still set, so a running decode or preview is stopped before
		// release.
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
			// Any non-idle state turns this call into a no-op. A running decode keeps its state;
			// any other state is marked STATE_NORETURN, and later calls also return here until
			// setIdle runs through close, startPreview or stopPreview.
			if (state != STATE_DECODE) {
				state = STATE_NORETURN;
			}
			return;
		}

		// Reached only in STATE_IDLE; mIsDecoding can still be true after stopDecode until the
		// reader reports the cancel.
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

			state = STATE_DECODE;

			mIsDecoding = true;
			mBarCodeReader.startDecode();
		} catch (Exception e) {
			// Any reader exception releases and reopens the reader, which leaves state at
			// STATE_IDLE and mIsDecoding false.
			close();
			open();
			if (DEBUG) {
				Log.e(TAG, "excp:" + e);
			}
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

		// After a refused startDecode, stopDecode leaves state unchanged.
		if (state == STATE_NORETURN) {
			if (DEBUG) {
				Log.d(TAG, "scan not startDecode ");
			}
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

	public void startPreview() {
		// setIdle reports snapshot and unknown states as STATE_IDLE, so video starts from idle,
		// snapshot or STATE_NORETURN; from decode, preview or video the first call only stops, and
		// a second call starts video.
		if (setIdle() != STATE_IDLE) {
			return;
		}

		resetTrigger();

		state = STATE_VIDEO;
		// Frames are delivered to onVideoFrame; the reader must be open, as mBarCodeReader is not
		// checked for null.
		mBarCodeReader.startVideoCapture(this);
	}

	public void stopPreview() {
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
				if (DEBUG) {
					Log.d(TAG, "stoppedDecode");
				}

				mBarCodeReader.stopDecode();
			} catch (Exception e) {
				close();
				open();
				if (DEBUG) {
					Log.e(TAG, "excp:" + e);
				}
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

	/**
	 * Only NumberFormatException becomes -1; other exceptions propagate, including the one from a
	 * null mBarCodeReader before open.
	 */
	public int doGetParam(int param) {
		try {
			return mBarCodeReader.getNumParameter(param);
		} catch (NumberFormatException e) {
			if (DEBUG) {
				Log.e(TAG, "get param Exception:" + e);
			}
			return -1;
		}
	}

	public int doSetParam(int param, int value) {
		try {
			return mBarCodeReader.setParameter(param, value);
		} catch (NumberFormatException e) {
			if (DEBUG) {
				Log.e(TAG, "set param Exception:" + e);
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
		// state is cleared and, in each branch, mIsDecoding too before the listener runs, so a
		// startDecode called from getScanData is accepted.
		if (state == STATE_DECODE) {
			state = STATE_IDLE;
		}
		// A positive length is a decoded result; -1 is logged as a cancel, 0 as a timeout, and any
		// other value only clears mIsDecoding.
		if (length > 0) {
			if (!isHandsFree() && !isAutoAim()) {
				mBarCodeReader.stopDecode();
			}

			// For symbology 105 the whole data array is passed on, not just its first length
			// bytes.
			if (symbology == 105) {
				mIsDecoding = false;
				if(scanListener!=null){
					scanListener.getScanData(decodeByteToString(data));
				}

			} else if (symbology == 153) {
				// Example: data {x, 2, a, b, 3, 'A', 'B', 'C', c, d, 1, 'D'} copies 3 bytes from
				// index 5, then 1 byte from index 11, so tmp starts "ABCD" and totalLenght is 4.
				byte N = data.length > 0 ? data[0] : 0;
				byte BarcodeFollows = data.length > 1 ? data[1] : 0;
				int nI = 2;
				int totalLenght = 0;
				byte tmp[] = new byte[data.length];
				// each segment: two skipped bytes, one length byte, then the segment data
				for (int x = 0; x < BarcodeFollows; ++x) {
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
					System.arraycopy(data, nI, tmp, totalLenght, decodedLen);
					nI += decodedLen;
					totalLenght += decodedLen;
				}
				// tmp is a new array and is zero-filled past the copied bytes; trim in
				// decodeByteToString strips the resulting trailing zero characters.
				if (totalLenght < tmp.length) {
					tmp[totalLenght] = 0;
				}
				mIsDecoding = false;
				if(scanListener!=null){
					scanListener.getScanData(decodeByteToString(tmp));
				}
			} else {
				// Other symbologies pass only the first length bytes.
				byte[] tmp = new byte[length];
				System.arraycopy(data, 0, tmp, 0, length);
				mIsDecoding = false;
				if(scanListener!=null){
					scanListener.getScanData(decodeByteToString(tmp));
				}
			}
		} else if (length == -1) {

			if (DEBUG) {
				Log.e(TAG, "decode cancelled");
			}

			mIsDecoding = false;

		} else if (length != 0) {
			mIsDecoding = false;

		} else {

			if (DEBUG) {
				Log.e(TAG, "decode timed out");
			}
			mIsDecoding = false;

		}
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
		// when GBK is unsupported.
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
		return str.trim();
	}

	/** 旋转 */
	private Bitmap rotated(Bitmap bit, int rotateDegree) {
		// Both callers pass 0, so the matrix leaves the bitmap unturned.
		Matrix matrix = new Matrix();
		matrix.postRotate((float) rotateDegree);
		Bitmap tempBitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
				bit.getHeight(), matrix, true);
		if (tempBitmap != null) {
			return tempBitmap;
		} else {
			return bit;
		}
	}
}
