/*
 * Builds the parameterless command that ends an inventory started by CmdPollingMulti.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 停止多次盘存
 */
public class CmdPollingStop extends CmdFrame {

    @Override
    public CommandType getCommandType() {
        return CommandType.POLLING_STOP;
    }

    @Override
    public int[] getParameter() {
        return new int[0];
    }
}
