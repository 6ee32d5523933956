/*
 * Parses the reply to a news-by-id request into one news record. The record always holds the owner
 * name and news id. When the item exists, it also holds the time, type, text content, comment
 * count and picture list. Only readBody fills the fields; callers read them through the getters
 * afterwards, and getRet tells which of the two layouts arrived.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GetNewsByIdResponse extends BaseMessage {

    public final static String ID = "74,9";

    public static final int RET_NONE = 1;
    public static final int RET_HAS = 2;

    /**
     * readBody stores the raw type byte in type; these constants name its two known values.
     */
    public static final int NEWS_TYPE_TEXT = 1;
    public static final int NEWS_TYPE_AUDIO = 2;

    /**
     * One picture entry, an id and uri read from the body as a pair. Being an inner, non-static
     * class, a NewsPic is created through a GetNewsByIdResponse instance, as readBody does.
     */
    public class NewsPic {
        private String id;
        private String uri;
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getUri() {
            return uri;
        }
        public void setUri(String uri) {
            this.uri = uri;
        }
    }

    private String name;
    private String newsId;
    private String time;
    private int type;
    private String content;
    private int commentCount;
    /**
     * This is the count byte as sent. The loop below uses it only to decide whether to read
     * pictures, then reads pairs until the body ends, so picList's size follows the bytes.
     */
    private int picCount;
    private List<NewsPic> picList;

    /**
     * readBody sets this to RET_HAS or RET_NONE; it is zero until a body has been read.
     */
    private int ret;

    public GetNewsByIdResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        // Name and news id always come first, each as a one-byte length and then that many bytes.
        OffSet off = new OffSet(0);
        int len = NetBits.getInt1(data, off);
        name = NetBits.getString(data, off, len);

        len = NetBits.getInt1(data, off);
        newsId = NetBits.getString(data, off, len);

        // Leftover bytes after the two ids mean a full record follows. For example, a 6-byte body
        // of length 2, "ab", length 2, "42" leaves the offset at 6, equal to data.length, so ret
        // becomes RET_NONE.
        if(data.length > off.getOff()) {
            len = NetBits.getInt1(data, off);
            time = NetBits.getString(data, off, len);

            type = NetBits.getInt1(data, off);

            // Content uses an int length, not one byte. It is checked against the unread bytes, so
            // an oversized length fails with IOException before any bytes are copied.
            len = NetBits.getInt(data, off);
            if(len > data.length - off.getOff()) {
                throw new IOException("content length exceeds message body");
            }
            if(len>0){
                byte[] tempData = NetBits.getBytes(data, off, len);
                // Content is decoded with the charset named by Constant.STRING_MSG_FORMAT, while
                // the other strings here go through NetBits.getString.
                content = new String(tempData, Charset.forName(Constant.STRING_MSG_FORMAT));
            } else {
                // Any length of zero or below gives an empty string rather than null.
                content = "";
            }

            commentCount = NetBits.getInt(data, off);

            picCount = NetBits.getInt1(data, off);
            // The list is created even when picCount is zero, so a RET_HAS result never has a null
            // picList.
            picList = new ArrayList<NewsPic>();

            if(picCount>0) {
                while (data.length > off.getOff()) {

                    // The length byte is read while the arguments are evaluated, so the offset is
                    // already past it when getString reads the string.
                    String id = NetBits.getString(data, off, NetBits.getInt1(data, off));
                    String uri = NetBits.getString(data, off, NetBits.getInt1(data, off));

                    NewsPic np = new NewsPic();
                    np.setId(id);
                    np.setUri(uri);

                    picList.add(np);
                }
            }
            // A full record means the news exists, with or without pictures.
            ret = RET_HAS;
        } else {
            // With RET_NONE, time, type, content, commentCount, picCount and picList keep their
            // earlier values, which are null or zero on a fresh object.
            ret = RET_NONE;
        }

    }

    @Override
    public byte[] writeBody() {
        return null;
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

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public List<NewsPic> getPicList() {
        return picList;
    }

    public void setPicList(List<NewsPic> picList) {
        this.picList = picList;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

}
