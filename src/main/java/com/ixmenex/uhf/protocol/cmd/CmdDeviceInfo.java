/*
 * Command frame that asks the module for one kind of device information.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.DeviceInfoType;
import com.ixmenex.uhf.protocol.type.CommandType;

/**
 * 模块信息查询：参数为信息类型
 */
public class CmdDeviceInfo extends CmdFrame {

    private final DeviceInfoType type;

    public CmdDeviceInfo(DeviceInfoType type) {
        this.type = type;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.DEVICE_INFO;
    }

    @Override
    public int[] getParameter() {
        // One parameter byte: the info type's transitive integer.
        return new int[]{type.toTransitiveInteger()};
    }
}
