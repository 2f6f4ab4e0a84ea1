/*
 * Decodes scanner input gathered in the session buffer across calls, with a null input marking a
 * read timeout. Frames whose second byte is 0xF3 are packets: a valid one has its barcode written
 * out, an ACK is sent through the session encoder, and the buffer is cleared. Data made only of
 * bytes 0x30–0x7E is kept until a timeout and then emitted whole. Anything else clears the buffer,
 * and false means more bytes are awaited.
 */
package com.melnorix.core.filter.codec.barcode;

import android.util.Log;

import com.melnorix.core.filter.codec.ProtocolDecoderAdapter;
import com.melnorix.core.filter.codec.ProtocolDecoderOutput;
import com.melnorix.core.sesion.IoSession;
import com.evrovel.device.tool.Hex;
import com.evrovel.hardware.scanner.ScannerConfig;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BarcodeDecoder extends ProtocolDecoderAdapter {

	public static final String TAG = "BS:BarcodeDecoder";

	@Override
	public boolean decode(IoSession session, Object in, ProtocolDecoderOutput out) throws Exception {
		boolean b_ReadTimeout = false;

		if (in == null) {
			b_ReadTimeout = true;//serial port read timeout
			Log.d(TAG, "input data size is 0,read timeout");
			// On timeout with nothing buffered there is nothing to emit.
			if (session.getBuffer().position() == 0) {
				return true;
			}
		} else {
			ByteBuffer barcodeIn = (ByteBuffer) in;
			Log.d(TAG, "input data size:" + barcodeIn.limit());
			session.append(barcodeIn);
		}

		// Position is the buffered byte count; reading from 0 leaves position back at that count,
		// so later appends still follow the data.
		int buflen = session.getBuffer().position();
		byte[] bByte = new byte[buflen];
		session.getBuffer().position(0);
		session.getBuffer().get(bByte, 0, bByte.length);
		Log.d(TAG, "buffer: [" + bByte.length + "]" + new String(bByte));
		Log.d(TAG, "buffer: [" + bByte.length + "]" + Hex.encodeHexStr(bByte));

		if (buflen >= 2 && bByte[1] == (byte) 0xf3) {
			int pakcetLength = bByte[0] & 0xff;
			Log.d(TAG, "packet length:" + pakcetLength + ", buffer length:" + buflen);
			if (!isCmdACK(bByte) && ScannerConfig.isPacket) {
				ScannerConfig.isPacket = true;
				session.getEncoder().encode(session, 1, session.getEncoderOutput());
				return true;
			}
			if ((buflen>=2) &&  (bByte[1] != (byte) 0xf3)) {
				Log.d(TAG, "command packet. ignore");
				session.getBuffer().flip();
				session.getBuffer().clear(); // clear the buffer.
				return true;
			}
			if (pakcetLength < 5) {
				Log.d(TAG, "invalid packet length. ignore");
				session.getBuffer().flip();
				session.getBuffer().clear(); // clear the buffer.
				return true;
			}
			// Byte 0 counts all but the two checksum bytes: length 8 needs 10 buffered bytes and
			// yields a 3-byte barcode at offsets 5–7.
			if ((pakcetLength + 2) <= buflen) {
				// step 1: check sum.
				if (isChecksum(bByte, pakcetLength + 2)) {
					ScannerConfig.isPacket = true;
					Log.d(TAG, "checksum right");
					// step 2: get bardode from packet.
					int barcodeLength = pakcetLength - 5;
					ByteBuffer barcode = ByteBuffer.allocate(barcodeLength);
					barcode.put(bByte, 5, barcodeLength);
					barcode.flip();
					Log.d(TAG, "barcode from packet:" + new String(barcode.array()));

					out.write(barcode);
					out.flush(session);

				}
				// The ACK goes out whether or not the checksum matched, and the whole buffer,
				// including any bytes after the frame, is dropped.
				session.getEncoder().encode(session, 2, session.getEncoderOutput());
				session.getBuffer().flip();
				session.getBuffer().clear(); // clear the buffer.
				return true;
			}else{//not all data.
				// A partial packet stays buffered until a timeout arrives and discards it.
				if (b_ReadTimeout){
					session.getBuffer().flip();
					session.getBuffer().clear(); // clear the buffer.
					return true;
				}
			}
		} else if (isAsciiData(bByte)) {
			if (b_ReadTimeout) {
				session.getBuffer().flip();
				if(session.getBuffer().hasRemaining()) {
					out.write(session.getBuffer());
					out.flush(session);
				}
				session.getBuffer().clear(); // clear the buffer.
				return true;
			}
		}else{
			session.getBuffer().flip();
			session.getBuffer().clear(); // clear the buffer.
			return true;
		}
		return false;
	}

	// 判断是不是ascii字符串
	private boolean isAsciiData(byte[] bbb) {
		for (byte b : bbb) {
			if (!isAscii(b)) {
				return false;
			}
		}
		return true;
	}

	// 判断是不是ascii码
	private boolean isAscii(byte b) {
		// Only '0' through '~' qualify, so data with spaces, CR or LF is cleared at once.
		return (b  >= 0x30 && b <= 0x7e) ? true : false;
	}

	/**
	 * 校验data数组的校验和
	 * 
	 * @param len
	 *            data数组中有效数据的的长度，接收时数组会存在不完全赋值情况
	 */
	private static boolean isChecksum(byte[] data, int len) {
		// Example: 04 d0 04 00 sum to 216, whose two's complement gives ff 28 as the expected last
		// two bytes; both arrays are zero past index 1, so only those two bytes decide.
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
		int sumCheck = ~sum + 1;
		rData[0] = (byte) ((sumCheck >> 8) & 0xff);
		rData[1] = (byte) (sumCheck & 0xff);

		return Arrays.equals(cData, rData);
	}

	/**
	 * 验证是否是正确的命令应答
	 * 
	 * @param cmd
	 *            第2位为命令
	 * @return 收到NAK时为false，否则为true
	 */
	private boolean isCmdACK(byte[] cmd) {
		if (cmd.length < 4)
			return true;
		else
			switch (cmd[1]) {
			case (byte) 0xd0:
				Log.d(TAG, "CMD_ACK");
				break;
			case (byte) 0xd1:
				Log.d(TAG, "CMD_NAK");
				return false; // 验证无效，但是不能清空缓存丢弃掉该消息继续进行。
			default:
				Log.d(TAG, "");
				break;
			}
		return true;
	}
}
