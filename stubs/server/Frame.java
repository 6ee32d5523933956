// Stand-in for the app's server (it can't be had): one frame of its TCP protocol, in and out.
package server;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A frame as the app's BaseMessage writes and reads it: length, sequence, two command bytes, body.
 * Incoming frames are read with readObject; replies and pushes are written with writeObject. The
 * read* methods walk the body of a request in order.
 */
public class Frame extends BaseMessage {
	private byte[] body = new byte[0];
	private final OffSet off = new OffSet(0);

	public Frame() {
		super("");
	}

	public Frame(String command, int sequence, byte[] body) {
		super(command);
		setMessageSequence(sequence);
		this.body = body == null ? new byte[0] : body;
	}

	@Override
	public void readBody(byte[] buf) throws IOException {
		body = buf;
	}

	@Override
	public byte[] writeBody() {
		return body;
	}

	public byte[] body() {
		return body;
	}

	public boolean more() {
		return off.getOff() < body.length;
	}

	public int i1() {
		return NetBits.getInt1(body, off);
	}

	public int i4() {
		return NetBits.getInt(body, off);
	}

	public long i8() {
		return NetBits.getLong(body, off);
	}

	public byte[] bytes(int len) {
		return NetBits.getBytes(body, off, len);
	}

	/** a string with a one-byte length */
	public String str1() {
		return new String(bytes(i1()), StandardCharsets.UTF_8);
	}

	/** a string with an int32 length */
	public String str4() {
		return new String(bytes(i4()), StandardCharsets.UTF_8);
	}

	/** bytes with an int32 length */
	public byte[] bytes4() {
		return bytes(i4());
	}

	/** a string of a fixed byte length, e.g. the 32-byte password */
	public String fixed(int len) {
		return new String(bytes(len), StandardCharsets.UTF_8);
	}
}
