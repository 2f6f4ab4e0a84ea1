/*
 * Decoder contract: it receives the session along with the read buffer, so a decoder can reach
 * that session's state while writing messages out.
 */
package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;

/**
 * Decodes bytes read on a session into messages written to out. A null buffer means the read timed
 * out (end of a burst).
 */
public interface ProtocolDecoder {

    boolean decode(IoSession session, Object buffer, ProtocolDecoderOutput out) throws Exception;
}
