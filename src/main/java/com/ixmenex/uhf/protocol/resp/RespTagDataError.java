/*
 * Wraps an error frame without parsing its code or tag data; handleBy passes it to the handler's
 * RespTagDataError overload for interpretation.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 错误帧：错误码，标签访问错误时后跟 UL、PC+EPC
 */
public class RespTagDataError extends RespOrNotifyFrame {

    public RespTagDataError(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
