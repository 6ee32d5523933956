/*
 * Encodes a request to publish a news item: its type, the phone model, the location, the content
 * bytes and a picture count. writeBody sizes the buffer exactly from the UTF-8 encodings, then
 * writes each field in that order through one advancing OffSet. phoneModel, address and data must
 * be set before writeBody, since each is dereferenced there. Incoming bodies are ignored.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 74,71   发表动态
 */

public class NUPublishNewsRequest extends BaseMessage {

    public static final String ID = "74,71";

    private String address;  //地理位置
    private int type;   //动态类型
    private byte[] data;    //动态内容
    private String phoneModel; //手机型号
    private int picSize;  //图片数量

    public NUPublishNewsRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
    }

    @Override
    public byte[] writeBody() {
        // Each string is encoded once, so the same byte array supplies both the length prefix and
        // the payload.
        byte[] phoneModelBytes = phoneModel.getBytes(Charset.forName("UTF-8"));
        byte[] addressBytes = address.getBytes(Charset.forName("UTF-8"));
        // One byte each for type, both string lengths and picSize, and four for the content
        // length; a 5-byte model, 8-byte address and 20-byte content give 1+1+5+1+8+4+20+1 = 41
        // bytes.
        int length = 1 + 1 + phoneModelBytes.length + 1 + addressBytes.length + 4 + data.length+1;
        byte[] bytes = new byte[length];
        OffSet off = new OffSet(0);
        NetBits.putInt1(bytes, off, type);
        NetBits.putInt1(bytes, off, phoneModelBytes.length);
        NetBits.putBytes(bytes, off, phoneModelBytes);
        NetBits.putInt1(bytes, off, addressBytes.length);
        NetBits.putBytes(bytes, off, addressBytes);
        // The content length is a four-byte int rather than the one-byte prefix used for the two
        // strings.
        NetBits.putInt(bytes, off, data.length);
        NetBits.putBytes(bytes, off, data);
        NetBits.putInt1(bytes, off, picSize);
        return bytes;
    }

    public static final int NEWS_TYPE_TEXT = 1;
    public static final int NEWS_TYPE_AUDIO = 2;
    public static final int NEWS_TYPE_SHARE = 3;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getPicSize() {
        return picSize;
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
