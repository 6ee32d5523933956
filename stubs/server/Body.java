// Stand-in for the app's server (it can't be had): builds the body of a reply or push.
package server;

import com.ixvolin.util.NetBits;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Appends fields in the app's byte order (NetBits: big-endian). */
public class Body {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public Body i1(int v) {
		out.write(v);
		return this;
	}

	public Body i4(int v) {
		byte[] b = new byte[4];
		NetBits.putInt(b, 0, v);
		out.write(b, 0, 4);
		return this;
	}

	public Body i8(long v) {
		byte[] b = new byte[8];
		NetBits.putLong(b, 0, v);
		out.write(b, 0, 8);
		return this;
	}

	public Body raw(byte[] b) {
		out.write(b, 0, b.length);
		return this;
	}

	/** a string with a one-byte length */
	public Body str1(String s) {
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		return i1(b.length).raw(b);
	}

	/** a string with an int32 length */
	public Body str4(String s) {
		return bytes4((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
	}

	/** bytes with an int32 length */
	public Body bytes4(byte[] b) {
		return i4(b.length).raw(b);
	}

	public byte[] bytes() {
		return out.toByteArray();
	}
}
