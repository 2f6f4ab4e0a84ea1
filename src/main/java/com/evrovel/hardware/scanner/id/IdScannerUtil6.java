/*
 * Drives a native barcode reader. open loads the reader and registers this object for decode
 * results, and startDecode and stopDecode move a small state field between idle and decoding.
 * onDecodeComplete turns each result into a string for the registered listener. When a decode
 * starts, a Handler message is posted with a 10-second delay as a watchdog; onDecodeComplete
 * removes it, and if it fires while the state is not idle it releases and reopens the reader. A
 * set CycleScanControl is stopped while a result or picture is handled and, with auto scan
 * configured, restarted after the configured wait.
 */
package com.evrovel.hardware.scanner.id;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrovel.hardware.scanner.CycleScanControl;
import com.evrovel.hardware.scanner.Scanner;
import com.evrovel.hardware.scanner.Scanner2Wei;
import com.evrovel.hardware.scanner.ScannerConfig;
import com.evrovel.hardware.util.BitmapUtil;
import com.motorolasolutions.adc.decoder.BarCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IdScannerUtil6 implements BarCodeReader.DecodeCallback,
		BarCodeReader.VideoCallback {
	private static final boolean DEBUG = true;
	private static final String TAG = "012";

	public static final int CODING_FORMAT_UNICODE = 0;
	public static final int CODING_FORMAT_GBK = 1;

	/**
	 * Assigned only by open; close and the watchdog release it and set it to null, so the methods
	 * that use it need a successful open first.
	 */
	private BarCodeReader mBarCodeReader;
	/**
	 * True from the start of open until close, a failed open or the watchdog; startDecode and
	 * stopDecode return early while it is false.
	 */
	private boolean mScanEnable = false;
	/**
	 * Set by startDecode and cleared by every branch of onDecodeComplete, by stopDecode, by close
	 * and by the watchdog.
	 */
	private boolean mIsDecoding = false;
	/**
	 * Set only to 0, here and in resetTrigger, so isHandsFree and isAutoAim stay false and
	 * onDecodeComplete stops the reader after each good read.
	 */
	private int trigMode = 0;
	/**
	 * Only STATE_IDLE, STATE_DECODE and STATE_FALSE are ever assigned in this class.
	 */
	private int state = STATE_IDLE;
	private Context mContext;
	private CycleScanControl cs;

	static {
		// Runs once at class initialisation; a missing library is only logged and class loading
		// goes on.
		try {
			System.loadLibrary("IAL");
			System.loadLibrary("SDL");
			System.loadLibrary("barcodereader");
		} catch (UnsatisfiedLinkError e) {
			Log.d(TAG, "WARNING: Could not loadLibrary");
		}
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_DECODE = 1;
	private static final int STATE_HANDSFREE = 2;
	private static final int STATE_PREVIEW = 3;
	private static final int STATE_SNAPSHOT = 4;
	private static final int STATE_VIDEO = 5;
	private static final int STATE_FALSE = 6;

	/**
	 * Static, so it is shared by all instances; it takes the symbology value of a length -3
	 * callback and is reset to 0 on start, stop, timeout, error and cancel.
	 */
	private static int decCount;
	private long decode_count = 0;

	public IdScannerUtil6(Context context) {
		this.mContext = context;
	}

	private Scanner2Wei.Scanner2weiListener scanListener;

	/**
	 * A listener that does not implement Scanner2weiListener fails here with a ClassCastException.
	 */
	public void setScanListener(Scanner.ScannerListener listener) {
		scanListener = (Scanner2Wei.Scanner2weiListener) listener;
	}

	public void setCycleScanControl(CycleScanControl cs) {
		this.cs = cs;
	}

	/**
	 * Overwrites temp2.jpg in the temp folder with the reader's last decode image; any failure,
	 * including a null reader, is printed and swallowed.
	 */
	public void saveBarcodeImage() {
		FileOutputStream fos = null;
		try {
			byte[] imagedata = mBarCodeReader.getLastDecImage();

			File dirFile = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP,
					"temp2" + ".jpg");

			fos = new FileOutputStream(file);
			fos.write(imagedata);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pauses cycle scanning, saves the image, reloads it with 200 by 200 bounds and hands it to
	 * the listener; the auto-scan sleep then blocks the calling thread before cycling restarts.
	 */
	public void getPicture() {
		if (cs != null) {
			cs.stopCycleScan();
		}
		saveBarcodeImage();
		Bitmap bitmap = BitmapUtil.getBitmapFromPath(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP
				+ "temp2" + ".jpg", 200, 200);

		if (bitmap != null && scanListener != null) {
			scanListener.getPicture(rotated(bitmap, 0));
		}

		if (ScannerConfig.isAutoScan) {
			try {
				Thread.sleep(ScannerConfig.autoScanWaitTime);
			} catch (InterruptedException e) {

			}
			if (cs != null) {
				cs.startCycleScan();
			}
		}

	}

	/*
	 * 打开扫描
	 */
	public boolean open() {
		if (mScanEnable) {
			Log.d(TAG, "already opened");
			return mScanEnable;
		}
		// Set before the reader exists; both failure paths clear it again, the catch doing so
		// through close.
		mScanEnable = true;
		try {
			mBarCodeReader = BarCodeReader.open();
			if (mBarCodeReader == null) {
				Log.d(TAG, "open failed");
				mScanEnable = false;
				return false;
			}
			mBarCodeReader.setDecodeCallback(this);
			// If either call throws anything but NumberFormatException, the catch closes the
			// reader and open returns false.
			doSetParam(765, 0);
			doSetParam(905, 1);
		} catch (Exception e) {
			Log.d(TAG, "open excp:" + e);
			close();
		}
		return mScanEnable;
	}

	/**
	 * Unlike getPicture, this decodes the raw bytes directly, with no file, no scaling and no
	 * pause of cycle scanning.
	 */
	public void getLastDecImage() {
		byte[] imagedata = mBarCodeReader.getLastDecImage();
		if (imagedata.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(imagedata, 0,
					imagedata.length);
			if (scanListener != null) {
				scanListener.getPicture(rotated(bitmap, 0));
			}
		}
	}

	/*
	 * 关闭扫描
	 */
	public boolean close() {
		// Runs while the reader still exists, so an active decode is stopped through it before
		// release.
		setIdle(); // pre-emptive disengage
		Log.d(TAG, "close");
		mScanEnable = false;
		mIsDecoding = false;
		if (mBarCodeReader != null) {
			mBarCodeReader.release();
			mBarCodeReader = null;
		}
		return true;
	}

	/**
	 * 开始扫描
	 */
	public void startDecode() {
		if (!mScanEnable) {
			Log.d(TAG, "scan not opened");
			return;
		}
		// Calling this while busy leaves STATE_FALSE, and stopDecode then returns early. Only
		// setIdle (for example through close), the watchdog or the next decode callback brings the
		// state back to idle.
		if (state != STATE_IDLE) {
			Log.d(TAG, "state not STATE_IDLE");
			state = STATE_FALSE;
			return;
		}
		// Idle but still flagged: this call only clears the flag through stopDecode, so the next
		// call starts a fresh decode.
		if (mIsDecoding) {
			stopDecode();
			Log.d(TAG, "decoding, please wait");
			return;
		}
		try {
			Log.d(TAG, "startDecode");
			// If no callback removes this within 10000 ms and the state is not idle, the handler
			// reopens the reader.
			mHander.sendEmptyMessageDelayed(0, 10000);
			state = STATE_DECODE;
			mIsDecoding = true;
			decCount = 0;
			decode_count++;
			mBarCodeReader.startDecode();
		} catch (Exception e) {
			Log.d(TAG, "excp:" + e);
			decode_count = 0;
			close();
			open();
		}
	}

	/**
	 * 停止扫描
	 */
	public void stopDecode() {
		Log.d(TAG, "stopDecode");
		if (!mScanEnable) {
			Log.d(TAG, "scan not open ");
			return;
		}
		if (state == STATE_FALSE) {
			return;
		}
		if (!mIsDecoding) {
			Log.d(TAG, "not Decoding");
			return;
		}
		setIdle();
		mIsDecoding = false;
		mScanEnable = true;
	}

	/**
	 * Writes 0 to reader parameter 138 and sets trigMode back to 0.
	 */
	void resetTrigger() {
		doSetParam(138, 0);
		trigMode = 0;
	}

	private boolean isHandsFree() {
		return trigMode == 7;
	}

	private boolean isAutoAim() {
		return trigMode == 9;
	}

	/**
	 * Returns the previous state, except that snapshot and unknown states come back as idle. If
	 * stopping a decode throws, close calls this again, which then hits the default branch because
	 * state is already idle.
	 */
	private int setIdle() {
		int oldstate = state;
		state = STATE_IDLE;
		switch (oldstate) {
		case STATE_SNAPSHOT:
			oldstate = STATE_IDLE;
			break;
		case STATE_PREVIEW:
			mBarCodeReader.stopPreview();
			mBarCodeReader.takePicture(null);
			break;
		case STATE_VIDEO:
			mBarCodeReader.stopPreview();
			break;
		case STATE_HANDSFREE:
		case STATE_DECODE:
			try {
				decCount = 0;
				mBarCodeReader.stopDecode();
				Log.d(TAG, "stopDecode");
			} catch (Exception e) {
				Log.d(TAG, "excp:" + e);
				decode_count = 0;
				close();
				open();
			}
			break;
		default:
			oldstate = STATE_IDLE;
		}
		return oldstate;
	}

	/*
	 * 获取扫描设置参数
	 */
	public int doGetParam(int param) {
		int ret = -1;
		try {
			ret = mBarCodeReader.getNumParameter(param);
		} catch (NumberFormatException e) {
			Log.d(TAG, "get param Exception:" + e);
		}
		return ret;
	}

	/*
	 * 设置扫描参数
	 */
	public int doSetParam(int param, int value) {
		int ret = -1;
		try {
			ret = mBarCodeReader.setParameter(param, value);
		} catch (NumberFormatException e) {
			Log.d(TAG, "set param Exception:" + e);
		}
		return ret;
	}

	// 解码超时未回调时，释放并重新打开扫描头
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (state != STATE_IDLE) {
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
		};
	};

	@Override
	public void onDecodeComplete(int symbology, int length, byte[] data,
			BarCodeReader reader) {
		// Example: length -3 with symbology 2 sets decCount to 2, so the reader is closed and
		// reopened below, and the error branch then resets decCount to 0.
		if (length == -3) {
			decCount = symbology;
		}

		Log.d(TAG, "decCount:" + decCount);

		if (decCount > 1) {
			Log.d(TAG, "decCount>1");
			close();
			open();
			decode_count = 0;
		}

		// Clearing STATE_FALSE here is what lets the next startDecode run.
		if (decCount <= 1 && (state == STATE_DECODE || state == STATE_FALSE)) {
			state = STATE_IDLE;
		}

		if (cs != null) {
			cs.stopCycleScan();
		}
		if (length > 0) {

			byte[] bs;
			if (!isHandsFree() && !isAutoAim()) {
				mBarCodeReader.stopDecode();
			}

			// Symbology 105 passes the whole array to the listener and ignores length.
			if (symbology == 105) {
				mIsDecoding = false;
				if (scanListener != null) {
					scanListener.getScanData(decodeByteToString(data));
				}
				mIsDecoding = false;
			} else {
				if (symbology == 153) {
					// 多段数据：跳过每段的头部，将各段内容依次拼接
					byte flag_byte = data.length > 0 ? data[0] : 0;
					int stack_num = data.length > 1 ? data[1] : 0;
					bs = new byte[data.length];
					int dst_ix = 0;
					int src_ix = 2;
					// Example: data {f, 2, a, b, 3, x, y, z, c, d, 1, w} has stack_num 2; the
					// first pass skips to index 4, reads size 3 and copies x y z; the second skips
					// to index 10, reads size 1 and copies w, giving x y z w.
					for (int x = 0; x < stack_num; x++) {
						src_ix += 2;
						if (src_ix >= data.length) {
							break;
						}
						int size = data[src_ix++];
						// Sizes are signed bytes, so a length byte above 127 reads as negative and
						// stops parsing; segments already copied are kept.
						if (size < 0 || size > data.length - src_ix
								|| size > bs.length - dst_ix) {
							break;
						}
						System.arraycopy(data, src_ix, bs, dst_ix, size);
						dst_ix += size;
						src_ix += size;

					}
					// bs is sized to data.length, so every copied segment fits; only the joined
					// content is passed on.
					bs = Arrays.copyOf(bs, dst_ix);
				} else {
					// A length larger than data makes arraycopy throw.
					bs = new byte[length];
					System.arraycopy(data, 0, bs, 0, length);
				}
				mIsDecoding = false;
				if (scanListener != null) {
					scanListener.getScanData(decodeByteToString(bs));
				}
			}
		} else if (length != -1) {
			if (length == 0) {
				// report timeout
				Log.d(TAG, "decode timed out");
				mIsDecoding = false;
				decCount = 0;
			} else {
				// errors
				mIsDecoding = false;
				decCount = 0;
			}
		} else {
			// cancelled
			Log.d(TAG, "decode cancelled");
			mIsDecoding = false;
			decCount = 0;
		}
		// The sleep runs on the callback's thread before the watchdog message is removed, and
		// cycling restarts only while the reader is still enabled.
		if (ScannerConfig.isAutoScan && !ScannerConfig.isNeedTakPicture() && mScanEnable) {
			try {
				Thread.sleep(ScannerConfig.autoScanWaitTime);
			} catch (InterruptedException e) {

			}
			if (cs != null) {
				cs.startCycleScan();
			}
		}

		mHander.removeMessages(0);
	}

	@Override
	public void onVideoFrame(int width, int height, int format, byte[] data,
			BarCodeReader reader) {
		Bitmap decodedImage = BitmapFactory.decodeByteArray(data, 0,
				data.length);
	}

	@Override
	public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {

	}

	/**
	 * setCodingFormat rejects any other value with -1 and keeps the current format.
	 */
	private int mCodingFormat = CODING_FORMAT_UNICODE;

	/**
	 * 设置编码格式，成功返回0，不支持的格式返回-1
	 *
	 * @param format
	 */
	public int setCodingFormat(int format) {
		if (format == CODING_FORMAT_UNICODE) {
			mCodingFormat = CODING_FORMAT_UNICODE;
			return 0;
		} else if (format == CODING_FORMAT_GBK) {
			mCodingFormat = CODING_FORMAT_GBK;
			return 0;
		}
		return -1;
	}

	/**
	 * The Unicode choice and the GBK fallback both use the platform default charset, which is
	 * UTF-8 on Android.
	 */
	private String decodeByteToString(byte[] data) {
		String str = "";
		if (mCodingFormat == CODING_FORMAT_UNICODE) {
			str = new String(data);
		} else if (mCodingFormat == CODING_FORMAT_GBK) {
			try {
				str = new String(data, "GBK");
			} catch (UnsupportedEncodingException e) {
				str = new String(data);
			}
		} else {
			str = new String(data);
		}
		return str;
	}

	/*
	 * 按指定角度旋转图像
	 */
	private Bitmap rotated(Bitmap bm, int rotatedDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotatedDegree);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, true);
		if (rotatedBitmap != null) {
			return rotatedBitmap;
		}
		return bm;
	}
}
