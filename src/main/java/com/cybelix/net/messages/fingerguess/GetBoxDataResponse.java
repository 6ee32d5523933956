/*
 * Parses a list of box entries, each a session id, a stake and a user name, from the reply to
 * "44,11" into BoxVO objects kept in list.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.fg.BoxVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetBoxDataResponse extends BaseMessage {
	
	/**
	 * 20-1.cmd:0x44, 0x0b请求盒子数据

		返回服务器cmd:0x44,0x0b

		这回盒子数据应该是 n条如下消息组成
		|--1  	int id长度
		|--n    String sessionId
		|--4 int 赌注 
		|--1 int 用户名长度
		|--n String 用户名
	 */
	public static final String ID = "44,11";



	public GetBoxDataResponse() {
		super(ID);
	}
	
	private List<BoxVO> list = new ArrayList<BoxVO>();
	

	@Override
	public void readBody(byte[] bytes) throws IOException {
		// Reads whole records until the offset reaches the body end; an empty body yields no
		// entries, and each call appends to the list already held rather than replacing it.
		OffSet off = new OffSet(0);
		while (bytes.length > off.getOff()) {
			BoxVO vo = new BoxVO();
			int len = NetBits.getInt1(bytes, off);
			vo.setGameId(NetBits.getString(bytes, off, len));
			vo.setStake(NetBits.getInt(bytes, off));
			len = NetBits.getInt1(bytes, off);
			vo.setUserName(NetBits.getString(bytes, off, len));
			list.add(vo);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<BoxVO> getList() {
		return list;
	}

	public void setList(List<BoxVO> list) {
		this.list = list;
	}
	
}
