/*
 * Wraps a tag-memory write reply and derives success from its final byte; handleBy routes the
 * frame to the handler.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 写标签数据的应答：UL、PC+EPC（UL 字节）、结果（0x00 为成功）
 */
public class RespTagDataWrite extends RespOrNotifyFrame {

    public RespTagDataWrite(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    public boolean isSuccess() {
        // Only the last byte counts, so the UL and PC+EPC before it never affect the result; an
        // empty frame counts as a failure.
        return parameters.length > 0 && parameters[parameters.length - 1] == 0x00;
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
