/*
 * Builds a write to tag memory. The constructor parses the hex data once, and getParameter lays
 * out the password, bank, address, word count and data bytes.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;
import com.ixmenex.uhf.protocol.type.MemBank;
import com.ixmenex.uhf.protocol.utils.ConvertUtils;

/**
 * 写标签数据：访问密码（4 字节，0）、存储区、起始地址（字）、长度（字）、数据（十六进制串，长度 x 2 字节）
 */
public class CmdTagDataWrite extends CmdFrame {

    private final MemBank memBank;
    private final int startAddr;
    private final int length;
    private final int[] data;

    /**
     * @param data 十六进制数据，不足 length 个字时补 0，超出部分不写
     */
    public CmdTagDataWrite(MemBank memBank, int startAddr, int length, String data) {
        this.memBank = memBank;
        this.startAddr = startAddr;
        this.length = length;
        // Because the data is parsed here, a non-hex character throws NumberFormatException when
        // the command is built, not when it is sent.
        this.data = ConvertUtils.stringToIntegers(data);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TAG_DATA_WRITE;
    }

    @Override
    public int[] getParameter() {
        // Nine header bytes plus two per word. Java zero-fills the array, so password bytes 0 to 3
        // and any data the string does not reach stay 0.
        int[] params = new int[9 + length * 2];
        params[4] = memBank.toTransitiveInteger();
        params[5] = (startAddr >> 8) & 0xff;
        params[6] = startAddr & 0xff;
        params[7] = (length >> 8) & 0xff;
        params[8] = length & 0xff;
        // At most length x 2 bytes are copied. With length 2 and data "AB", the parameters end AB
        // 00 00 00; bytes past the fourth are dropped.
        System.arraycopy(data, 0, params, 9, Math.min(data.length, length * 2));
        return params;
    }
}
