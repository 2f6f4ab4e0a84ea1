package com.melnorix.core.filter.codec;

/**
 * Base class of the decoders
 */
public abstract class ProtocolDecoderAdapter implements ProtocolDecoder {
}
