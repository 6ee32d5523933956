/*
 * A mutable position shared by consecutive reads and writes on one byte array.
 */
package com.ixvolin.util;

/**
 * 读写字节数组时的游标，NetBits/IntelBits 每读写一个字段就把它向后移动
 */
public class OffSet {
	private int off;

	public OffSet(int off) {
		this.off = off;
	}

	public int getOff() {
		return off;
	}

	/** 返回移动前的位置 */
	int move(int len) {
		int old = off;
		off += len;
		return old;
	}
}
