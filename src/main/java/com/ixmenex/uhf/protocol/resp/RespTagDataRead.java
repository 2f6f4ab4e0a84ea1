/*
 * Wraps a tag-memory read reply, keeping the UL, PC+EPC and data as raw parameters; handleBy
 * routes it to the handler's matching overload.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 读标签数据的应答：UL、PC+EPC（UL 字节）、数据
 */
public class RespTagDataRead extends RespOrNotifyFrame {

    public RespTagDataRead(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
