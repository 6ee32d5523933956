/*
 * Parses the comment page reply. readBody reads a length-prefixed news id, then position,
 * requested count and returned count as 4-byte ints. It then decodes comments with
 * ReadNewsWithChildComment until the body is consumed, and sets ret to show whether any comments
 * followed. writeBody returns null.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.news.CommentVO;
import com.cybelix.net.messages.base.ReadNewsWithChildComment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NGetNewsCommentResponse extends BaseMessage{
	public static final String ID="74,78";
	
	public static final int RET_NONE=1;
	public static final int RET_HAS=2;
	
	public static final int COMMENT_TYPE_TEXT=1;
	public static final int COMMENT_TYPE_AUDIO=2;
	private int pos;
	private String newsId;
	private int ret;
	private int requestNum;
	private int readNum;
	private List<CommentVO> commentList;	
	
	public NGetNewsCommentResponse() {
		super(ID);
		
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off=new OffSet(0);
		newsId=NetBits.getString(body, off, NetBits.getInt1(body, off));
		pos=NetBits.getInt(body, off);
		requestNum=NetBits.getInt(body,off);
		readNum=NetBits.getInt(body, off);	
		commentList=new ArrayList<CommentVO>();
		// Any bytes left after the header mean comments are present, and ret becomes RET_HAS. If
		// the header fills the body exactly, the list stays empty and ret is RET_NONE.
		if(body.length>off.getOff()){
			// readNum is not used as the count. The loop stops only when the reads carry the
			// offset to the body length.
			while(off.getOff()<body.length){			
				commentList.add(ReadNewsWithChildComment.readComments(body,off));
			}
			ret=RET_HAS;
		}else{
			ret=RET_NONE;
		}	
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
	public List<CommentVO> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<CommentVO> commentList) {
		this.commentList = commentList;
	}


	
	
}
