package com.melnorix.core.sesion;

import com.melnorix.core.filter.codec.ProtocolCodecFactory;
import com.melnorix.core.filter.codec.ProtocolDecoder;
import com.melnorix.core.filter.codec.ProtocolDecoderOutput;
import com.melnorix.core.filter.codec.ProtocolEncoder;
import com.melnorix.core.filter.codec.ProtocolEncoderOutput;
import com.melnorix.core.service.IoConnector;
import com.melnorix.core.service.IoHandler;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Session that gathers received bytes in one fixed-size buffer and keeps the codec objects taken
 * once from the factory at construction.
 */
public class IoSessionAdapter implements IoSession {
	//The append buffer.
	private final ByteBuffer buf;
	//Scratch array used when compacting the append buffer.
	private final byte[] mByteBuffer;
	//Number of bytes held in the scratch array.
	private int mByteBufferLength;
	//The position when buffer overflow;
	private int overflowPosition = 0;
	private ProtocolDecoder decode;
	private ProtocolDecoderOutput decodeOutput;
	private ProtocolEncoder encode;
	private ProtocolEncoderOutput encodeOutput;
	private IoConnector connector;
	private IoHandler handler;

	/**
	 * Construct a new IoSessionAdapter.
	 * @param capacity The capacity of append buffer, in bytes.
	 * @param factory The codec factory.
	 * @param connector The connector session attached.
	 * @param handler The handler processing for the session.
	 */
	public IoSessionAdapter(int capacity, ProtocolCodecFactory factory,
			IoConnector connector, IoHandler handler){
		buf = ByteBuffer.allocate(capacity);
		((Buffer) buf).clear();

		// Same capacity as the buffer, so move() can always hold every unread byte.
		mByteBuffer = new byte[capacity];
		mByteBufferLength =0;

		decode = factory.getDecoder();
		decodeOutput = factory.getDecoderOutput();
		encode = factory.getEncoder();
		encodeOutput = factory.getEncoderOutput();

		this.connector = connector;
		this.handler = handler;
	}

	@Override
	public void append(ByteBuffer src) {
		// Incoming data is dropped whole, never split. With capacity 1024 and position 1000, a
		// 30-byte chunk gives 1030 > 1024, so the buffered bytes are cleared and the chunk is
		// discarded too.
		if (overflowPosition != 0)
			discard(src);
		else if (buf.position() + src.remaining() > buf.capacity()) {
			((Buffer) buf).clear();
			//Overflow: drop what was buffered and the newly received data.
			discard(src);
		} else
			getBuffer().put(src);
	}

	@Override
	public void discard(ByteBuffer src) {
	}

	@Override
	public void move(){
		// Expects the buffer flipped for reading. Unread bytes move to index 0 and the position
		// ends after them, ready for append(). With 10 bytes written and 6 consumed, 4 bytes move
		// down and the position becomes 4.
		mByteBufferLength = buf.remaining();
        buf.get(mByteBuffer, 0, mByteBufferLength);
        ((Buffer) buf).clear();
        buf.put(mByteBuffer, 0, mByteBufferLength);
	}

	@Override
	public void reset() {
		// buf.reset() needs a mark set since the last clear(), otherwise it throws
		// InvalidMarkException.
		overflowPosition = 0;
		((Buffer) buf).reset();
	}

	@Override
	public ByteBuffer getBuffer() {
		return buf;
	}

	@Override
	public ProtocolDecoder getDecoder() {
		return decode;
	}

	@Override
	public ProtocolEncoder getEncoder() {
		return encode;
	}

	@Override
	public ProtocolDecoderOutput getDecoderOutput() {
		return decodeOutput;
	}

	@Override
	public ProtocolEncoderOutput getEncoderOutput() {
		return encodeOutput;
	}

	@Override
	public IoConnector getIoConnector() {
		return connector;
	}

	@Override
	public IoHandler getIoHandler() {
		return handler;
	}

}
