/*
 * Packs two photo byte arrays into one request body under ID "13,11". The caller must set both
 * photo and bigPhoto before writeBody, which writes each as a 4-byte length followed by its bytes
 * through a shared offset.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SetHeadPhotoRequest extends BaseMessage {
    public static final String ID = "13,11";
    private byte[] photo;
    private byte[] bigPhoto;
    
    public SetHeadPhotoRequest() {
        super(ID);
    }
    public void readBody(byte[] body) throws IOException 
    {
        
    }

    public byte[] writeBody() 
    {
        // Two 4-byte length fields plus both payloads, e.g. 100- and 400-byte images give
        // 4+100+4+400 = 508 bytes.
        byte[] body = new byte[4 + photo.length + 4 + bigPhoto.length];
        OffSet off = new OffSet(0);
        
        NetBits.putInt(body, off, photo.length);
        NetBits.putBytes(body, off, photo);
        NetBits.putInt(body, off, bigPhoto.length);
        NetBits.putBytes(body, off, bigPhoto);
        return body;
    }
    public byte[] getPhoto() {
        return photo;
    }
    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
    public byte[] getBigPhoto() {
        return bigPhoto;
    }
    public void setBigPhoto(byte[] bigPhoto) {
        this.bigPhoto = bigPhoto;
    }

}
