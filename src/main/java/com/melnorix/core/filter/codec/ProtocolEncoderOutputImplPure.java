/*
 * Drains queued messages to the session's connector in FIFO order, with no wake-up bytes or pause
 * first. Each ByteBuffer is written in full. IOException and FalconException are logged per
 * message and the loop goes on. Non-ByteBuffer entries are discarded.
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

public class ProtocolEncoderOutputImplPure extends AbstractProtocolEncoderOutput {

	public static final String TAG = "ProtocolEncoderOutputImplPure";

	public void Flush(IoSession session)
    {
        Queue<Object> queue = getMessageQueue();

        while (!queue.isEmpty())
        {
            Object msg = queue.poll();
            
            if(msg instanceof ByteBuffer)
            {
                ByteBuffer bBuf = ((ByteBuffer) msg);
                LoggerUtils.Log("send:"+bBuf.limit());
                LoggerUtils.Log(bBuf);
                // Length uses limit, so the buffer must be at position 0, as BarcodeEncoder leaves
                // it after flip.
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
