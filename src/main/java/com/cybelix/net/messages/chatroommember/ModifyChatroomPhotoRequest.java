/*
 * Encodes a new chat square photo under ID "90,16": roomId, the photo's byte count, then the raw
 * bytes passed to setPhotos. setPhotos must be called before writeBody, because the size is read
 * from the array.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 修改聊天广场头像请求
 */
public class ModifyChatroomPhotoRequest extends BaseMessage {
    public static final String ID = "90,16";
    private int roomId;
    private byte[] photos;

    public ModifyChatroomPhotoRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // 8 bytes for the two ints; e.g. a 1000-byte photo gives a 1008-byte body, and an empty
        // array gives 8 bytes with a length of 0.
        int len = 8 + photos.length;
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);

        NetBits.putInt(data, off, roomId);
        NetBits.putInt(data, off, photos.length);
        NetBits.putBytes(data, off, photos);

        return data;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setPhotos(byte[] photos) {
        this.photos = photos;
    }
}
