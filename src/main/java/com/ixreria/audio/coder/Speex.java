/*
 * Wraps one org.xiph.speex encoder and decoder, made together by init or on demand by any method
 * that needs them, and shared by callers through synchronized methods. encode and decode each
 * handle one frame. speexHeaderInit writes a file header from the encoder's frame size and the
 * last packet size, and initSpeexHeader reads one back so that getReserved1 and getFrameSizeHeader
 * can tell a player how to split the body.
 */
package com.ixreria.audio.coder;

import com.ixreria.util.Log;

import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The app's Speex codec: narrowband, 8000 Hz mono, one 160-sample frame per packet, handed on to
 * the pure-Java Speex codec (org.xiph.speex). At the default compression each frame encodes to 20
 * bytes. Recorded files start with an 80-byte SpeexHeader whose reserved1 holds the encoded bytes
 * per frame, so a player reads the body reserved1 bytes at a time.
 */
public class Speex {
	private static final String TAG = "=====Speex=====";

	/**
	 * Quality 4: 8 kbit/s, 20 bytes for each 20 ms frame.
	 */
	private static final int DEFAULT_COMPRESSION = 4;
	private static final int MODE_NB = 0;
	private static final int RATE = 8000;
	private static final int CHANNELS = 1;

	private static final String SPEEX_STRING = "Speex   ";
	private static final String SPEEX_VERSION = "jspeex-0.9.8";
	private static final int SPEEX_VERSION_ID = 1;
	private static final int MODE_BITSTREAM_VERSION = 4;

	private org.xiph.speex.SpeexEncoder encoder;
	private org.xiph.speex.SpeexDecoder decoder;
	/**
	 * Bytes of the last encoded frame; constant for this codec's fixed bit rate.
	 */
	private int lastFrameBytes;

	/**
	 * The header last read by initSpeexHeader.
	 */
	private SpeexHeader header;

	/**
	 * Replaces any codec already open, dropping its state.
	 */
	public synchronized void init() {
		encoder = new org.xiph.speex.SpeexEncoder();
		encoder.init(MODE_NB, DEFAULT_COMPRESSION, RATE, CHANNELS);
		decoder = new org.xiph.speex.SpeexDecoder();
		decoder.init(MODE_NB, RATE, CHANNELS, false);
	}

	/**
	 * After close the codec opens again on its next use.
	 */
	private void ensureOpen() {
		// Only the encoder is checked, because init and close always set or clear both together.
		if (encoder == null) {
			init();
		}
	}

	/**
	 * Samples in one frame of the encoder (160 at 8000 Hz).
	 */
	public synchronized int getFrameSize() {
		ensureOpen();
		return encoder.getFrameSize();
	}

	/**
	 * Encodes size samples of lin from offset as one frame into encoded and returns the number of
	 * bytes written. A short read is padded with silence to a whole frame.
	 */
	public synchronized int encode(short[] lin, int offset, byte[] encoded, int size) {
		ensureOpen();
		int frameSize = encoder.getFrameSize() * CHANNELS;
		// A fresh zeroed frame: for example, size 100 copies 100 samples and leaves 60 zeros, and
		// samples past one frame are dropped.
		short[] frame = new short[frameSize];
		System.arraycopy(lin, offset, frame, 0, Math.min(size, frameSize));
		// A failed frame yields 0 bytes, which callers take as nothing to write.
		if (!encoder.processData(frame, 0, frameSize)) {
			return 0;
		}
		int len = encoder.getProcessedDataByteSize();
		if (len > encoded.length) {
			Log.e(TAG, "encode buffer too small: " + encoded.length + " < " + len);
			return 0;
		}
		// Kept so that speexHeaderInit can record the real packet size.
		lastFrameBytes = encoder.getProcessedData(encoded, 0);
		return lastFrameBytes;
	}

	/**
	 * Decodes one packet of size bytes into lin and returns the number of samples, or 0 when the
	 * packet is damaged.
	 */
	public synchronized int decode(byte[] encoded, short[] lin, int size) {
		ensureOpen();
		try {
			decoder.processData(encoded, 0, size);
		} catch (StreamCorruptedException e) {
			Log.e(TAG, "decode error=" + e.toString());
			return 0;
		}
		// Decoded output is counted in bytes of 16-bit samples, hence the halving.
		int samples = decoder.getProcessedDataByteSize() / 2;
		// Example: 160 decoded samples for a lin of length 100 go through a temporary array, and
		// only the first 100 are kept and returned.
		if (samples > lin.length) {
			short[] all = new short[samples];
			decoder.getProcessedData(all, 0);
			System.arraycopy(all, 0, lin, 0, lin.length);
			return lin.length;
		}
		return decoder.getProcessedData(lin, 0);
	}

