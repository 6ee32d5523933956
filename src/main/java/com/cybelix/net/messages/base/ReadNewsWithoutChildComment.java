/*
 * Reads one comment with no nested replies from bytes at off and returns it as a CommentVO.
 * ReadNewsWithChildComment uses it for each reply, and ReadNews uses it for flat comment lists.
 */
package com.cybelix.net.messages.base;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;
import com.cybelix.model.news.CommentVO;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ReadNewsWithoutChildComment {
	public static CommentVO readComments(byte[] bytes, OffSet off)
			throws UnsupportedEncodingException {
		CommentVO comment =new CommentVO();
		// 评论人姓名
		String srcName = NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off));
		// Only the commenter's nickname is decoded from raw bytes with Constant.STRING_MSG_FORMAT.
		// The other strings come straight from getString with one-byte lengths.
		String srcNickName = new String(NetBits.getBytes(bytes, off,
				NetBits.getInt1(bytes, off)),Constant.STRING_MSG_FORMAT);
		// 评论人头像
		String srcHeadUrl = NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off));
		// 被评论人信息
		// 被评论人姓名
		String destName = NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off));
		// 被评论人昵称
		String destNickName = NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off));
		// 被评论人头像
		String destHeadUrl = NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off));
		// 评论时间
		String time = NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off));
		// 评论类型
		int type = NetBits.getInt1(bytes, off);
		// 评论内容
		String comment_content = NetBits.getString(bytes, off,
				NetBits.getInt(bytes, off));
		// The text is read with a 4-byte length, then encoded with the platform default charset
		// and decoded again with Constant.STRING_MSG_FORMAT.
		String content = new String(comment_content.getBytes(),Charset.forName(Constant.STRING_MSG_FORMAT));
		// 评论id
		String commentId = NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off));
		// 存入private字段
		comment.setCommentId(commentId);
		// The record ends at the comment id with no child count byte, so off is left at the start
		// of the next record.
		comment.setSrcName(srcName);
		comment.setSrcNickName(srcNickName);
		comment.setSrcHeadUrl(srcHeadUrl);
		comment.setDestName(destName);
		comment.setDestNickName(destNickName);
		comment.setDestHeadUrl(destHeadUrl);
		comment.setCommentTime(time);
		comment.setCommentType(type);
		comment.setCommentContent(content); 
		return comment;
	}

}
