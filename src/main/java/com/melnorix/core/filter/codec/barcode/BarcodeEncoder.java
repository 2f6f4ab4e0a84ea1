/*
 * Turns an integer command code into a scanner command frame and sends it: 1 sets packet mode, 0
 * restores defaults, 2 acknowledges and 5 ends handshaking. cmdPacket builds each frame and adds a
 * two-byte checksum. The frame is then wrapped in a flipped ByteBuffer, queued on the output and
 * flushed after Platform.reqToSend().
 */
package com.melnorix.core.filter.codec.barcode;

import android.util.Log;

import com.melnorix.core.filter.codec.ProtocolEncoderAdapter;
import com.melnorix.core.filter.codec.ProtocolEncoderOutput;
import com.melnorix.core.sesion.IoSession;
import com.melnorix.service.Platform;

import java.nio.ByteBuffer;

public class BarcodeEncoder extends ProtocolEncoderAdapter {
	private static final String TAG = "BarcodeEncoder";
	private byte[] cmd1 = new byte[] { 0x9, (byte) 0xc7, 0x4, 0x0, (byte) 0xeb, (byte) 0xee, (byte) 0x8a, (byte) 0x89, (byte) 0x9c };

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		int cmdType = ((Integer) message).intValue();
		// Any other code leaves this 48-byte zero array, which is sent as it stands.
		byte[] cmd = new byte[48];
		if (cmdType == 1) {
			cmd = setPacket((byte) 1);
		} else if (cmdType == 0) {
			cmd = setDefault();
		} else if (cmdType == 2) {
			cmd = ack();
		} else if(cmdType == 5){
			cmd = DisHandshaking();
		}

		Platform.reqToSend();
		ByteBuffer byteBuffer = ByteBuffer.allocate(cmd.length);
		byteBuffer.put(cmd);
		byteBuffer.flip();
		out.write(byteBuffer);
		out.Flush(session);
	}

	public byte[] setDefault() {
        return cmdPacket(0x4, 0xc8, -1, -1);
	}

	/**
	 * 设置工作方式
	 * 
	 * @param mode
	 *            工作方式
	 */
	public byte[] setPacket(byte mode) {
        return cmdPacket(0x07, 0xc6, 0xee, mode);
	}

	public byte[] ack() {
		return cmdPacket(0x4, 0xd0, -1, -1);
	}

	//断开握手
	public byte[] DisHandshaking(){
		return cmdPacket(0x07, 0xc6, 0x9f, 0x0);
	}

	/**
	 * 生成命令，前4位固定，同时在最后添加校验码
	 * 
	 * @param lenth
	 *            命令长度
	 * @param comd
	 *            命令字
	 * @param opt1
	 *            若为-1则不添加
	 * @param opt2
	 *            若为-1则不添加
	 */
	private byte[] cmdPacket(int lenth, int comd, int opt1, int opt2) {
		// Bytes 0–3 are length, opcode, 4 and 0. A 7-byte command inserts 0xFF before the options,
		// an 8-byte 0xC6 command adds 0xFF then 0xF0, and length 12 uses the fixed cmd1 body.
		byte[] cmd = new byte[lenth];
		if (lenth == 12) {
			cmd = cmd1;
		} else {
			cmd[0] = (byte) lenth;
			cmd[1] = (byte) comd;
			cmd[2] = 4;
			cmd[3] = (byte) 0;
			int len = 4;
			if (lenth == 7) {
				cmd[len] = (byte) 0xff;
				len++;
			}
			if (lenth == 8) {
				cmd[len] = (byte) 0xff;
				len++;
			}
			if (comd == 0xc6 && lenth == 8) { // 目前仅是workmode模式
				cmd[len] = (byte) 0xf0;
				len++;
			}
			if (opt1 != -1) {
				cmd[len] = (byte) opt1;
				len++;
			}
			if (opt2 != -1) {
				// Example: setPacket(1) gives 07 c6 04 00 ff ee 01 before the checksum.
				cmd[len] = (byte) opt2;
			}
		}
		return addChecksum(cmd);
	}

	/**
	 * 计算并在原数据后面添加校验码(校验码和)
	 */
	private byte[] addChecksum(byte[] byteMessage) {
		int len = byteMessage.length;
		byte[] byte2 = new byte[len + 2];
		int sum = 0;
		for (byte b : byteMessage) {
			sum = sum + (b & 0xff);
		}
		// Two's complement of the unsigned byte sum, high byte first, so ack() ends as 04 d0 04 00
		// ff 28; the result is two bytes longer than the input.
		int sumCheck = ~sum + 1;
		System.arraycopy(byteMessage, 0, byte2, 0, len);
		byte2[len++] = (byte) ((sumCheck >> 8) & 0xff);
		byte2[len] = (byte) (sumCheck & 0xff);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < byte2.length; i++) {
			sb.append(Integer.toHexString(byte2[i] & 0xff));
			sb.append(',');
		}
		Log.d(TAG, sb.toString());
		return byte2;
	}
}
