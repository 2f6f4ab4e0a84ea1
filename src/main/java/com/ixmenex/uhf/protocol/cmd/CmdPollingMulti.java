/*
 * Builds the command that starts repeated inventory rounds for a given count.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 多次盘存：保留字节 0x22，盘存次数（2 字节）
 */
public class CmdPollingMulti extends CmdFrame {

    private final int count;

    public CmdPollingMulti(int count) {
        this.count = count;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.POLLING_MULTI;
    }

    @Override
    public int[] getParameter() {
        // The count goes high byte first after the fixed 0x22, so 1000 (0x03E8) gives {0x22, 0x03,
        // 0xE8}.
        return new int[]{0x22, (count >> 8) & 0xff, count & 0xff};
    }
}
