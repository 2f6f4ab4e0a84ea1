/*
 * Builds a read of tag memory from a bank, a start address and a word count; the address and the
 * count are each sent as two bytes.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;
import com.ixmenex.uhf.protocol.type.MemBank;

/**
 * 读标签数据：访问密码（4 字节，0）、存储区、起始地址（字，2 字节）、长度（字，2 字节）
 */
public class CmdTagDataRead extends CmdFrame {

    private final MemBank memBank;
    private final int startAddr;
    private final int length;

    public CmdTagDataRead(MemBank memBank, int startAddr, int length) {
        this.memBank = memBank;
        this.startAddr = startAddr;
        this.length = length;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TAG_DATA_READ;
    }

    @Override
    public int[] getParameter() {
        // The four leading zeros are the access password, so USER bank, start 2 and length 4 give
        // {0,0,0,0,3,0,2,0,4}.
        return new int[]{0, 0, 0, 0, memBank.toTransitiveInteger(),
                (startAddr >> 8) & 0xff, startAddr & 0xff, (length >> 8) & 0xff, length & 0xff};
    }
}
