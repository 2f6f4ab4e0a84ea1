/*
 * Splits input at the first CR LF pair and writes that line, terminator included, as a byte array;
 * false means no full line yet.
 */
package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;

import java.nio.ByteBuffer;

public class TextLineDecoder extends CumulativeProtocolDecoder {
	@Override
	protected boolean doDecode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) throws Exception {
		boolean b_find = false;
		
		int i_pos = in.position();
		int i_limit = in.limit();
		int i_ChkSize = 0;
		
		for (; i_pos < (i_limit-1); i_pos++) {
			i_ChkSize++;

			byte chk1 = in.get(i_pos);
			byte chk2 = in.get(i_pos+1);

			if ((chk1 == (byte)0x0d) && (chk2 == (byte)0x0a)) {
				b_find = true;

                break;
			}
		}

		if (b_find == false) {
			return false;
		}else{
			// For "ab\r\n" the loop stops at i_pos 2 with i_ChkSize 3, so 4 bytes are read.
			byte[] bIn = new byte[i_ChkSize+1];//包括检查的0d0a
			in.get(bIn);
			out.write(bIn);

			out.flush(session);

			return true;
		}
        
	}
}
