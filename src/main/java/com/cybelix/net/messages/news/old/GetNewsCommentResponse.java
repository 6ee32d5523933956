/*
 * Parses one page of comments: a length-prefixed newsId, three header ints (pos, requestNum,
 * readNum), then comment records until the body ends. Each record becomes an inner Comment
 * appended to commentList, and ret tells whether any bytes followed the header. Comment is a plain
 * holder filled through its setters; as a non-static inner class each instance is tied to the
 * response that built it.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GetNewsCommentResponse extends BaseMessage
{

	public static final String ID = "74,50";
	
	public static final int COMMENT_TYPE_TEXT = 1;
	public static final int COMMENT_TYPE_AUDIO = 2;

	public static final int RET_NONE = 1;
	public static final int RET_HAS = 2;
	
	private String newsId;
	private int pos;
	private int requestNum;
	private int readNum;
	private int ret;
	private List<Comment> commentList;
	
	public GetNewsCommentResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// All fields share this one cursor, so they must be read in wire order.
		OffSet off = new OffSet(0);
		newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		pos = NetBits.getInt(body, off);
		requestNum = NetBits.getInt(body, off);
		readNum = NetBits.getInt(body, off);
		commentList = new ArrayList<Comment>();
		// Any bytes after the header are taken as comments and set ret to RET_HAS; a body that
		// ends right at the header gives RET_NONE and an empty, non-null commentList.
		if(body.length>off.getOff()){
			while(body.length>off.getOff()){
				// Seven strings follow in fixed order, each after a one-byte length: the source
				// user's name, nickname and head URL, the same three for the destination user,
				// then the time.
				String srcName = NetBits.getString(body, off, NetBits.getInt1(body, off));
				String srcNickName = NetBits.getString(body, off, NetBits.getInt1(body, off));
				String srcHeadUrl = NetBits.getString(body, off, NetBits.getInt1(body, off));
				String destName = NetBits.getString(body, off, NetBits.getInt1(body, off));
				String destNickName = NetBits.getString(body, off, NetBits.getInt1(body, off));
				String destHeadUrl = NetBits.getString(body, off, NetBits.getInt1(body, off));
				String time = NetBits.getString(body, off, NetBits.getInt1(body, off));
				// type is a one-byte field that callers match against COMMENT_TYPE_TEXT or
				// COMMENT_TYPE_AUDIO.
				int type = NetBits.getInt1(body, off);
				// Unlike the other strings, the comment text has a four-byte int length, allowing
				// longer text than the one-byte prefixes.
				String commentBytes = NetBits.getString(body, off, NetBits.getInt(body, off));
				// The text is turned back into bytes with the platform default charset and then
				// decoded with the charset named by Constant.STRING_MSG_FORMAT.
				String content = new String(commentBytes.getBytes(), Charset.forName(Constant.STRING_MSG_FORMAT));
				Comment comment = new Comment();
				comment.setSrcName(srcName);
				comment.setSrcNickName(srcNickName);
				comment.setSrcHeadUrl(srcHeadUrl);
				comment.setDestName(destName);
				comment.setDestHeadUrl(destHeadUrl);
				comment.setDestNickName(destNickName);
				comment.setTime(time);
				comment.setType(type);
				comment.setContent(content);
				commentList.add(comment);
			}
			ret = RET_HAS;
		}else{
			ret = RET_NONE;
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

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	/**
	 * 评论类
	 */
	public class Comment{
		/**
		 * readBody does not set this, so parsed comments return null from getCommentId unless a
		 * caller sets it.
		 */
		private String commentId;
		private String srcName;//	string	评论者
		private String srcNickName; 
		private String srcHeadUrl; 
		private String destName;//	string	被评論者
		private String destNickName; 
		private String destHeadUrl; 
		private String time;
		/**
		 * One-byte type code from the wire; see COMMENT_TYPE_TEXT and COMMENT_TYPE_AUDIO.
		 */
		private int type;
		/**
		 * Holds the text after the charset re-decoding done in readBody.
		 */
		private String content;
		
		
		public String getSrcHeadUrl() {
			return srcHeadUrl;
		}
		public void setSrcHeadUrl(String srcHeadUrl) {
			this.srcHeadUrl = srcHeadUrl;
		}
		public String getDestHeadUrl() {
			return destHeadUrl;
		}
		public void setDestHeadUrl(String destHeadUrl) {
			this.destHeadUrl = destHeadUrl;
		}
		public String getSrcName() {
			return srcName;
		}
		public void setSrcName(String srcName) {
			this.srcName = srcName;
		}
		public String getDestName() {
			return destName;
		}
		public String getSrcNickName() {
			return srcNickName;
		}
		public void setSrcNickName(String srcNickName) {
			this.srcNickName = srcNickName;
		}
		public String getDestNickName() {
			return destNickName;
		}
		public void setDestNickName(String destNickName) {
			this.destNickName = destNickName;
		}
		public void setDestName(String destName) {
			this.destName = destName;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getCommentId() {
			return commentId;
		}
		public void setCommentId(String commentId) {
			this.commentId = commentId;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
		
		
		
		
	}
	
	
}
