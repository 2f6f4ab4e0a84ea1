/*
 * Builds the command that asks the module for its PA power; the frame carries only the command
 * byte and no parameters.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 读功放功率
 */
public class CmdPaPowerGet extends CmdFrame {

    @Override
    public CommandType getCommandType() {
        return CommandType.PA_POWER_GET;
    }

    @Override
    public int[] getParameter() {
        return new int[0];
    }
}
