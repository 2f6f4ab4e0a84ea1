/*
 * Runs a BarCodeReader decoder through a small state machine (idle, decode, video and others) and
 * delivers decoded text, plus a captured image when configured, to a Scanner2Wei listener. open
 * creates the reader and sets this object as its decode callback. startDecode triggers one decode
 * when the device is open, idle and not already decoding. onDecodeComplete returns to idle, turns
 * the bytes into a string in the chosen encoding and delivers it. With ScannerConfig.isAutoScan
 * set, each delivered result is followed by a wait and a new startDecode, forming a loop that
 * stops once close clears mScanEnable.
 */
package com.evrovel.hardware.scanner.sb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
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

public class MotoSE4500Device implements BarCodeReader.DecodeCallback, BarCodeReader.VideoCallback{
	private final static String TAG = "MotoSE4500Device";
    private BarCodeReader mBarCodeReader;
	/**
	 * True between a successful open and close; startDecode, stopDecode and the auto-scan restart
	 * all check it.
	 */
	private boolean mScanEnable = false;
	/**
	 * Set when a decode is triggered and cleared by the result, cancel and timeout paths and by
	 * stopDecode, so only one decode is outstanding at a time.
	 */
	private boolean mIsDecoding = false;
	private Context mContext;
	private static final boolean DEBUG = true;
	/**
	 * Private and only ever assigned 0 here, so isHandsFree and isAutoAim return false and every
	 * successful decode stops the reader.
	 */
	private int trigMode = 0;
    private CycleScanControl cs;
    private Scanner2Wei.Scanner2weiListener scanListener;
	private static final int STATE_IDLE         = 0;
	private static final int STATE_DECODE       = 1;
	private static final int STATE_HANDSFREE    = 2;
	private static final int STATE_PREVIEW      = 3;
	private static final int STATE_SNAPSHOT     = 4;
	private static final int STATE_VIDEO        = 5;

	/**
	 * Selects how decodeByteToString turns bytes into text; it changes only through
	 * setCodingFormat.
	 */
	private int mCodingFormat = CODING_FORMAT_UNICODE;
	public static final int CODING_FORMAT_UNICODE = 0;
	public static final int CODING_FORMAT_GBK = 1;

