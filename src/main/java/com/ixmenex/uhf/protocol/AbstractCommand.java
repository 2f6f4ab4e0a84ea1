/*
 * Builds a command frame: 0xBB, frame type, command type, two length bytes, the parameters, a
 * one-byte sum and 0x7E.
 */
package com.ixmenex.uhf.protocol;

import com.ixmenex.uhf.protocol.utils.ConvertUtils;
import com.ixmenex.uhf.protocol.utils.LogUtils;

import java.util.Arrays;

public abstract class AbstractCommand implements Command {

    @Override
    public byte[] toBytes() {
        // Seven extra slots hold the header, both type bytes, both length bytes, the checksum and
        // the end marker, so getParameter() must yield exactly getLength() values.
        int[] bytes = new int[getLength() + 7];
        int index = 0;
        bytes[index++] = 0xbb;
        bytes[index++] = getFrameType().toTransitiveInteger();
        bytes[index++] = getCommandType().toTransitiveInteger();
        // Length is split high byte first: 300 becomes 1 then 44.
        bytes[index++] = getLength() / 256;
        bytes[index++] = getLength() % 256;
        for (int parameter : getParameter()) {
            bytes[index++] = parameter;
        }
        int checkSum = 0;
        // The sum skips the 0xBB header and is cut to its low byte below.
        for (int i = 1; i < index; i++) {
            checkSum += bytes[i];
        }
        bytes[index++] = checkSum % 256;
        bytes[index++] = 0x7e;
        return ConvertUtils.integersToBytes(bytes);
    }

    @Override
    public String toString() {
        return ConvertUtils.bytesToString(toBytes());
    }

    public void test() {
        LogUtils.info(Arrays.toString(ConvertUtils.bytesToInteger(toBytes())));
        LogUtils.info(toString());
    }
}
