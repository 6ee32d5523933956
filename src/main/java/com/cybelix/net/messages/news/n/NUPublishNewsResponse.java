/*
 * Decodes the server's answer to the publish-news request with the same ID. The first byte is a
 * result code, and the body goes on to carry the new news ID, two type bytes and a tag ID only
 * when that code is not RET_TOO_MUCH. On RET_TOO_MUCH those fields keep their previous values,
 * which are null or zero on a fresh object.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,71   发表动态
 */

public class NUPublishNewsResponse extends BaseMessage {

    public static final String ID = "74,71";

    private int ret;
    private String newsId;
    private int u_type;
    private int u_type_lev;
    private int tagId;

    public NUPublishNewsResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        ret = NetBits.getInt1(data, off);
        // Any ret other than RET_TOO_MUCH, not only RET_SUC, is read as carrying the remaining
        // fields.
        if (ret != RET_TOO_MUCH) {
            int newsIdLen = NetBits.getInt1(data, off);
            newsId = NetBits.getString(data, off, newsIdLen);
            u_type = NetBits.getInt1(data, off);
            u_type_lev = NetBits.getInt1(data, off);
            // tagId is a four-byte int read after the two single-byte values.
            tagId = NetBits.getInt(data, off);
        }
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public static final int RET_SUC = 1; //1：成功
    public static final int RET_TOO_MUCH = 2;    //2：超过每天发表上限

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }

    public int getU_type_lev() {
        return u_type_lev;
    }

    public void setU_type_lev(int u_type_lev) {
        this.u_type_lev = u_type_lev;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
