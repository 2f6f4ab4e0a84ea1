/*
 * Base for outgoing command frames. It fixes the frame type to COMMAND and derives the length from
 * the parameters, so the two always agree.
 */
package com.ixmenex.uhf.protocol.cmd;

import com.ixmenex.uhf.protocol.AbstractCommand;
import com.ixmenex.uhf.protocol.type.FrameType;

/**
 * A command frame sent to the UHF module; toString() gives the hex string sent on the serial link
 */
public abstract class CmdFrame extends AbstractCommand {

    @Override
    public FrameType getFrameType() {
        return FrameType.COMMAND;
    }

    @Override
    public int getLength() {
        return getParameter().length;
    }
}
