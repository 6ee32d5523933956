/*
 * Decodes a server push telling the client that a news item was liked. The body is four strings,
 * each preceded by a one-byte length: news ID, liker, time and message ID, read in that order
 * through one advancing OffSet. The message is receive-only, so writeBody returns null.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74, 81   通知被点赞
 */

public class NotifyPraiseRequest extends BaseMessage {

    public static final String ID = "74,81";

    private String newsId;   //动态id
    private String srcName;  //点赞者id
    private String time;  //点赞时间
    private String msgId;

    public NotifyPraiseRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        // Each getInt1 call runs before its getString, which consumes the length byte ahead of the
        // text.
        newsId = NetBits.getString(data, off, NetBits.getInt1(data, off));
        srcName = NetBits.getString(data, off, NetBits.getInt1(data, off));
        time = NetBits.getString(data, off, NetBits.getInt1(data, off));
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
