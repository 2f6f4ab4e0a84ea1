/*
 * Describes a frame to send. Implementations supply the frame type, command type and parameter
 * bytes, and toBytes encodes them in the layout documented on the interface.
 */
package com.ixmenex.uhf.protocol;

import com.ixmenex.uhf.protocol.type.CommandType;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * A frame of the UHF module protocol:
 * BB | frame type | command | length (2 bytes, big-endian) | parameters | checksum | 7E
 */
public interface Command {

    byte[] toBytes();

    /**
     * @return the number of parameter bytes
     */
    int getLength();

    /**
     * @return the parameter bytes (0..255 each)
     */
    int[] getParameter();

    FrameType getFrameType();

    CommandType getCommandType();
}
