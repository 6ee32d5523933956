/*
 * Hashes the UTF-8 bytes of a string with MD5 and prints the 16-byte digest as 32 hex digits; the
 * lowercase form is the uppercase one lowered.
 */
package com.ixvolin.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {
	/** 32 位小写十六进制的 MD5 */
	public String getMD5ofStrLowerCase(String in) {
		return getMD5ofStrUpperCase(in).toLowerCase();
	}

	/** 32 位大写十六进制的 MD5 */
	public String getMD5ofStrUpperCase(String in) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required of every Java platform, so the checked exception is only rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
