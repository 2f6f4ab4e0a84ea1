/*
 * Wraps the PA power reply without decoding it; handleBy passes the frame to the handler's
 * RespPaPowerGet overload, which is left to read the power bytes.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 读功放功率的应答：功率（dBm x 100，2 字节）
 */
public class RespPaPowerGet extends RespOrNotifyFrame {

    public RespPaPowerGet(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
