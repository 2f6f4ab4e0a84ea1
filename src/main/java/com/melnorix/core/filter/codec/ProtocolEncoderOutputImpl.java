/*
 * Flushes queued messages to the session's connector. It first sends a block of zero bytes and
 * pauses 20 ms, then writes each queued ByteBuffer in order. Write failures are logged and
 * skipped, so one failed message doesn't stop the rest, and queued objects that are not
 * ByteBuffers are dropped.
 */
package com.melnorix.core.filter.codec;

import android.util.Log;

import com.melnorix.core.service.IoConnector;
import com.melnorix.core.sesion.IoSession;
import com.melnorix.utils.FalconException;
import com.melnorix.utils.LoggerUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;

public class ProtocolEncoderOutputImpl extends AbstractProtocolEncoderOutput {

	public static final String TAG = "ProtocolEncoderOutputImpl";

	/**
	 * Thirty-two zero bytes, sent before every batch as the wake-up block.
	 */
	private byte[] mbWakeup = new byte[]{
			0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0,0, 0,0
	};

	public void Flush(IoSession session)
    {
        Queue<Object> queue = getMessageQueue();

        try
        {
            IoConnector connector = session.getIoConnector();
            connector.write(mbWakeup, 0, mbWakeup.length);// wake up
        }
        catch (IOException ioe)
        {
            Log.d(TAG, "write wakeup msg ioe:"+ioe.getMessage());
        }
        catch (FalconException fae)
        {
            Log.d(TAG, "write wakeup msg fae:"+fae.getMessage());
        }

		try {
			// An interrupt only shortens the pause and is swallowed.
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}

        while (!queue.isEmpty())
        {
            Object msg = queue.poll();
            
            if(msg instanceof ByteBuffer)
            {
                ByteBuffer bBuf = ((ByteBuffer) msg);
                LoggerUtils.Log("send:"+bBuf.limit());
                LoggerUtils.Log(bBuf);

                // Size comes from limit, so the buffer must sit at position 0, as after a flip.
                byte[] bTx = new byte[bBuf.limit()];

                bBuf.get(bTx);
                try
                {
                    IoConnector connector = session.getIoConnector();
                    connector.write(bTx, 0, bTx.length);
                }
                catch (IOException ioe)
                {
                    Log.d(TAG, "write msg ioe:"+ioe.getMessage());
                }
                catch (FalconException fae)
                {
                    Log.d(TAG, "write msg fae:"+fae.getMessage());
                }
            }
        }

    }

}