	public synchronized void close() {
		// The next call to any codec method reopens it through ensureOpen with fresh state.
		encoder = null;
		decoder = null;
		header = null;
		lastFrameBytes = 0;
	}

	/**
	 * Writes into head (80 bytes, little-endian as Speex files are) the header of a stream this
	 * codec encodes from bits-bit PCM at rate Hz. Only 16-bit PCM is encoded; for other sizes head
	 * is left as it is.
	 */
	public synchronized void speexHeaderInit(byte[] head, int rate, int bits) {
		if (bits != 16) {
			Log.e(TAG, "only 16-bit PCM is encoded, not " + bits);
			return;
		}
		ensureOpen();
		int frameSize = encoder.getFrameSize();
		// The header must state the bytes of each packet, so a stream already being encoded
		// supplies its last size.
		int frameBytes = lastFrameBytes;
		if (frameBytes <= 0) {
			// Nothing encoded yet: encode one frame of silence to learn the packet size.
			frameBytes = encode(new short[frameSize], 0, new byte[frameSize * 2], frameSize);
		}
		SpeexHeader h = new SpeexHeader();
		byte[] string = SPEEX_STRING.getBytes();
		System.arraycopy(string, 0, h.speex_string, 0, string.length);
		byte[] version = SPEEX_VERSION.getBytes();
		System.arraycopy(version, 0, h.speex_version, 0, version.length);
		h.speex_version_id = SPEEX_VERSION_ID;
		h.header_size = SpeexHeader.SPEEX_HEADER_LENGTH;
		h.rate = rate;
		h.mode = MODE_NB;
		h.mode_bitstream_version = MODE_BITSTREAM_VERSION;
		h.nb_channels = CHANNELS;
		// Example: 20-byte frames of 160 samples at 8000 Hz give 20*8*8000/160 = 8000 bits per
		// second.
		h.bitrate = frameBytes * 8 * rate / frameSize;
		h.frame_size = frameSize;
		h.vbr = 0;
		h.frames_per_packet = 1;
		h.extra_headers = 0;
		// Readers take the packet size from this field through getReserved1.
		h.reserved1 = frameBytes;
		h.reserved2 = 0;
		byte[] bytes = h.getBytesByIntel();
		// A head shorter than the header gets only the first bytes of it.
		System.arraycopy(bytes, 0, head, 0, Math.min(bytes.length, head.length));
	}

	/**
	 * Reads the header (little-endian, as speexHeaderInit writes it) at the start of head.
	 */
	public synchronized void initSpeexHeader(byte[] head, int len) {
		// Cleared first, so a short or null buffer leaves no header and both getters return 0.
		header = null;
		if (head == null || len < SpeexHeader.SPEEX_HEADER_LENGTH) {
			return;
		}
		SpeexHeader h = new SpeexHeader();
		// Only the first SPEEX_HEADER_LENGTH bytes are read; the fields follow in the order
		// speexHeaderInit fills them, the two byte arrays first and then 32-bit ints.
		ByteBuffer bb = ByteBuffer.wrap(head, 0, SpeexHeader.SPEEX_HEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
		bb.get(h.speex_string);
		bb.get(h.speex_version);
		h.speex_version_id = bb.getInt();
		h.header_size = bb.getInt();
		h.rate = bb.getInt();
		h.mode = bb.getInt();
		h.mode_bitstream_version = bb.getInt();
		h.nb_channels = bb.getInt();
		h.bitrate = bb.getInt();
		h.frame_size = bb.getInt();
		h.vbr = bb.getInt();
		h.frames_per_packet = bb.getInt();
		h.extra_headers = bb.getInt();
		h.reserved1 = bb.getInt();
		h.reserved2 = bb.getInt();
		header = h;
	}

	/**
	 * Encoded bytes per frame of the last header read, 0 without one.
	 */
	public synchronized int getReserved1() {
		return header == null ? 0 : header.reserved1;
	}

	/**
	 * Samples per frame of the last header read, 0 without one.
	 */
	public synchronized int getFrameSizeHeader() {
		return header == null ? 0 : header.frame_size;
	}
}
