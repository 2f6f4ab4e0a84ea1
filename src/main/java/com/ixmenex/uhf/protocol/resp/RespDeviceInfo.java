/*
 * Wraps the module's device-information reply; it adds no field access and only routes itself to a
 * handler.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 模块信息的应答：信息类型、信息文本（ASCII）
 */
public class RespDeviceInfo extends RespOrNotifyFrame {

    public RespDeviceInfo(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        // Passing this picks the handler's handle overload for RespDeviceInfo, so each frame class
        // reaches its own handling code.
        handler.handle(this);
    }
}
