/*
 * Builds the command that sets the PA power, sending the given level as a two-byte parameter.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 设置功放功率（dBm x 100，见 ProtocolUtils.dbmToPaPower）
 */
public class CmdPaPowerSet extends CmdFrame {

    private final int paPower;

    public CmdPaPowerSet(int paPower) {
        this.paPower = paPower;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.PA_POWER_SET;
    }

    @Override
    public int[] getParameter() {
        // High byte first, so 2600 (26 dBm, 0x0A28) is sent as {0x0A, 0x28}; bits above the low 16
        // are dropped.
        return new int[]{(paPower >> 8) & 0xff, paPower & 0xff};
    }
}
