/*
 * Wraps one tag reported during an inventory; handleBy hands it to the handler's RespPollingSingle
 * overload, and its fields stay undecoded in the parameter array.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 盘存到的标签（通知帧）：RSSI、PC（2 字节）、EPC、CRC（2 字节）
 */
public class RespPollingSingle extends RespOrNotifyFrame {

    public RespPollingSingle(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
