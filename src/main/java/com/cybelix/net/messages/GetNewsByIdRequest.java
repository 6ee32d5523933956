/*
 * Builds the body of a request for one news item: the owner's name, then the news id, each as a
 * one-byte length followed by the string.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetNewsByIdRequest extends BaseMessage {

    public final static String ID = "74,9";

    private String name;
    private String newsId;

    public GetNewsByIdRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {

        // The size counts one length byte per string plus each string's char count, so putString
        // must write one byte per char. For example, name "amy" and id "42" give 3+1+1+2 = 7
        // bytes. name and newsId must both be set first, or length() throws NullPointerException.
        int len = name.length() + 1 + 1 + newsId.length();
        byte[] body = new byte[len];
        OffSet off = new OffSet(0);
        NetBits.putInt1(body, off, name.length());
        NetBits.putString(body, off, name);
        NetBits.putInt1(body, off, newsId.length());
        NetBits.putString(body, off, newsId);

        return body;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

}
