package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;
import com.melnorix.utils.LoggerUtils;

import java.nio.ByteBuffer;

public abstract class CumulativeProtocolDecoder extends ProtocolDecoderAdapter {

    protected CumulativeProtocolDecoder() {

    }

    @Override
    public boolean decode(IoSession session, Object buffer,
			ProtocolDecoderOutput out)  throws Exception{
		if (buffer == null)
		{
			return false;
		}

		ByteBuffer sessionBuffer = session.getBuffer();
        ByteBuffer tmp = (ByteBuffer)buffer;

		// If the chunk does not fit, it is dropped unread and the session buffer stays as it was.
		if(sessionBuffer.remaining()<tmp.remaining())
		{
			return false;
		}
        sessionBuffer.put(tmp);
        // The order is put, flip, decode, compact. Flip makes the bytes readable, and compact
        // moves undecoded bytes to the front in write mode so the next chunk appends after them.
        sessionBuffer.flip();
        LoggerUtils.Log("recv:");
        LoggerUtils.Log(sessionBuffer);
        // This keeps decoding while each call consumes a frame and bytes remain. The first false
        // stops the loop.
        for (;;) {
            boolean decoded = doDecode(session, sessionBuffer, out);
            if (decoded) {
                if (!sessionBuffer.hasRemaining()) {
                    break;
                }
            } else {
                break;
            }
        }

        // if there is any data left that cannot be decoded, we store 
        // it in a buffer in the session and next time this decoder is 
        // invoked the session buffer gets appended to
        sessionBuffer.compact();


        return true;
	}

    protected abstract boolean doDecode(IoSession session, ByteBuffer in,
                                        ProtocolDecoderOutput out) throws Exception;
}
