/*
 * Gives a session its encoder and decoder together with the output objects they write into, as one
 * set.
 */
package com.melnorix.core.filter.codec;

/**
 * Supplies a session's encoder, decoder and their outputs
 */
public interface ProtocolCodecFactory {

    ProtocolEncoder getEncoder();

    ProtocolDecoder getDecoder();

    ProtocolEncoderOutput getEncoderOutput();

    ProtocolDecoderOutput getDecoderOutput();
}
