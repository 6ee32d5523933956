/*
 * Decodes the server's reply that lists another user's circle news: a name, three paging counters,
 * then news entries until the body runs out. readBody walks one shared OffSet through the bytes,
 * so each read starts where the last one ended and the field order must match the wire layout
 * exactly. The entry loop ends only because ReadNews.readNews moves that same offset forward. The
 * message is receive-only, and writeBody produces no body.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.PictureVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.base.ReadNews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 74,79 获取他人圈子动态
 */

public class NGetOthersCircleNewsResponse extends BaseMessage {

    public static final String ID = "74,79";

    private String name; //名称

    private int pos; //从第几条开始
    private int requestNum; //请求数量
    private int readNum;  //已读数量
    private List<NewsVO> newsList;

    private String content;
    private int picCount;
    private List<PictureVO> picList;

    public NGetOthersCircleNewsResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        // A fresh list is made on every call, so decoding the same object twice does not append to
        // old entries.
        newsList = new ArrayList<NewsVO>();
        OffSet off = new OffSet(0);
        // The name has a one-byte length prefix; getInt1 runs first as the argument, so the length
        // byte is consumed before the string is read.
        name = NetBits.getString(data, off, NetBits.getInt1(data, off));
        pos = NetBits.getInt(data,off);
        requestNum = NetBits.getInt(data, off);
        readNum = NetBits.getInt(data, off);
        // No entry count is sent, so every byte after the three counters is read as news, and a
        // body that ends at the counters leaves the list empty.
        while (data.length > off.getOff()) {
            newsList.add(ReadNews.readNews(data, off,false));
        }
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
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

    public List<NewsVO> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsVO> newsList) {
        this.newsList = newsList;
    }

    /**
     * Overrides the base getName to return the name decoded from the body.
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final int NEWS_TYPE_TEXT = 1;
    public static final int NEWS_TYPE_AUDIO = 2;

    public static final int RET_NONE = 1;
    public static final int RET_HAS = 2;
}
