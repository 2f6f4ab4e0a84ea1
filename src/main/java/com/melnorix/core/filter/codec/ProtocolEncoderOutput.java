/*
 * Collects encoded messages until Flush, spelled with a capital F, sends them on the connector.
 */
package com.melnorix.core.filter.codec;

import com.melnorix.core.sesion.IoSession;

/**
 * Collects encoded messages; Flush sends them on the session's connector
 */
public interface ProtocolEncoderOutput {

    void write(Object message);

    void Flush(IoSession session);
}
