/*
 * Polls the serial connectors of registered sessions on one background thread and passes what they
 * read to each session's decoder. addSession fills a list that the thread walks on every pass.
 * listen starts the thread through listen_1, and stop clears a run flag so the thread finishes its
 * pass, closes every connector and resets mThread. For each session the thread opens the connector
 * if needed, reads the available bytes into a shared 1024-byte array, wraps them in a reused
 * ByteBuffer for decode, then calls decode with null to mark the end of the data. Errors are sent
 * to the session's IoHandler.
 */
package com.melnorix.core.service;

import android.util.Log;

import com.melnorix.core.sesion.IoSession;
import com.melnorix.utils.FalconException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class IoServiceAdapter implements IoService
{
    public static final String TAG = "BS:IoServiceAdapter";

    /**
     * Spin count for the busy-wait in listen_2. It is static, so set1D and set2D switch it for
     * every adapter in the process.
     */
    public static int TIME_OUT = 4500000;
    public static int TIME_OUT_1D = 4500000;
    public static int TIME_OUT_2D = 8000000;

    /**
     * Copies the 2D or 1D value into TIME_OUT. listen_2 reads TIME_OUT on every busy-wait, so the
     * change applies from the next chunk on.
     */
    public static void set2D() {TIME_OUT = TIME_OUT_2D;};
    public static void set1D(){TIME_OUT = TIME_OUT_1D;};

    /**
     * Scratch array for one read. Each chunk is capped at its 1024-byte length, and buff has the
     * same capacity, so put never needs more room than it has.
     */
    byte[] mBuffer = new byte[1024];
    /**
     * Byte count returned by the last read; only the first mBufferLength bytes of mBuffer are
     * valid.
     */
    int mBufferLength = 0;
	ByteBuffer buff = ByteBuffer.allocate(mBuffer.length);
	/**
	 * Connector of the session being polled, held in a field so the IOException handler can close
	 * it.
	 */
	private IoConnector connect = null;

	/**
	 * When true, every chunk and burst is logged, including the chunk bytes turned into a String.
	 */
	private boolean listen_debug = true;

    private ArrayList<IoSession> mArrayList = new ArrayList<IoSession>();

    public IoServiceAdapter(){}

    @Override
    public void addSession(IoSession session) {
        mArrayList.add(session);
    }

    @Override
    public void listen() {
        listen_1();
    }

    /**
     * Non-null while a polling thread runs. listen_1 and listen_2 do nothing while it is set, and
     * the thread clears it as its last step.
     */
    private Thread mThread = null;

    /**
     * Loop condition for the polling thread. It is set true just before the thread is created and
     * cleared only by stop.
     */
    private boolean mRunFlag;

    /**
     * Starts a polling thread that reads each burst in full. After the first available byte it
     * keeps reading until 100 ms pass with no new data, decodes every chunk as it arrives, then
     * calls decode with null. Example: chunks arriving at 0, 30 and 60 ms end the burst at about
     * 160 ms, and the logged time includes that trailing 100 ms.
     */
    public void listen_1(){
        if (mThread == null) {
            mRunFlag = true;
            mThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    Log.d(TAG, "listen start");

                    // Longest burst time this thread has seen, kept only for logging.
                    long max_time = 0;
                    while(mRunFlag){
                        for (IoSession session : mArrayList) {
                            connect = session.getIoConnector();

                            try {
                                // open the port before reading if it is not open yet
                                if (!connect.isOpen()) {
                                    connect.open();
                                }
                                // The inner loop is entered only when data is already waiting;
                                // otherwise the session gets the 50 ms sleep below.
                                if (connect.available() > 0) {
                                    int read = 0;
                                    long start = System.currentTimeMillis();
                                    long last_read_time = start;
                                    int length = 0;
                                    int loop = 0;
                                    int n = 0;
                                    //buffer超时时间为两个read时间间隔超过100ms
                                    while(100 > System.currentTimeMillis() - last_read_time){
                                        loop++;
                                        read = connect.available();
                                        // A backlog larger than 1024 bytes is taken over several
                                        // iterations, 1024 bytes at a time.
                                        if (read > mBuffer.length) {
                                            read = mBuffer.length;
                                        }
                                        // only a successful read restarts the timeout
                                        if (read > 0){
                                            mBufferLength = connect.read(mBuffer, 0, read);
                                            length += mBufferLength;
                                            n++;
                                            // Moving this timestamp forward is what keeps the
                                            // burst open; without new data the loop ends 100 ms
                                            // after this point.
                                            last_read_time = System.currentTimeMillis();
                                            if (listen_debug){
                                                Log.d(TAG, System.currentTimeMillis()+"[" +n + "/" +loop+ "]read bufflength:" + mBufferLength + "[" + new String(mBuffer, 0, mBufferLength)+"]");
                                            }
                                            // pass only the bytes actually read to the decoder
                                            buff.clear();
                                            buff.put(mBuffer,0,mBufferLength);
                                            buff.flip();
                                            session.getDecoder().decode(session, buff, session.getDecoderOutput());
                                        }
                                        else {
                                            // Short pause while a burst may still be arriving, so
                                            // the 100 ms window is checked about every 2 ms. An
                                            // interrupt here lands in the general Exception catch
                                            // below.
                                            Thread.sleep(2);
                                        }
                                    }

                                    // Measured from the first read, so the cost always includes
                                    // the 100 ms of silence that ended the burst.
                                    long time = System.currentTimeMillis() - start;
                                    if (max_time < time){max_time = time;}
                                    if (listen_debug){
                                        Log.d(TAG,"read end. data length:" + length
                                                + ", time cost:" + (time)+"ms including timeout:100. " + n +"/" + loop
                                                + ". max time cost:" + max_time);
                                    }
                                    // tell the decoder that the received data is complete
                                    session.getDecoder().decode(session, null, session.getDecoderOutput());
                                    // go on with the next session without sleeping
                                    continue;
                                }
                                // Nothing was available, so wait 50 ms before the next session.
                                // This sets how soon a new burst is noticed.
                                try {Thread.sleep(50);} catch (InterruptedException e) {}
                            } catch (FalconException fae) {
                                // Connector errors are reported to the session's handler, and the
                                // thread keeps polling.
                                Log.e(TAG, "listen fae:" + fae.getMessage());
                                session.getIoHandler().onExceptionCaught(session, fae);
                                try {Thread.sleep(50);} catch (InterruptedException e) {}
                            } catch (IOException ioe) {
                                // Closing the port makes the next pass reopen it. An error while
                                // closing is ignored.
                                try {connect.close();} catch (FalconException e) {}
                                Log.e(TAG, "listen ioe:" + ioe.getMessage());
                                session.getIoHandler().onExceptionCaught(session, ioe);
                                try {Thread.sleep(50);} catch (InterruptedException e) {}
                            } catch (Exception e) {
                                Log.e(TAG, "listen e:" + e.getMessage());
                                session.getIoHandler().onExceptionCaught(session, e);
                                try {Thread.sleep(50);} catch (InterruptedException ie) {}
                            }
                        }
                    }
                    // Runs on the polling thread after stop has cleared the flag and the last pass
                    // has ended.
                    closeConnectors();

                    // Cleared last, so a later listen call can start a new thread.
                    mThread = null;
                }
            });
            mThread.start();
        }
    }

    /**
     * Alternative loop that listen does not call. Each pass reads one chunk of up to 1024 bytes,
     * decodes it, busy-waits and moves on without sleeping. A session with nothing available gets
     * decode with null on every such pass, not only after data, and then the thread sleeps 50 ms.
     */
    public void listen_2() {

        if (mThread == null) {
            mRunFlag = true;
            mThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    Log.d(TAG, "listen start");

                    // Drives logging only. It is true while idle, so the "read end" line is
                    // written once per burst.
                    boolean idle_read = true;
                    long start = 0;
                    while (mRunFlag) {

                        for (IoSession session : mArrayList) {
                            connect = session.getIoConnector();

                            try {

                                if (!connect.isOpen()) {
                                    connect.open();
                                }

                                if (connect.available() > 0) {

                                    start = System.currentTimeMillis();
                                    idle_read = false;

                                    // Reads at most 1024 bytes, however many are available; the
                                    // rest comes on later passes.
                                    mBufferLength = connect.read(mBuffer, 0, mBuffer.length);
                                    if (listen_debug){Log.d(TAG,"read bufflength:"+mBufferLength);}
                                    // pass only the bytes actually read to the decoder
                                    buff.clear();
                                    buff.put(mBuffer,0,mBufferLength);
                                    buff.flip();
                                    session.getDecoder().decode(session, buff, session.getDecoderOutput());

                                    // busy-wait before the next read
                                    for (int i = 0; i < TIME_OUT; i += 2, i++) {
                                        ;
                                    }
                                    // Skips the 50 ms sleep, so the next chunk is read as soon as
                                    // the busy-wait ends.
                                    continue;

                                } else {

                                    if (!idle_read){
                                        idle_read = true;
                                        if (listen_debug){Log.d(TAG, "read end. " + (System.currentTimeMillis() - start));}
                                    }

                                    // Null marks that no data is pending for this session.
                                    session.getDecoder().decode(session, null, session.getDecoderOutput());
                                }

                                try {Thread.sleep(50);} catch (InterruptedException e) {}

                            } catch (FalconException fae) {
                                Log.e(TAG, "listen fae:" + fae.getMessage());
                                session.getIoHandler().onExceptionCaught(session, fae);
                                try {Thread.sleep(50);} catch (InterruptedException e) {}
                            } catch (IOException ioe) {
                                // The port is closed so the next pass reopens it.
                                try {connect.close();} catch (FalconException e) {}
                                Log.e(TAG, "listen ioe:" + ioe.getMessage());
                                session.getIoHandler().onExceptionCaught(session, ioe);
                                try {Thread.sleep(50);} catch (InterruptedException e) {}
                            } catch (Exception e) {
                                Log.e(TAG, "listen e:" + e.getMessage());
                                session.getIoHandler().onExceptionCaught(session, e);
                                try {Thread.sleep(50);} catch (InterruptedException ie) {}
                            }
                        }
                    }
                    // Same shutdown as listen_1: connectors are closed and mThread is cleared on
                    // this thread.
                    closeConnectors();
                    mThread = null;
                }
            });

            mThread.start();
        }

    }

    /**
     * Closes the ports the polling thread opened, once its loop has ended.
     */
    private void closeConnectors() {
        // Close errors are swallowed, so one failing port does not stop the others from being
        // closed.
        for (IoSession session : mArrayList) {
            try {session.getIoConnector().close();} catch (FalconException e) {}
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        // Only clears the flag. The thread exits after finishing its current pass over the
        // sessions and closes their connectors, and mThread stays set until then, so a listen
        // call in that window does nothing.
        mRunFlag = false;
    }

}
