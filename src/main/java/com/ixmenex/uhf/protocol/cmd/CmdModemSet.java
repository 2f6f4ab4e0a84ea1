/*
 * Packs three modem values into four parameter bytes.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 设置接收解调参数：混频器增益、中频增益、信号阈值（2 字节）
 */
public class CmdModemSet extends CmdFrame {

    private final int mixerG;
    private final int ifG;
    private final int thrd;

    public CmdModemSet(int mixerG, int ifG, int thrd) {
        this.mixerG = mixerG;
        this.ifG = ifG;
        this.thrd = thrd;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.MODEM_SET;
    }

    @Override
    public int[] getParameter() {
        // Each gain keeps only its low byte, so 300 becomes 44. The threshold is split big-endian,
        // so 500 becomes 01 F4.
        return new int[]{mixerG & 0xff, ifG & 0xff, (thrd >> 8) & 0xff, thrd & 0xff};
    }
}
