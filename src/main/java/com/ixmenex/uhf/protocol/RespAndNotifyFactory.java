/*
 * Turns a stream of hex text into frame objects. receive appends each chunk's bytes to a pending
 * list kept between calls and aligns on a header byte. It then reads the two-byte length, waits
 * until the whole frame is present, and checks the end byte and checksum. Type, command and
 * parameters go to create, which picks the response class by command type. Because pending and
 * carry persist, one instance must be fed one stream's chunks in order.
 */
package com.ixmenex.uhf.protocol;

import com.ixmenex.uhf.protocol.resp.RespDeviceInfo;
import com.ixmenex.uhf.protocol.resp.RespModemGet;
import com.ixmenex.uhf.protocol.resp.RespModemSet;
import com.ixmenex.uhf.protocol.resp.RespPaPowerGet;
import com.ixmenex.uhf.protocol.resp.RespPaPowerSet;
import com.ixmenex.uhf.protocol.resp.RespPollingSingle;
import com.ixmenex.uhf.protocol.resp.RespPollingStop;
import com.ixmenex.uhf.protocol.resp.RespTagDataError;
import com.ixmenex.uhf.protocol.resp.RespTagDataRead;
import com.ixmenex.uhf.protocol.resp.RespTagDataWrite;
import com.ixmenex.uhf.protocol.resp.RespTagSelect;
import com.ixmenex.uhf.protocol.type.CommandType;
import com.ixmenex.uhf.protocol.type.FrameType;
import com.ixmenex.uhf.protocol.utils.ConvertUtils;
import com.ixmenex.uhf.protocol.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds frames from the hex strings the serial link delivers. Data may arrive split or several
 * frames at once; incomplete frames wait for the next chunk. Bytes before a header (BB), and frames
 * whose end byte (7E) or checksum is wrong, are dropped.
 */
public class RespAndNotifyFactory {

    private static final int HEADER = 0xBB;
    private static final int END = 0x7E;
    private static final int MAX_PARAMETER_LENGTH = 1024;

    /**
     * Bytes not yet consumed; this may hold a partial frame across calls.
     */
    private final List<Integer> pending = new ArrayList<Integer>();
    /**
     * A hex digit left over when a chunk ends in the middle of a byte
     */
    private String carry = "";

    public List<RespOrNotifyFrame> receive(String hex) {
        List<RespOrNotifyFrame> frames = new ArrayList<RespOrNotifyFrame>();
        if (hex == null) {
            return frames;
        }
        String digits = carry + hex.replace(" ", "");
        carry = digits.length() % 2 == 1 ? digits.substring(digits.length() - 1) : "";
        try {
            for (int b : ConvertUtils.stringToIntegers(digits)) {
                pending.add(b);
            }
        } catch (NumberFormatException e) {
            // A chunk that is not hex is dropped whole and the carry is reset. Bytes already
            // pending from earlier chunks are kept.
            carry = "";
            LogUtils.info("not hex, dropped: " + hex);
            return frames;
        }
        while (true) {
            while (!pending.isEmpty() && pending.get(0) != HEADER) {
                pending.remove(0);
            }
            // Seven bytes is the smallest frame: header, type, command, two length bytes, checksum
            // and end.
            if (pending.size() < 7) {
                break;
            }
            // Big-endian: 00 05 gives 5, and 01 02 gives 258.
            int length = (pending.get(3) << 8) | pending.get(4);
            if (length > MAX_PARAMETER_LENGTH) {
                // An implausible length means this BB was not a real header. Dropping only that
                // byte lets the scan resume at the next BB, which may lie inside the bytes that
                // would otherwise be skipped.
                pending.remove(0);
                continue;
            }
            int total = length + 7;
            if (pending.size() < total) {
                break;
            }
            int checkSum = 0;
            // Sums type through last parameter, indices 1 to total - 3, modulo 256. For BB 00 03
            // 00 01 05 ?? 7E the sum is 0+3+0+1+5 = 9, so the checksum byte must be 09.
            for (int i = 1; i < total - 2; i++) {
                checkSum += pending.get(i);
            }
            if (pending.get(total - 1) != END || pending.get(total - 2) != checkSum % 256) {
                pending.remove(0);
                continue;
            }
            int[] parameters = new int[length];
            for (int i = 0; i < length; i++) {
                parameters[i] = pending.get(5 + i);
            }
            RespOrNotifyFrame frame = create(pending.get(1), pending.get(2), parameters);
            if (frame != null) {
                frames.add(frame);
            }
            // The frame is consumed even when create returns null for an unknown type or command,
            // so it does not block later frames.
            pending.subList(0, total).clear();
        }
        return frames;
    }

    private RespOrNotifyFrame create(int type, int command, int[] parameters) {
        FrameType frameType = FrameType.fromTransitiveInteger(type);
        CommandType commandType = CommandType.fromTransitiveInteger(command);
        if (frameType == null || commandType == null) {
            LogUtils.info("unknown frame " + type + "/" + command + " " + Arrays.toString(parameters));
            return null;
        }
        switch (commandType) {
            case POLLING_SINGLE:
            // Single and multi polling responses share RespPollingSingle.
            case POLLING_MULTI:
                return new RespPollingSingle(frameType, parameters);
            case POLLING_STOP:
                return new RespPollingStop(frameType, parameters);
            case TAG_DATA_READ:
                return new RespTagDataRead(frameType, parameters);
            case TAG_DATA_WRITE:
                return new RespTagDataWrite(frameType, parameters);
            case DEVICE_INFO:
                return new RespDeviceInfo(frameType, parameters);
            case ERROR:
                return new RespTagDataError(frameType, parameters);
            case TAG_SELECT:
                return new RespTagSelect(frameType, parameters);
            case PA_POWER_SET:
                return new RespPaPowerSet(frameType, parameters);
            case PA_POWER_GET:
                return new RespPaPowerGet(frameType, parameters);
            case MODEM_SET:
                return new RespModemSet(frameType, parameters);
            case MODEM_GET:
                return new RespModemGet(frameType, parameters);
            default:
                return null;
        }
    }
}