	static {
		try {
			// Native libraries are loaded from fixed system paths; if one is missing the error is
			// logged and the class still loads.
			System.load("/system/lib/libIAL.so");
			System.load("/system/lib/libSDL.so");
			System.load("/system/lib/libbarcodereader.so");
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "WARNING: Could not loadLibrary");
		}
	}

    private int state = STATE_IDLE;

    public MotoSE4500Device(Context context) {
    	mContext = context;
    	// Sends the scan-off broadcast as soon as the object is built, before open is ever called.
    	mContext.sendBroadcast(new Intent("com.android.scanservice.scan.off"));
	}

	public boolean open() {
		// A second open returns true without reopening the reader.
		if (mScanEnable) {
			Log.e(TAG, "already opened");
			return mScanEnable;
		}
		mScanEnable = true;
		try {
			int numCamera = Camera.getNumberOfCameras();
            // From JELLY_BEAN_MR2 on, the reader is opened with the overload that takes the
            // context; older releases use the form that takes only the camera count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBarCodeReader = BarCodeReader.open(numCamera, mContext);
            }
            else {
                mBarCodeReader = BarCodeReader.open(numCamera);
            }
			if (mBarCodeReader == null) {
                Log.e(TAG, "open failed");
				mScanEnable=false;
				return false;
			}
			mBarCodeReader.setDecodeCallback(this);
			doSetParam(765,0);
			doSetParam(905,1);
		} catch (Exception e) {
			Log.e(TAG, "open excp:"+e);
			// close resets mScanEnable, so an exception here makes open return false.
			close();
		}
		return mScanEnable;
	}


	public void setScanListener(Scanner.ScannerListener listener) {
		// The listener must be a Scanner2weiListener; any other ScannerListener makes this cast
		// throw ClassCastException.
		this.scanListener = (Scanner2Wei.Scanner2weiListener) listener;
	}

	public void setCycleScanControl(CycleScanControl cs) {
		this.cs = cs;
	}

	public boolean close(){
		// setIdle runs first so the active operation is stopped while mBarCodeReader is still
		// non-null; the reader is released after that.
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
            Log.d(TAG, "scan not opened");
            return;
        }

		//扫描是否正在拍照,有的话,不作处理
        if (state != STATE_IDLE) {
        	// Any non-idle state, such as a running video preview, blocks a new decode.
        	Log.d(TAG, "state not STATE_IDLE");
        	return;
        }


		if (mIsDecoding) {
			Log.d(TAG, "decoding, please wait");
			return;
		}
		try {
            Log.d(TAG, "startDecode");
            // State and flag are set before the reader call, so a result that arrives during it
            // already sees DECODE.
            state=STATE_DECODE;
			mIsDecoding = true;
			mBarCodeReader.startDecode();
		} catch (Exception e) {
			Log.e(TAG, "excp:"+e);
		}
	}

	public void stopDecode() {
		Log.d(TAG, "stopDecode");
		//如果没有open,不作处理
		if (!mScanEnable) {
            Log.d(TAG, "scan not open ");
            return;
        }

		if (!mIsDecoding) {
			Log.d(TAG, "not Decoding");
			return;
		}
		mIsDecoding = false;
		mScanEnable = true;
		// For a pending decode, setIdle calls the reader's stopDecode and returns the state to
		// IDLE.
		setIdle();
	}

	public void startPreview() {
        // setIdle returns the earlier state when it had to stop something, for example 1 after a
        // running decode, and then no preview starts. A second call from IDLE returns 0 and goes
        // ahead.
        if (setIdle() != 0) {
            return;
        }
        resetTrigger();
        state = STATE_VIDEO;
        mBarCodeReader.startVideoCapture(this);
	}

	public void stopPreview() {
		setIdle();
	}


	public void saveBarcodeImage() {
		FileOutputStream fos = null;
		try {
			// Writes the raw bytes of the last decoded image to temp2.jpg under
			// DEFAULT_SAVE_IMAGE_PATH_TEMP, replacing the previous file; failures are only
			// printed.
			byte[] data = mBarCodeReader.getLastDecImage();
			File filePath = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP);
			if(!filePath.exists()){  //如果目录不存在,创建目录
				filePath.mkdirs();
			}
			File fileImage = new File(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP,
					"temp2.jpg");
			fos = new FileOutputStream(fileImage);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getBitmap() {
		if (cs != null)
			cs.stopCycleScan();

		saveBarcodeImage();
		String path = ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP
				+ "temp2.jpg";
		File file = new File(path);
		Bitmap bitmap = BitmapUtil.getBitmapFromFile(file, 200, 200);

		return bitmap;
	}

	public void getPicture() {
		if (cs != null)
			cs.stopCycleScan();

		saveBarcodeImage();
        Bitmap bitmap = BitmapUtil.getBitmapFromPath(ScannerConfig.DEFAULT_SAVE_IMAGE_PATH_TEMP
                + "temp2.jpg", 200, 200);
        // The image is turned 180 degrees before it reaches the listener's getPicture.
        if (bitmap != null) {
            if (scanListener != null)
                scanListener.getPicture(rotated(bitmap,180));
        }

		// As with a decode result, a delivered picture restarts cycle scanning after
		// autoScanWaitTime when auto-scan is on.
		if (ScannerConfig.isAutoScan) {
			try {
				Thread.sleep(ScannerConfig.autoScanWaitTime);
			} catch (InterruptedException e) {
			}
			if (cs != null)
				cs.startCycleScan();
		}
	}

    public void getPicture2() {
        if (cs != null)
            cs.stopCycleScan();

        // Works like getPicture but decodes the last image in memory instead of going through the
        // temp file.
        byte[] data = mBarCodeReader.getLastDecImage();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            if (scanListener != null)
                scanListener.getPicture(rotated(bitmap,180));
        }
        if (ScannerConfig.isAutoScan) {
            try {
                Thread.sleep(ScannerConfig.autoScanWaitTime);
            } catch (InterruptedException e) {
            }
            if (cs != null)
                cs.startCycleScan();
        }
    }

    void resetTrigger() {
        doSetParam(138, 0);
        trigMode=0;
    }

    private boolean isHandsFree() {
        return trigMode==7;
    }

    private boolean isAutoAim() {
        return trigMode==9;
    }

    /**
     * 返回之前的状态(快照或未知状态返回空闲)
     */
    private int setIdle() {
        // State is set to IDLE before the reader calls, so it ends idle even if one of them
        // throws. Returns 0 for IDLE, SNAPSHOT and unknown states. Otherwise it returns the
        // earlier state after stopping it; PREVIEW also calls takePicture(null) after stopping the
        // preview.
        int s = state;
        state = STATE_IDLE;
        switch (s) {
            case STATE_DECODE:
                mBarCodeReader.stopDecode();
                break;
            case STATE_HANDSFREE:
                mBarCodeReader.stopDecode();
                break;
            case STATE_PREVIEW:
                mBarCodeReader.stopPreview();
                mBarCodeReader.takePicture(null);
                break;
            case STATE_SNAPSHOT:
                return 0;
            case STATE_VIDEO:
                mBarCodeReader.stopPreview();
                break;
            case STATE_IDLE:
                return 0;
            default:
                return 0;
        }
        return s;
    }

	public int doGetParam(int num) {
		try {
			// Only NumberFormatException is turned into -1; other exceptions propagate to the
			// caller.
			return  mBarCodeReader.getNumParameter(num);
		} catch (NumberFormatException e) {
			Log.e(TAG, "get param Exception:"+e);
			return -1;
		}
	}

	public int doSetParam(int num, int val) {
		try {
			return mBarCodeReader.setParameter(num, val);
		} catch (NumberFormatException e) {
			Log.e(TAG, "set param Exception:"+e);
			return -1;
		}
	}

	@Override
	public void onEvent(int event, int info, byte[] data,
			BarCodeReader reader) {

	}

	@Override
	public void onDecodeComplete(int symbology, int length, byte[] data,
			BarCodeReader reader) {
		// Returning to IDLE here lets the auto-scan startDecode below pass its state check.
		if (state == STATE_DECODE) {
			state = STATE_IDLE;
		}
		// A length above 0 is a decoded result, -1 a cancel and 0 a timeout; other negative values
		// change nothing.
		if (length > 0) {
            if (!isHandsFree() && !isAutoAim()) {
                mBarCodeReader.stopDecode();
            }
            if (symbology == 0x69) {
				mIsDecoding = false;
                if (scanListener != null) {
                	// An image is attached only when two-dimensional mode and picture capture are
                	// both set; getBitmap also stops cycle scanning before it reads the image.
                	if (ScannerConfig.is2Wei && ScannerConfig.isNeedTakPicture()
                			&& scanListener instanceof Scanner2Wei.Scanner2weiListener) {
                		Bitmap bitmap = getBitmap();
                		scanListener.getData(decodeByteToString(data), bitmap);
                	} else {
                		scanListener.getScanData(decodeByteToString(data));
                	}
					// The auto-scan wait blocks the callback thread, then startDecode begins the
					// next read if the device is still open.
					if (ScannerConfig.isAutoScan && mScanEnable == true) {
						try {
							Thread.sleep(ScannerConfig.autoScanWaitTime);
						} catch (InterruptedException e) {
						}
						startDecode();
					}
                }
            } else if (symbology == 0x99) {
                // 分段数据: data[1] 为段数, 每段长度在偏移+2处, 内容从偏移+3开始
                byte b1 = data.length > 0 ? data[0] : 0;
                byte b2 = data.length > 1 ? data[1] : 0;
                byte[] buff = new byte[data.length];
        		// Segments start at offset 2; each has its length at offset+2 and its bytes from
        		// offset+3. For example, data[1]=1 and data[4]=3 copy data[5..7] into buff[0..2],
        		// giving j=3. A count of 0 or less copies nothing, and parsing stops early on a
        		// negative length or one that would run past the array.
        		int j = 0; for (int i = 0, offset = 2; i < b2; i++) {
        			if (offset + 2 >= data.length) {
        				break;
        			}
        			int len = data[(offset + 2)];
        			if (len < 0 || offset + 3 + len > data.length) {
        				break;
        			}
        			System.arraycopy(data, offset + 3, buff, j, len);
        			j += len;
        			offset += 3 + len;
        		}
        		// The unused tail of buff is zero, and String.trim in decodeByteToString removes
        		// these NUL characters from the end of the text.
        		buff[j] = 0;
				mIsDecoding = false;

				if (scanListener != null) {
                	if (scanListener != null) {
                		if (scanListener != null) {
                			if (ScannerConfig.is2Wei && ScannerConfig.isNeedTakPicture()
                					&& scanListener instanceof Scanner2Wei.Scanner2weiListener) {
                				Bitmap bitmap = getBitmap();
                				scanListener.getData(decodeByteToString(buff), bitmap);
                    		} else {
                    			scanListener.getScanData(decodeByteToString(buff));
                    		}
    					}
						if (ScannerConfig.isAutoScan && mScanEnable == true) {
							try {
								Thread.sleep(ScannerConfig.autoScanWaitTime);
							} catch (InterruptedException e) {
							}
							startDecode();
						}
					}
				}
            } else {  //其他码
                // Copies at most length bytes and never more than the array holds; for example,
                // length 12 with a 20-byte array keeps the first 12.
                int copyLength = Math.min(length, data.length);
                byte[] tempBuffer = new byte[copyLength];
                System.arraycopy(data, 0, tempBuffer, 0, copyLength);
				mIsDecoding = false;
				if (scanListener != null) {
            		if (scanListener != null) {
                		if (scanListener != null) {
                			if (ScannerConfig.is2Wei && ScannerConfig.isNeedTakPicture()
                					&& scanListener instanceof Scanner2Wei.Scanner2weiListener) {
                				Bitmap bitmap = getBitmap();
                				scanListener.getData(decodeByteToString(tempBuffer), bitmap);
                    		} else {
                    			scanListener.getScanData(decodeByteToString(tempBuffer));
                    		}
            			}
						if (ScannerConfig.isAutoScan && mScanEnable == true) {
							try {
								Thread.sleep(ScannerConfig.autoScanWaitTime);
							} catch (InterruptedException e) {
							}
							startDecode();
						}
					}
				}
            }
        } else if (length == -1) {
        	Log.e(TAG, "decode cancelled");
        	mIsDecoding = false;
        } else if (length == 0) {
        	Log.e(TAG, "decode timed out");
        	mIsDecoding = false;
        }
	}

	@Override
	public void onVideoFrame(int format, int width, int height, byte[] data,
			BarCodeReader reader) {
		BitmapFactory.decodeByteArray(data, 0, data.length);
	}


	/**
	 * 设置编码格式
	 */
	public int setCodingFormat(int codingFormat) {
		// Returns 0 when the format is accepted and -1 for any other value, leaving the current
		// format unchanged.
		if (codingFormat == CODING_FORMAT_UNICODE) {
			mCodingFormat = CODING_FORMAT_UNICODE;
			return 0;
		} else if (codingFormat == CODING_FORMAT_GBK) {
			mCodingFormat = CODING_FORMAT_GBK;
			return 0;
		} else {
			return -1;
		}
	}


	private String decodeByteToString(byte[] data) {
		String str = null;

		if (mCodingFormat == CODING_FORMAT_UNICODE) {
			// UNICODE uses the platform default charset; GBK falls back to that charset if GBK is
			// unsupported, and the result is always trimmed.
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
		str = str.trim();
		return str;
	}

	private Bitmap rotated(Bitmap bitmap, int degrees) {
		if (bitmap == null) {
			return null;
		}
		Matrix m = new Matrix();
		// Rotates about the origin and lets createBitmap size the output to the rotated bounds,
		// with filtering on; the original is returned if no new bitmap is made.
		m.postRotate(degrees);
		Bitmap newBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		if (newBm != null) {
			return newBm;
		}
		return bitmap;
	}
}
