/*
 * Base for protocol messages: it frames a subclass body behind a fixed header of length, sequence
 * and a two-part command, and parses the same layout back. Subclasses supply only readBody and
 * writeBody, which the final readObject and writeObject call after or before handling the header.
 * A sending thread can block on the message itself with waitForResponse, while another thread
 * stores the reply with setResponse and wakes it with notifyWaitThread. getErrorDesc turns a
 * BaseConstants result code into its display text.
 */
package com.ixvolin.net.message;

import com.ixvolin.net.ProtocolException;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.ixreria.util.Log;

import java.io.IOException;

/**
 *         网络消息基类
 */
public abstract class BaseMessage implements ClientConstants {
	public static final String TAG = "=====BaseMessage=====";
	private static final long serialVersionUID = -9177276295700069503L;
	private int messageLength;
	/**
	 * Held as two decimal numbers joined by a comma, such as "1,2". getHead splits on the comma
	 * and readObject rebuilds the same form, so a parsed message can be written back.
	 */
	private String messageCommand;
	private int messageSequence;

	// 默认获取全部消息
	public boolean isUseBodyOnly = false;

	private BaseMessage response = null;

	protected BaseMessage(String command) {
		this.messageCommand = command;
	}

	public String getName() {
		return String.valueOf(messageCommand);
	}

	/**
	 * 反序列化，从字节数组读取
	 * 
	 * @param packet
	 * @throws IOException
	 */

	public final void readObject(byte[] packet) throws IOException {
		OffSet off = new OffSet(0);
		// Fields are read in wire order: length, then sequence, then the two command parts.
		// readBody is called only when bytes remain after the header, so a header-only packet
		// never reaches it.
		this.messageLength = NetBits.getInt(packet, off);
		this.messageSequence = NetBits.getInt(packet, off);
		int cmd1 = NetBits.getInt1(packet, off);
		int cmd2 = NetBits.getInt1(packet, off);
		this.messageCommand = cmd1 + "," + cmd2;
		if (packet.length > off.getOff()) {
			byte[] buf = NetBits.getBytes(packet, off);
			readBody(buf);
		}
	}

	/**
	 * 序列化，写入字节数组
	 */
	public final byte[] writeObject() {
		byte[] packet;
		// With isUseBodyOnly set, the body is returned with no header and messageLength is left
		// unchanged.
		if (isUseBodyOnly) {
			byte[] body = writeBody();
			packet = body;
		} else {
			byte[] body = writeBody();
			if (body == null || body.length == 0) {
				// A null or empty body still yields a header-only packet, with length 6 covering
				// sequence and command.
				messageLength = 6;
				packet = getHead();
			} else {
				// messageLength counts everything after the length field. For a 5-byte body it is
				// 4 + 2 + 5 = 11, and the packet is 4 + 11 = 15 bytes with the body at offsets 10
				// to 14. It must be set before getHead, which writes it into the header.
				messageLength = 4 + 2 + body.length;

				byte[] head = getHead();
				packet = new byte[4 + this.messageLength];

				NetBits.putBytes(packet, 0, head);
				NetBits.putBytes(packet, this.LEN_SSHEADER, body);
			}
		}
		return packet;
	}

	/**
	 * 消息有效性验证
	 * 
	 * @throws ProtocolException
	 */
	public void checkValid() throws ProtocolException {
	}

	private byte[] getHead() {
		byte[] buf = new byte[this.LEN_SSHEADER];
		OffSet off = new OffSet(0);
		NetBits.putInt(buf, off, this.messageLength);
		NetBits.putInt(buf, off, this.messageSequence);

		// The command must split into exactly two parts; otherwise an error is logged and an empty
		// array is returned. A non-numeric part makes Integer.parseInt throw
		// NumberFormatException.
		String[] cmd = messageCommand.split(",");
		if (cmd.length != 2) {
			Log.e(TAG, "wrong messageCommand[" + messageCommand + "]");
			buf = new byte[0];
		} else {

			NetBits.putInt1(buf, off, Integer.parseInt(cmd[0]));
			NetBits.putInt1(buf, off, Integer.parseInt(cmd[1]));
		}
		return buf;
	}

	/**
	 * interpret the bytes in body to be java object
	 * 
	 * @param buf
	 * @throws IOException
	 * 
	 */
	public abstract void readBody(byte[] buf) throws IOException;

	/**
	 * interpret the body object to bytes in buf
	 */
	public abstract byte[] writeBody();

	public BaseMessage getResponse() {
		return response;
	}

	public void setResponse(BaseMessage response) {
		this.response = response;
	}

