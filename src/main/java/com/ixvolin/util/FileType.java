/*
 * Guesses an image type by comparing the first four bytes of a file with the start of each
 * format's signature.
 */
package com.ixvolin.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 由文件头判断图片文件类型
 */
public class FileType {
	/** 返回 jpg、png、gif 或 bmp；文件读不出或类型未知时返回 null */
	public static String getFileType(String path) {
		byte[] h = new byte[4];
		int n;
		try (InputStream in = new FileInputStream(path)) {
			// read may return fewer than four bytes, or -1 for an empty file; each check tests n
			// first, so a short file gives null.
			n = in.read(h);
		} catch (IOException e) {
			return null;
		}
		// & 0xff turns the signed byte into 0 to 255 before comparing it with values above 127.
		if (n >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF)
			return "jpg";
		if (n >= 4 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G')
			return "png";
		if (n >= 3 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F')
			return "gif";
		if (n >= 2 && h[0] == 'B' && h[1] == 'M')
			return "bmp";
		return null;
	}

	public static boolean isGif(String path) {
		return "gif".equals(getFileType(path));
	}
}
