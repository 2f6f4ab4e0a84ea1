/*
 * Wraps the demodulation-parameter reply and reads the two gains from fixed positions in the
 * parameter bytes.
 */
package com.ixmenex.uhf.protocol.resp;

import com.ixmenex.uhf.protocol.RespAndNotifyHandler;
import com.ixmenex.uhf.protocol.RespOrNotifyFrame;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * 读接收解调参数的应答：混频器增益、中频增益、信号阈值（2 字节）
 */
public class RespModemGet extends RespOrNotifyFrame {

    public RespModemGet(FrameType frameType, int[] parameters) {
        super(frameType, parameters);
    }

    public int getMixerG() {
        // Reads byte 0. A frame that is too short gives 0 rather than an index error, and getIfG
        // does the same for byte 1.
        return parameters.length > 0 ? parameters[0] : 0;
    }

    public int getIfG() {
        return parameters.length > 1 ? parameters[1] : 0;
    }

    @Override
    public void handleBy(RespAndNotifyHandler handler) {
        handler.handle(this);
    }
}
