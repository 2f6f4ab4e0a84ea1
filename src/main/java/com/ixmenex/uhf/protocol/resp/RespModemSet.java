/*
 * Wraps the reply to a demodulation-parameter write; the status stays in the raw parameters, and
 * handleBy routes the frame to the handler's matching overload.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 设置接收解调参数的应答：0x00 为成功
 */
public class RespModemSet extends RespOrNotifyFrame {

    public RespModemSet(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
