package com.ixvolin.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 实现中，encode obj 类型和 decode obj类型必须相同 */
public interface StreamCoder {

	/**
	 * 发送或者向目标解析数据对象
	 * 
	 * @param obj
	 *            数据对象
	 * @param out
	 *            发送到目标
	 * @throws IOException
	 *             通信异常
	 */
	public abstract void encode(Object obj, OutputStream out)
			throws IOException;

	/**
	 * 从输入流中读取数据对象
	 * 
	 * @param in
	 * @return 数据对象
	 * @throws IOException
	 */
	public abstract Object decode(InputStream in) throws IOException;

	/**
	 * 返回流的协议名
	 * 
	 * @return 协议名
	 */
	public abstract String getProtocol();

}
