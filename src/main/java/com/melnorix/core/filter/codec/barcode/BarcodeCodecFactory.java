/*
 * Builds one barcode encoder, one decoder and their two output sinks in the constructor. Every
 * getter returns those same instances, so all users of one factory share them, including the
 * encoder output's queue.
 */
package com.melnorix.core.filter.codec.barcode;

import com.melnorix.core.filter.codec.ProtocolCodecFactory;
import com.melnorix.core.filter.codec.ProtocolDecoder;
import com.melnorix.core.filter.codec.ProtocolDecoderOutput;
import com.melnorix.core.filter.codec.ProtocolDecoderOutputImpl;
import com.melnorix.core.filter.codec.ProtocolEncoder;
import com.melnorix.core.filter.codec.ProtocolEncoderOutput;
import com.melnorix.core.filter.codec.ProtocolEncoderOutputImpl;

public class BarcodeCodecFactory implements ProtocolCodecFactory {
	private final BarcodeEncoder encoder;
	private final BarcodeDecoder decoder;
	private final ProtocolDecoderOutput decoderOutput;
	private final ProtocolEncoderOutput encoderOutput;

	public BarcodeCodecFactory() {
		encoder = new BarcodeEncoder();
		decoder = new BarcodeDecoder();
		decoderOutput = new ProtocolDecoderOutputImpl();
		// This output variant sends a zero-byte wake-up block and waits 20 ms before each flush.
		encoderOutput = new ProtocolEncoderOutputImpl();
	}

	@Override
	public ProtocolEncoder getEncoder() {
		return this.encoder;
	}

	@Override
	public ProtocolDecoder getDecoder() {
		return this.decoder;
	}

	@Override
	public ProtocolEncoderOutput getEncoderOutput() {
		return this.encoderOutput;
	}

	@Override
	public ProtocolDecoderOutput getDecoderOutput() {
		return this.decoderOutput;
	}
}
