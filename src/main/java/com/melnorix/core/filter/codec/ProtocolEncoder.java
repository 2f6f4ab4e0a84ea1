/*
 * Encoder contract: turns one outgoing message into bytes on an output for the session.
 */
package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;

/**
 * Encodes a message into bytes written to out
 */
public interface ProtocolEncoder {

    void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception;
}
