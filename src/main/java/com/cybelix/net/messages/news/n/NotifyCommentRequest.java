/*
 * Holds one server push saying a comment was made on the user's news. readBody decodes the eight
 * fields in wire order into private fields, and the getters hand them on unchanged. Each readBody
 * call starts at offset 0 and overwrites every field. Nothing is sent under this class, so
 * writeBody returns null.
 */
package com.cybelix.net.messages.news.n;

import com.cybelix.constant.Constant;
import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 服务器推送：我的动态收到评论（74,14）。只解码，客户端用 NotifyMessageResponse 以 msgId 回执
 */
public class NotifyCommentRequest extends BaseMessage {
    public static final String ID = "74,14";

    private String newsId;   //动态id
    private String commentId; //评论ID
    private String srcName; //评论者id
    private String destName; //目标用户id
    private String time;  //评论时间
    /**
     * type is stored as given. content is decoded as text whatever the type, so for type 2 it
     * holds the audio address as a string.
     */
    private int type; //数据类型( 1:文本内容， 2：音频地址)
    private String content;  //评论内容
    private String msgId;

    public NotifyCommentRequest() {
        super(ID);
    }

    /**
     * Wire order as NotifyChildCommentRequest without the parent comment: newsId, commentId,
     * srcName, destName, time (one-byte lengths), type int8, content (int32 length, message
     * charset), msgId.
     */
    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        newsId = NetBits.getString(data, off, NetBits.getInt1(data, off));
        commentId = NetBits.getString(data, off, NetBits.getInt1(data, off));
        srcName = NetBits.getString(data, off, NetBits.getInt1(data, off));
        destName = NetBits.getString(data, off, NetBits.getInt1(data, off));
        time = NetBits.getString(data, off, NetBits.getInt1(data, off));
        type = NetBits.getInt1(data, off);
        // content alone has an int32 length and is decoded in the message charset; the other
        // strings come from NetBits.getString with a one-byte length.
        byte[] contentBytes = NetBits.getBytes(data, off, NetBits.getInt(data, off));
        content = new String(contentBytes, Charset.forName(Constant.STRING_MSG_FORMAT));
        // msgId comes after the content, so the content must be read fully first; msgId is the
        // value the receipt carries back.
        msgId = NetBits.getString(data, off, NetBits.getInt1(data, off));
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getSrcName() {
        return srcName;
    }

    public String getDestName() {
        return destName;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }
}
