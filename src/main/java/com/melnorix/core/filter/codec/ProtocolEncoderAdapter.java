package com.melnorix.core.filter.codec;

/**
 * Base class of the encoders
 */
public abstract class ProtocolEncoderAdapter implements ProtocolEncoder {
}
