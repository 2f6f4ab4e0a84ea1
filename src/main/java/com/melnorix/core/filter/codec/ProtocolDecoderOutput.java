/*
 * Two-step output: decoders write messages as they find them, and a single flush then delivers
 * them all.
 */
package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;

/**
 * Collects decoded messages (ByteBuffer or byte[]); flush hands them to the session's IoHandler
 */
public interface ProtocolDecoderOutput {

    void write(Object message);

    void flush(IoSession session);
}
