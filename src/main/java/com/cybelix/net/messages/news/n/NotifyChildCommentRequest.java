/*
 * Decodes a server push that tells the client about a reply to a comment on a news item. readBody
 * reads, in wire order, the news ID, parent comment ID, source and target names, time, a type
 * byte, the child comment ID, the content and a message ID, all through one shared OffSet. Each
 * string has a one-byte length prefix except the content, which has a four-byte length and is
 * decoded with the charset named by Constant.STRING_MSG_FORMAT. Nothing is sent back, and
 * writeBody returns null.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * ID: 74,74
 * 通知子评论内容
 */

public class NotifyChildCommentRequest extends BaseMessage {

    public static final String ID = "74,74";

    private String newsId;   //动态id
    private String srcName; //评论者id
    private String destName; //目标用户id
    private String time;  //评论时间
    private int type; //数据类型( 1:文本内容， 2：音频)
    private String pcommentID; //父评论ID
    private String cCommentID; //子评论ID


    private String content;  //评论内容
    private String msgId;

    public NotifyChildCommentRequest() {
        super(ID);
    }


    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        newsId = NetBits.getString(data, off, NetBits.getInt1(data, off));
        // The parent comment ID comes second on the wire, ahead of the names, even though the
        // fields are declared in a different order.
        pcommentID = NetBits.getString(data, off, NetBits.getInt1(data, off));
        srcName = NetBits.getString(data, off, NetBits.getInt1(data, off));
        destName = NetBits.getString(data, off, NetBits.getInt1(data, off));
        time = NetBits.getString(data, off, NetBits.getInt1(data, off));
        type = NetBits.getInt1(data, off);
        cCommentID = NetBits.getString(data, off, NetBits.getInt1(data, off));
        // The content length is a four-byte int, unlike the one-byte prefixes of the other
        // strings; the raw bytes are read first and decoded separately.
        int length = NetBits.getInt(data, off);
        byte[] contentBytes = NetBits.getBytes(data, off, length);
        // An unknown charset name in Constant.STRING_MSG_FORMAT makes Charset.forName throw here.
        content = new String(contentBytes, Charset.forName(Constant.STRING_MSG_FORMAT));
        // The message ID comes last, after the content, so a wrong content length shifts this
        // read.
        msgId = NetBits.getString(data, off, NetBits.getInt1(data, off));
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public static final int COMMENT_TYPE_TEXT = 1;
    public static final int COMMENT_TYPE_AUDIO = 2;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPcommentID() {
        return pcommentID;
    }

    public void setPcommentID(String pcommentID) {
        this.pcommentID = pcommentID;
    }

    public String getcCommentID() {
        return cCommentID;
    }

    public void setcCommentID(String cCommentID) {
        this.cCommentID = cCommentID;
    }
}
