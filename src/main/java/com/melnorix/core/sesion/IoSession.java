/*
 * Ties one connector to its receive buffer, encoder and decoder, their outputs and a handler.
 * Decoders use the buffer methods to collect incoming bytes, drop what does not fit, carry unread
 * bytes to the front and start over.
 */
package com.melnorix.core.sesion;

import com.melnorix.core.filter.codec.ProtocolDecoder;
import com.melnorix.core.filter.codec.ProtocolDecoderOutput;
import com.melnorix.core.filter.codec.ProtocolEncoder;
import com.melnorix.core.filter.codec.ProtocolEncoderOutput;
import com.melnorix.core.service.IoConnector;
import com.melnorix.core.service.IoHandler;

import java.nio.ByteBuffer;

/**
 * A connection (connector) with its receive buffer, codec and handler
 */
public interface IoSession {

    /**
     * Appends received bytes to the receive buffer
     */
    void append(ByteBuffer src);

    /**
     * Drops received bytes that do not fit
     */
    void discard(ByteBuffer src);

    /**
     * Moves the unread bytes of the (flipped) buffer to its start
     */
    void move();

    void reset();

    /**
     * The receive buffer that append, discard, move and reset all act on.
     */
    ByteBuffer getBuffer();

    ProtocolDecoder getDecoder();

    ProtocolEncoder getEncoder();

    ProtocolDecoderOutput getDecoderOutput();

    ProtocolEncoderOutput getEncoderOutput();

    IoConnector getIoConnector();

    IoHandler getIoHandler();
}
