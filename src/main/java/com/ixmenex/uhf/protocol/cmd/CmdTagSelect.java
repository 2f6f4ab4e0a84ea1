/*
 * Builds a select command whose mask is the EPC parsed from hex, matched starting at bit 32 of the
 * EPC bank.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.type.CommandType;
import com.ixmenex.uhf.protocol.type.MemBank;
import com.ixmenex.uhf.protocol.utils.ConvertUtils;

/**
 * 选定标签：以 EPC 区从第 32 位（跳过 CRC 和 PC）开始的掩码选中标签，后续读写只作用于该标签。
 * 参数：选择参数（目标 S0、动作 0、EPC 区）、指针（位，4 字节）、掩码长度（位）、截断（0）、掩码
 */
public class CmdTagSelect extends CmdFrame {

    private final int[] mask;

    /**
     * @param epc 标签 EPC（十六进制）
     */
    public CmdTagSelect(String epc) {
        this.mask = ConvertUtils.stringToIntegers(epc);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.TAG_SELECT;
    }

    @Override
    public int[] getParameter() {
        // Seven fixed bytes come before the mask. Bytes 1 to 3 stay 0, so the four-byte pointer in
        // bytes 1 to 4 reads 0x00000020, which is bit 32.
        int[] params = new int[7 + mask.length];
        params[0] = MemBank.EPC.toTransitiveInteger();
        params[4] = 0x20;
        // The mask length is given in bits, so a 12-byte EPC gives 96 (0x60).
        params[5] = (mask.length * 8) & 0xff;
        params[6] = 0x00;
        System.arraycopy(mask, 0, params, 7, mask.length);
        return params;
    }
}
