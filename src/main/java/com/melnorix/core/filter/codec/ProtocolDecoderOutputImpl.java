/*
 * Queues the decoder's output and delivers it on flush. write normalises each message to a
 * ByteBuffer, and flush drains the queue into the session's handler one message at a time, in the
 * order written.
 */
package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Decoded messages wait here until flush passes each one, as a ByteBuffer positioned at 0, to the
 * session's IoHandler.onMessageReceived. flush runs on the decoding thread, so a buffer written here
 * is handled before the decoder reuses it.
 */
public class ProtocolDecoderOutputImpl implements ProtocolDecoderOutput {

    /**
     * A concurrent queue, so writes from another thread can interleave with a drain without losing
     * messages.
     */
    private final Queue<ByteBuffer> messageQueue = new ConcurrentLinkedQueue<ByteBuffer>();

    @Override
    public void write(Object message) {
        if (message instanceof byte[]) {
            // wrap shares the array, so any change to it before flush also changes the queued
            // message.
            messageQueue.add(ByteBuffer.wrap((byte[]) message));
        } else if (message instanceof ByteBuffer) {
            messageQueue.add((ByteBuffer) message);
        } else {
            // Any type other than byte[] or ByteBuffer is rejected at once instead of failing
            // later in the handler.
            throw new IllegalArgumentException("message");
        }
    }

    @Override
    public void flush(IoSession session) {
        ByteBuffer message;
        // Drains until the queue is empty, so messages written during flush are delivered too; the
        // handler runs on the flushing thread.
        while ((message = messageQueue.poll()) != null) {
            session.getIoHandler().onMessageReceived(session, message);
        }
    }
}
