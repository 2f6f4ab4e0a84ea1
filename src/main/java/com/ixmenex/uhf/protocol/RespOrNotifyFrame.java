/*
 * Base of received frames: stores the frame type and the parameter bytes that subclasses
 * interpret, and routes itself to a handler.
 */
package com.ixmenex.uhf.protocol;

import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * A response or notification frame received from the UHF module (built by RespAndNotifyFactory)
 */
public abstract class RespOrNotifyFrame {

    protected final FrameType frameType;
    /**
     * Parameter bytes of the frame (0..255 each)
     */
    protected final int[] parameters;

    protected RespOrNotifyFrame(FrameType frameType, int[] parameters) {
        this.frameType = frameType;
        // The array is kept as passed, not copied.
        this.parameters = parameters;
    }

    /**
     * Passes this frame to the handler's handle overload for its type
     */
    public abstract void handleBy(RespAndNotifyHandler handler);
}
