/*
 * Command with no parameters, so its frame carries length 0 and holds only header, type, command,
 * length, checksum and end.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 读接收解调参数（混频器增益、中频增益、信号阈值）
 */
public class CmdModemGet extends CmdFrame {

    @Override
    public CommandType getCommandType() {
        return CommandType.MODEM_GET;
    }

    @Override
    public int[] getParameter() {
        return new int[0];
    }
}
