/*
 * Decodes news posts from a byte buffer, starting at off and advancing it with every read, so
 * callers can parse several posts back to back. The two-argument overload reads header, text,
 * counters, praise flag and pictures. The longer one reads the same header, then share fields for
 * type 3, phone model, address, comments, praisers and three user fields. content, picList and
 * picCount are static and shared by both overloads.
 */
package com.cybelix.net.messages.base;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;
import com.cybelix.model.PictureVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.news.PraisePeopleVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ReadNews {
	/**
	 * These static holders are overwritten by every call to either overload, so after a call they
	 * reflect only the most recent post parsed.
	 */
	private static String content;
	private static List<PictureVO> picList;
	// 是否已点赞(0,1)
	private static final int PRAISED = 1;
	// 图片个数
	private static int picCount;

	// 读取说说类型1
	public static NewsVO readNews(byte[] bytes, OffSet off)
			throws UnsupportedEncodingException {
		NewsVO news = new NewsVO();
		// 原名
		news.setName(NetBits.getString(bytes, off, NetBits.getInt1(bytes, off)));
		// 说说id
		news.setNewsId(NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off)));
		// 发布时间
		news.setNewsTime(NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off)));
		// 动态类型
		news.setNewsType(NetBits.getInt1(bytes, off));
		// 文字说说内容
		int contentLen = NetBits.getInt(bytes, off);
		// A length of 0 or less reads no bytes and stores an empty string, leaving off at the
		// comment count.
		if (contentLen > 0) {
			content = NetBits.getString(bytes, off, contentLen);
			// The text is turned back into bytes with the platform default charset, then decoded
			// again with Constant.STRING_MSG_FORMAT.
			content = new String(content.getBytes(),
					Constant.STRING_MSG_FORMAT);
		} else {
			content = "";
		}
		news.setNewsContent(content);
		// 评论总数
		news.setAllCommentCount(NetBits.getInt(bytes, off));
		// 点赞总数
		news.setAllPraiseCount(NetBits.getInt(bytes, off));
		// 是否点赞
		int isPraise = NetBits.getInt1(bytes, off);
		if (isPraise == PRAISED) {
			news.setPraise(true);
		} else {
			news.setPraise(false);
		}
		picCount = NetBits.getInt1(bytes, off);
		picList = new ArrayList<PictureVO>();
		// The list is attached before it is filled, so a post with picCount 0 still gets an empty
		// list. Each picture then records the id of its post.
		news.setPicUriList(picList);
		// 读取图片
		if (picCount > 0) {
			for (int i = 0; i < picCount; i++) {
				String id = NetBits.getString(bytes, off,
						NetBits.getInt1(bytes, off));
				String uri = NetBits.getString(bytes, off,
						NetBits.getInt1(bytes, off));
				PictureVO pic = new PictureVO();
				pic.setPicId(id);
				pic.setPid(news.getNewsId());
				pic.setPicUrl(uri);
				picList.add(pic);
			}
		}
		return news;
	}

	// 读取说说类型2
	public static NewsVO readNews(byte[] bytes, OffSet off,
			boolean ContainChildComment) throws UnsupportedEncodingException {
		// ContainChildComment only picks which reader parses each comment. The rest of the layout
		// is the same either way.
		NewsVO news = new NewsVO();
		// 别名
		news.setName(NetBits.getString(bytes, off, NetBits.getInt1(bytes, off)));
		// 说说唯一标示
		news.setNewsId(NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off)));
		// 发布时间
		news.setNewsTime(NetBits.getString(bytes, off,
				NetBits.getInt1(bytes, off)));
		// 动态类型
		int type = NetBits.getInt1(bytes, off);
		news.setNewsType(type);
		// 读取文字说说内容
		int contentLen = NetBits.getInt(bytes, off);
		if (contentLen > 0) {
			// For type 3, the outer contentLen is only tested for being positive. The text, title
			// and url each then carry their own 4-byte length prefix.
			if (type == 3) {
				// 分享类型:依次读取内容、分享标题和分享链接
				content = NetBits.getString(bytes, off,
						NetBits.getInt(bytes, off));

				String title = NetBits.getString(bytes, off,
						NetBits.getInt(bytes, off));
				String url = NetBits.getString(bytes, off,
						NetBits.getInt(bytes, off));
				news.setShareTilte(title);
				news.setShareUrl(url);
			} else {
				// 直接读取内容字符串
				content = NetBits.getString(bytes, off, contentLen);
			}
			content = new String(content.getBytes(),
					Constant.STRING_MSG_FORMAT);
		} else {
			content = "";
		}
		news.setNewsContent(content);
		// 评论总数
		news.setAllCommentCount(NetBits.getInt(bytes, off));
		// 点赞总数
		news.setAllPraiseCount(NetBits.getInt(bytes, off));
		// 是否点赞
		int isPraise = NetBits.getInt1(bytes, off);
		if (isPraise == PRAISED) {
			news.setPraise(true);
		} else {
			news.setPraise(false);
		}
		picCount = NetBits.getInt1(bytes, off);
		picList = new ArrayList<PictureVO>();
		news.setPicUriList(picList);
		// 读取图片
		if (picCount > 0) {
			for (int i = 0; i < picCount; i++) {
				String id = NetBits.getString(bytes, off,
						NetBits.getInt1(bytes, off));
				String uri = NetBits.getString(bytes, off,
						NetBits.getInt1(bytes, off));
				PictureVO pic = new PictureVO();
				pic.setPicId(id);
				pic.setPid(news.getNewsId());
				pic.setPicUrl(uri);
				picList.add(pic);
			}
		}

		// Phone model and address are read as raw bytes with one-byte lengths and decoded with
		// Constant.STRING_MSG_FORMAT.
		news.setPhoneModel(new String(NetBits.getBytes(bytes, off, NetBits.getInt1(bytes, off)),Constant.STRING_MSG_FORMAT));
		news.setAddress(new String(NetBits.getBytes(bytes, off, NetBits.getInt1(bytes, off)),Constant.STRING_MSG_FORMAT));
		// 评论集合
		int getCommentCount = NetBits.getInt1(bytes, off);
		// This is the number of comments included here, read as one byte. It is separate from the
		// 4-byte total comment count read earlier.
		news.setGetCommentCount(getCommentCount);
		int i;
		// With a count of 0, setCommentList is never called for this post.
		if (getCommentCount > 0) {
			List<CommentVO> temp = new ArrayList<CommentVO>();
			if (ContainChildComment) {
				for (i = 0; i < getCommentCount; i++) {
					CommentVO vo = ReadNewsWithChildComment.readComments(bytes,
							off);
					temp.add(vo);
				}
			} else {
				for (i = 0; i < getCommentCount; i++) {
					CommentVO vo = ReadNewsWithoutChildComment.readComments(
							bytes, off);
					temp.add(vo);
				}
			}
			news.setCommentList(temp);
		}
		// 点赞者集合
		int getPraiseCount = NetBits.getInt1(bytes, off);
		// Each praiser is a username and a head image url, each with a one-byte length. With no
		// praisers, setPraisePeopleList is never called.
		if (getPraiseCount > 0) {
			List<PraisePeopleVO> tempCommunity = new ArrayList<PraisePeopleVO>();
			for (i = 0; i < getPraiseCount; i++) {
				PraisePeopleVO praisePeopleVO = new PraisePeopleVO();
				String username = NetBits.getString(bytes, off,
						NetBits.getInt1(bytes, off));
				String headUrl = NetBits.getString(bytes, off,
						NetBits.getInt1(bytes, off));
				praisePeopleVO.setUsername(username);
				praisePeopleVO.setHeadUrl(headUrl);
				tempCommunity.add(praisePeopleVO);
			}
			news.setPraisePeopleList(tempCommunity);
		}
		// Two one-byte fields and a 4-byte tag id close every record, and they are read even when
		// the lists above are empty.
		news.setU_type(NetBits.getInt1(bytes, off));
		news.setU_type_lev(NetBits.getInt1(bytes, off));
		news.setU_tag_id(NetBits.getInt(bytes, off));
		return news;
	}

}
