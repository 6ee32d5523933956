/*
 * Each OffSet overload moves the cursor first and then reads or writes at the old position, so a
 * failed access still advances the cursor. Strings carry no length or terminator: callers pass the
 * byte length when reading and must write it separately.
 */
package com.ixvolin.util;

import java.io.UnsupportedEncodingException;

/**
 * 网络字节序（big-endian）的读写：int 4 字节，int1 1 字节（无符号），long 8 字节，字符串为 UTF-8。
 * 以 OffSet 为参数的方法读写后移动游标，以 int 为参数的方法读写指定位置。
 */
public class NetBits {
	public static final String CHARSET = "UTF-8";

	public static int getInt1(byte[] b, int off) {
		// Masking gives 0 to 255, rather than a negative int, for bytes above 127.
		return b[off] & 0xff;
	}

	public static int getInt1(byte[] b, OffSet off) {
		return getInt1(b, off.move(1));
	}

	public static int getInt(byte[] b, int off) {
		// Bytes 00 00 01 02 give 258.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
				| (b[off + 3] & 0xff);
	}

	public static int getInt(byte[] b, OffSet off) {
		return getInt(b, off.move(4));
	}

	public static long getLong(byte[] b, int off) {
		// The low half is masked to 32 bits; otherwise a negative low int would set every upper
		// bit.
		return ((long) getInt(b, off) << 32) | (getInt(b, off + 4) & 0xffffffffL);
	}

	public static long getLong(byte[] b, OffSet off) {
		return getLong(b, off.move(8));
	}

	public static String getString(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform charset, although UTF-8 is required on every Java
			// platform.
			return new String(b, off, len);
		}
	}

	public static String getString(byte[] b, OffSet off, int len) {
		return getString(b, off.move(len), len);
	}

	public static byte[] getBytes(byte[] b, int off, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, off, r, 0, len);
		return r;
	}

	public static byte[] getBytes(byte[] b, OffSet off, int len) {
		return getBytes(b, off.move(len), len);
	}

	/** 从游标读到数组末尾 */
	public static byte[] getBytes(byte[] b, OffSet off) {
		// The length is taken from the cursor before it moves, so the cursor ends at b.length.
		return getBytes(b, off, b.length - off.getOff());
	}

	public static void putInt1(byte[] b, int off, int val) {
		b[off] = (byte) val;
	}

	public static void putInt1(byte[] b, OffSet off, int val) {
		putInt1(b, off.move(1), val);
	}

	public static void putInt(byte[] b, int off, int val) {
		b[off] = (byte) (val >>> 24);
		b[off + 1] = (byte) (val >>> 16);
		b[off + 2] = (byte) (val >>> 8);
		b[off + 3] = (byte) val;
	}

	public static void putInt(byte[] b, OffSet off, int val) {
		putInt(b, off.move(4), val);
	}

	public static void putLong(byte[] b, int off, long val) {
		putInt(b, off, (int) (val >>> 32));
		putInt(b, off + 4, (int) val);
	}

	public static void putLong(byte[] b, OffSet off, long val) {
		putLong(b, off.move(8), val);
	}

	public static void putBytes(byte[] b, int off, byte[] val) {
		// The array must have room for val at off, or arraycopy throws an
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(val, 0, b, off, val.length);
	}

	public static void putBytes(byte[] b, OffSet off, byte[] val) {
		putBytes(b, off.move(val.length), val);
	}

	public static void putString(byte[] b, int off, String val) {
		putBytes(b, off, toBytes(val));
	}

	public static void putString(byte[] b, OffSet off, String val) {
		// A non-ASCII character takes several bytes, so "中" writes 3 and the cursor moves by the
		// encoded length, not by val.length().
		putBytes(b, off, toBytes(val));
	}

	private static byte[] toBytes(String val) {
		try {
			return val.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return val.getBytes();
		}
	}
}
