/*
 * Collects outgoing messages in a thread-safe FIFO queue that subclasses drain when flushing;
 * write rejects null and otherwise only enqueues.
 */
package com.melnorix.core.filter.codec;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractProtocolEncoderOutput implements ProtocolEncoderOutput {

    /** A queue of message to be written */
    private final Queue<Object> messageQueue = new ConcurrentLinkedQueue<Object>();

    public AbstractProtocolEncoderOutput() {
    }

    /**
     * {@inheritDoc}
     */
    public void write(Object message) {
    	if (message == null) {
            throw new IllegalArgumentException("message");
        }

        messageQueue.add(message);
    }

    public Queue<Object> getMessageQueue() {
        return messageQueue;
    }

}
