/*
 * Packs two photo byte arrays and an int sId under ID "13,63", using the layout of the "13,11"
 * head-photo request followed by a trailing 4-byte sId. Both arrays must be set before writeBody
 * runs.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SetStoreHeadPhotoRequest extends BaseMessage 
{
    public static final String ID = "13,63";
    private byte[] photo;
    private byte[] bigPhoto;
    private int sId;
    
    public SetStoreHeadPhotoRequest() 
    {
        super(ID);
    }

    public void readBody(byte[] body) throws IOException {}

    public byte[] writeBody() 
    {
        // Two length fields, both payloads and sId take 4 + photo + 4 + bigPhoto + 4 bytes, e.g.
        // 100- and 400-byte images give 512.
        byte[] body = new byte[4 + photo.length + 4 + bigPhoto.length + 4];
        OffSet off = new OffSet(0);
        
        NetBits.putInt(body, off, photo.length);
        NetBits.putBytes(body, off, photo);
        NetBits.putInt(body, off, bigPhoto.length);
        NetBits.putBytes(body, off, bigPhoto);
        NetBits.putInt(body, off, sId);
        return body;
    }

    public byte[] getPhoto() 
    {
        return photo;
    }

    public void setPhoto(byte[] photo) 
    {
        this.photo = photo;
    }
    public byte[] getBigPhoto() 
    {
        return bigPhoto;
    }
    public void setBigPhoto(byte[] bigPhoto) 
    {
        this.bigPhoto = bigPhoto;
    }

    public int getsId() 
    {
        return sId;
    }

    public void setsId(int sId) 
    {
        this.sId = sId;
    }
}
