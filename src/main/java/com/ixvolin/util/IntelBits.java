/*
 * Writes little-endian values into a byte array at an OffSet cursor, moving the cursor by each
 * field's width.
 */
package com.ixvolin.util;

/**
 * Intel 字节序（little-endian）的写入，如 speex/ogg 文件头
 */
public class IntelBits {
	public static void putInt(byte[] b, OffSet off, int val) {
		int o = off.move(4);
		// Lowest byte first: 0x01020304 is written as 04 03 02 01.
		b[o] = (byte) val;
		b[o + 1] = (byte) (val >>> 8);
		b[o + 2] = (byte) (val >>> 16);
		b[o + 3] = (byte) (val >>> 24);
	}

	public static void putBytes(byte[] b, int off, byte[] val) {
		System.arraycopy(val, 0, b, off, val.length);
	}

	public static void putBytes(byte[] b, OffSet off, byte[] val) {
		putBytes(b, off.move(val.length), val);
	}
}
