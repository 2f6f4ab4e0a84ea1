/*
 * Wraps the reply to a stop-inventory command; the status byte is not read here, and handleBy
 * routes the frame to the handler's matching overload.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 停止盘存的应答：0x00 为成功
 */
public class RespPollingStop extends RespOrNotifyFrame {

    public RespPollingStop(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
