/*
 * Lazily creates one shared instance that checks a whole packet-mode frame: its second byte must
 * be 0xF3 and its trailing two-byte checksum must match all earlier bytes. A valid frame is
 * reduced to its printable bytes, stopping at 0xFC. Any other frame gives null.
 */
package com.melnorix.core.filter.codec.barcode;

import android.util.Log;

import java.util.Arrays;

/**
 * <p>
 * 名称：BarCodeReaderResult
 * </p>
 * <p>
 * 简要描述：条码解码结果处理类
 * </p>
 *
 */
public class DecoderResult {

	private static final String TAG = "BarCodeReaderResult";
	private byte[] revision = new byte[1024];
	private static DecoderResult decoderResult;

	public static DecoderResult getInstance() {
		if (decoderResult == null) {
			decoderResult = new DecoderResult();
		}
		return decoderResult;
	}

	/**
	 * 处理packet模式时的扫描数据
	 * 
	 * @param data
	 *            一包接收数据内容
	 * @return 若为正确条码为byte条码内容，否则为null
	 */
	public byte[] packetResult(byte[] data) {
		Log.d(TAG, "获得的数据" + hexString2String(data));
		// Needs at least two bytes, since index 1 is read unguarded.
		if (data[1] == (byte) 0xf3) {
			if (addChecksum(data)) {
				Log.d(TAG, "packet mode 解析正确");
				byte[] asciiData = isAsciiData(data);
				Log.d(TAG, "获得的数据" + hexString2String(asciiData));
				return asciiData;
			}
		}
		return null;
	}

	/**
	 * 对于packet mode，判断截取之后的内容哪些是ascii字符，是ascii则返回
	 * 
	 * @return 其中的ascii字符
	 */
	private byte[] isAsciiData(byte[] b) {
		int len = b.length;
		byte[] byteData = new byte[len];
		byte[] asciiData;
		Log.d(TAG, "b data length" + b.length + "asciiData length" + len);
		int a = 0;
		int n = 0;
		// The last two bytes, the checksum, are never copied. Bytes 0x20–0x7E are kept, others
		// skipped, and 0xFC ends the scan, so 09 f3 41 42 fc yields "AB".
		for (int i = 0; i < len - 2; i++) {
			if (b[i] == (byte) 0xfc) {
				break;
			} else
				if (b[i] >= (byte) 0x20 && b[i] <= (byte) 0x7e) {
					byteData[n] = b[i];
					n++;
					a++;
				}

		}
		asciiData = new byte[a];
		System.arraycopy(byteData, 0, asciiData, 0, a);
		return asciiData;
	}

	/**
	 * 校验data数组的校验和
	 * 
	 * @return true校验正确，否则为false
	 */
	private static boolean addChecksum(byte[] data) {
		int len = data.length;
		byte[] rData = new byte[len];// 用于存放校验码的byte数组
		byte[] cData = new byte[len];// 用于存放每包命令中校验码缓冲
		int index = 0;
		int sum = 0;
		for (int i = 0; i < len; i++) {
			if (i < (len - 2)) {
				sum = sum + (data[i] & 0xff);
			} else if (i >= (len - 2)) {
				cData[index] = data[i];
				index++;
			}
		}
		// Example: a frame whose leading bytes sum to 216 must end with ff 28.
		int sumCheck = ~sum + 1;
		rData[0] = (byte) ((sumCheck >> 8) & 0xff);
		rData[1] = (byte) (sumCheck & 0xff);
		Log.d(TAG, "");
		return Arrays.equals(cData, rData);
	}

	/**
	 * 数据转译2
	 * 
	 * @param src
	 *            byte[] data
	 * @return hex string
	 */
	private static String hexString2String(byte[] src) {
		if (src == null) {
			return null;
		}
		// Each byte becomes two lowercase hex digits separated by spaces, so 0x0a, 0xff gives "0a
		// ff".
		StringBuilder stringBuilder = new StringBuilder(3 * 6);
		for (byte b : src) {
			if (stringBuilder.length() > 0) {
				stringBuilder.append(' ');
			}
			stringBuilder.append(String.format("%02x", b));
		}
		return stringBuilder.toString();
	}

}
