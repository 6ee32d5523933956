/*
 * Parses the server's album page. It first reads the echoed name, pos and pageNum, then count and
 * that many photo entries, each turned into an AlbumVO. Every field is read in wire order through
 * one advancing offset, so any layout change must be mirrored here in the same order. writeBody
 * returns null.
 */
package com.cybelix.net.messages.album;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.album.AlbumVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取相册
 * 23 0x17 相册相关协议
 * 2 0x02 用户请求相册消息
 */
public class GetAlbumResponse extends BaseMessage {
	public static final String ID = "23,2";
	// 请求用户名
	private String name;
	// 起始位置
	private int pos;
	// 请求数
	private int pageNum;
	// 加载数
	private int count;
	// 相册集合
	private List<AlbumVO> list;

	public GetAlbumResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {

		OffSet off = new OffSet(0);
		// 用户名
		name = NetBits.getString(bytes, off, NetBits.getInt1(bytes, off));
		// 起始编号
		pos = NetBits.getInt(bytes, off);
		// 个数
		pageNum = NetBits.getInt(bytes, off);
		// 加载得到的个数
		count = NetBits.getInt(bytes, off);
		// A new list is made on every parse, so a count of 0 leaves an empty list rather than
		// null.
		list = new ArrayList<AlbumVO>();
		// 相册集合
		for (int i = 0; i < count; i++) {
			// 读取id
			String id = NetBits.getString(bytes, off,
					NetBits.getInt1(bytes, off));
			// 读取地址
			String url = NetBits.getString(bytes, off,
					NetBits.getInt1(bytes, off));

			String time = NetBits.getString(bytes, off,
					NetBits.getInt1(bytes, off));
			AlbumVO vo = new AlbumVO();
			vo.setId(id);
			vo.setUrl(url);
			// The time arrives as a decimal string. Non-numeric text makes Long.parseLong throw
			// NumberFormatException, which is not an IOException.
			vo.setTime(Long.parseLong(time));
			list.add(vo);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<AlbumVO> getList() {
		return list;
	}

	public void setList(List<AlbumVO> list) {
		this.list = list;
	}
}