	/**
	 * Both methods are synchronized because Object.wait and notify require holding this object's
	 * monitor. A timeout of 0 waits without limit. The wait may end by timeout with getResponse
	 * still null, and a notify issued before the waiter enters wait is not remembered.
	 */
	public synchronized void waitForResponse(long timeout)
			throws InterruptedException {
		wait(timeout);
	}

	public synchronized void notifyWaitThread() throws InterruptedException {
		notify();
	}

	/**
	 * @param messageLength
	 *            the messageLength to set
	 */
	public final void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	/**
	 * @param messageCommand
	 *            the messageCommand to set
	 */
	public final void setMessageCommand(String messageCommand) {
		this.messageCommand = messageCommand;
	}

	/**
	 * @param messageSequence
	 *            the messageSequence to set
	 */
	public final void setMessageSequence(int messageSequence) {
		this.messageSequence = messageSequence;
	}

	/**
	 * @return the messageLength
	 */
	public final int getMessageLength() {
		return messageLength;
	}

	/**
	 * @return the messageCommand
	 */
	public final String getMessageCommand() {
		return messageCommand;
	}

	/**
	 * @return the messageSequence
	 */
	public final int getMessageSequence() {
		return messageSequence;
	}

	/**
	 * Returns the text for a known code; for example, 60 gives E_MONEY_NOT_ENOUGH_DESC. Any other
	 * value, such as 83 or a negative number, reaches the default and gives E_UNKNOW_DESC, so the
	 * result is never null.
	 */
	public static String getErrorDesc(int recode) {
		String errorDesc = null;

		switch (recode) {
		case E_SUCESS:
			errorDesc = E_SUCESS_DESC;
			break;
		case E_ACCOUNT_ALREADY_EXIST:
			errorDesc = E_ACCOUNT_ALREADY_EXIST_DESC;
			break;
		case E_ACCOUNT_NOT_EXIST:
			errorDesc = E_ACCOUNT_NOT_EXIST_DESC;
			break;
		case E_USER_UNLEAGLE:
			errorDesc = E_USER_UNLEAGLE_DESC;
			break;
		case E_EMAIL_ALREADY_EXIST:
			errorDesc = E_EMAIL_ALREADY_EXIST_DESC;
			break;
		case E_BIND_EXPIRED:
			errorDesc = E_BIND_EXPIRED_DESC;
			break;
		case E_FAULT:
			errorDesc = E_FAULT_DESC;
			break;
		case E_LOGIN_WRONG:
			errorDesc = E_LOGIN_WRONG_DESC;
			break;
		case E_NICK_UNLEAGLE:
			errorDesc = E_NICK_UNLEAGLE_DESC;
			break;
		case E_NOT_LOGIN:
			errorDesc = E_NOT_LOGIN_DESC;
			break;
		case E_PHONE_ALREADY_EXIST:
			errorDesc = E_PHONE_ALREADY_EXIST_DESC;
			break;
		case E_REG_EXPIRED:
			errorDesc = E_REG_EXPIRED_DESC;
			break;
		case E_SEND_VERIFY_ERR:
			errorDesc = E_SEND_VERIFY_ERR_DESC;
			break;
		case E_VERIFY_FAULT:
			errorDesc = E_VERIFY_FAULT_DESC;
			break;
		case E_VERIFY_NOT_EXIST:
			errorDesc = E_VERIFY_NOT_EXIST_DESC;
			break;
		case E_VERIFY_REPEAT:
			errorDesc = E_VERIFY_REPEAT_DESC;
			break;
		case E_WAIT_TIMEOUT:
			errorDesc = E_WAIT_TIMEOUT_DESC;
			break;
		case E_ACCOUNT_EXIST:
			errorDesc = E_ACCOUNT_EXIST_DESC;
			break;
		case E_MSG_SIGN_ALEADY:
			errorDesc = E_MSG_SIGN_ALEADY_DESC;
			break;
		case E_MSG_ID_NOT_EXIST:
			errorDesc = E_MSG_ID_NOT_EXIST_DESC;
			break;
		case E_MSG_STATUS_INVALID:
			errorDesc = E_MSG_STATUS_INVALID_DESC;
			break;
		case E_CONTENT_INVALID:
			errorDesc = E_CONTENT_INVALID_DESC;
			break;
		case E_CONTENT_NULL:
			errorDesc = E_CONTENT_NULL_DESC;
			break;
		case E_ADD_FRIEND_INVALID:
			errorDesc = E_ADD_FRIEND_INVALID_DESC;
			break;
			
		case E_ADD_FRIEND_REPEAT:
			errorDesc = E_ADD_FRIEND_REPEAT_DESC;
			break;
		case E_MONEY_NOT_ENOUGH:
			errorDesc = E_MONEY_NOT_ENOUGH_DESC;
			break;
			
			
		default:
			errorDesc = E_UNKNOW_DESC;
			break;
		}

		return errorDesc;
	}
}
