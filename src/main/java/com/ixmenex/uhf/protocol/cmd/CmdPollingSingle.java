/*
 * Builds the command for a single inventory round; the command frame itself carries no parameters.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 单次盘存（结果以通知帧返回）
 */
public class CmdPollingSingle extends CmdFrame {

    @Override
    public CommandType getCommandType() {
        return CommandType.POLLING_SINGLE;
    }

    @Override
    public int[] getParameter() {
        return new int[0];
    }
}
