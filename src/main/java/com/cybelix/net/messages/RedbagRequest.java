/*
 * Parses a body holding a sender name, a packet id, an opaque payload, a message id and a
 * timestamp, in that order, and logs each field. writeBody writes back only the name and the
 * payload, so rid, msgId and timestamp are not sent by this class. getTelepathyUsers reinterprets
 * the payload as a list of names and needs bytes to be set first.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;
import com.ixreria.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包消息
 * 
 */
public class RedbagRequest extends BaseMessage {

	public static final String ID_REDBAG = "16,6";
	
	private int rid;
	private String name;

	private byte[] bytes;

	private String msgId;
	private String timestamp;

	public RedbagRequest() {
		// The no-argument constructor leaves the command empty, while the String constructor takes
		// a command such as ID_REDBAG.
		super("");
	}

	public RedbagRequest(String ID) {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet offset = new OffSet(0);
		Log.e("msg", "==============我是红包 我是红包=======");
		// 发送者的名称
		byte[] _name = NetBits.getBytes(body, offset, NetBits.getInt1(body, offset));
		
		// The name is decoded from raw bytes with the message charset rather than read with
		// getString, and its length prefix is a single byte.
		name = new String(_name, Constant.STRING_MSG_FORMAT);
		Log.e("msg", "name:" + name);
		// 红包id
		rid = NetBits.getInt(body, offset);
		Log.e("msg", "rid:" + rid);
		// 存储的其他数据
		bytes = NetBits.getBytes(body, offset,NetBits.getInt(body, offset));
		Log.e("msg", "bytes:" + bytes);
		
		// 消息id
		msgId = NetBits.getString(body, offset, NetBits.getInt1(body, offset));
		Log.e("msg", "msgId:" + msgId);
		// 消息time
		timestamp = NetBits.getString(body, offset, NetBits.getInt1(body, offset));
		Log.e("msg", "timestamp:" + timestamp);
	}

	@Override
	public byte[] writeBody() {
		// The name's length is measured in encoded bytes, not characters, so the one-byte prefix
		// and the buffer size match what putBytes writes.
		byte[] _name = name.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));

		// For example, a 6-byte encoded name and a 10-byte payload give 1+6+4+10 = 21 bytes.
		byte[] data = new byte[1 + _name.length + 4 + bytes.length];
		OffSet offset = new OffSet(0);
		// 发送者名称长度与名称
		NetBits.putInt1(data, offset, _name.length);
		NetBits.putBytes(data, offset, _name);
		
		// 红包数据长度
		NetBits.putInt(data, offset, bytes.length);
		// 红包数据
		NetBits.putBytes(data, offset, bytes);

		return data;
	}
	
	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Walks the payload as consecutive entries of one length byte followed by a string, so the
	 * bytes {2,'a','b',1,'c'} yield ["ab","c"]. The loop stops once the offset reaches the
	 * payload's end, and an empty payload yields an empty list.
	 */
	public List<String> getTelepathyUsers() {
		OffSet offset = new OffSet(0);
		List<String> users = new ArrayList<String>();
		while (bytes.length > offset.getOff()) {
			users.add(NetBits.getString(bytes, offset, NetBits.getInt1(bytes, offset)));
		}
		return users;
	}
}
