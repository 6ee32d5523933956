/*
 * Parses the reply listing who praised a news item. readBody reads a length-prefixed news id and
 * three 4-byte ints for position, requested count and returned count. It then decodes user records
 * through ReadUserinfo and turns each into a UserVO until the body is used up. writeBody returns
 * null.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.base.ReadUserinfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetNewsPraiseResponse extends BaseMessage{
	public static final String ID="74,49";
	
	public static final int RET_NONE=1;
	public static final int RET_HAS=2;
	
	public static final int COMMENT_TYPE_TEXT=1;
	public static final int COMMENT_TYPE_AUDIO=2;
	private int pos;
	private String newsId;
	private int ret;
	private int requestNum;
	private int readNum;
	private List<UserVO> praiseList;

	public GetNewsPraiseResponse() {
		super(ID);
		
	}	
	
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off=new OffSet(0);
		newsId=NetBits.getString(body, off, NetBits.getInt1(body, off));
		pos=NetBits.getInt(body, off);
		requestNum=NetBits.getInt(body, off);
		readNum=NetBits.getInt(body, off);
		praiseList=new ArrayList<UserVO>();
		// The loop is bounded by the body length, not by readNum, so the list size comes from the
		// bytes actually present. The loop ends only when the reads bring the offset to the end of
		// body.
		while(body.length>off.getOff()){
			ReadUserinfo readUserinfo=ReadUserinfo.readUserinfo(body, off);
			UserVO userVO=readUserinfo.toUser(readUserinfo, false);
			praiseList.add(userVO);
		}	
		// ret is set to RET_HAS after any parse that gets this far, even when no user records
		// followed the header.
		ret=RET_HAS;
	}

	@Override
	public byte[] writeBody() {
		
		return null;
	}



	public int getRequestNum() {
		return requestNum;
	}

	public void setRequestNum(int requestNum) {
		this.requestNum = requestNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}	

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public List<UserVO> getPraiseList() {
		return praiseList;
	}
	public void setPraiseList(List<UserVO> praiseList) {
		this.praiseList = praiseList;
	}
}
