/*
 * Builds the login request body in one of two layouts, chosen by the command string passed to the
 * constructor. LOGIN_NAME sends the name as bytes after a one-byte length; any other command sends
 * ppNum as an int. Both layouts then add the password bytes, the device type byte, and the udid
 * and app version, each with a one-byte length. The version is read from resources through MyApp,
 * so the application instance must exist. password, udid and, for LOGIN_NAME, name must be set
 * before writeBody.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.pengim.R;
import com.cybelix.constant.Constant;
import com.ixreria.application.MyApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LoginRequest extends BaseMessage {

    public static final String LOGIN_PPNUM = "31,31";
    public static final String LOGIN_NAME = "11,11";

    public static final int LOGIN_TYPE_NAME = 1;
    public static final int LOGIN_TYPE_PPNUM = 2;

    public static final int DEVICE_IOS = 1;
    public static final int DEVICE_ANDROID = 2;

    private String name;
    private int ppNum;
    private String password;
    private String udid;
    /**
     * The class has no setter for this, so every request sends 2, the DEVICE_ANDROID code.
     */
    private int deviceType = 2;

    /**
     * writeBody compares the command only against LOGIN_NAME, so any other string, LOGIN_PPNUM
     * included, gets the ppNum layout.
     */
    public LoginRequest(String type) {
        super(type);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {

        OffSet off = new OffSet(0);
        byte[] tempData = null;
        String version = getVersion();
        byte[] data;
        if (getMessageCommand().equals(LOGIN_NAME)) {
            try {
                tempData = name.getBytes(Constant.STRING_MSG_FORMAT);
            } catch (UnsupportedEncodingException e1) {

            }
            // The 32 is room for the password, which goes out with no length byte, so the password
            // must give exactly 32 bytes. The other terms are the name's length byte, the device
            // byte, the two string length bytes and the strings. For example, a 5-byte name, a
            // 16-char udid and a 5-char version give 5+1+32+1+1+16+1+5 = 62.
            int len = tempData.length + 1 + 32 + 1 + 1 + udid.length() + 1
                    + version.length();
            data = new byte[len];
            NetBits.putInt1(data, off, tempData.length);
            NetBits.putBytes(data, off, tempData);
        } else {
            // This is the same sum, with ppNum's four bytes in place of the name and its length
            // byte. A 16-char udid and a 5-char version give 4+32+1+1+16+1+5 = 59.
            int len = 4 + 32 + 1 + 1 + udid.length() + 1 + version.length();
            data = new byte[len];
            NetBits.putInt(data, off, ppNum);
        }

        // getBytes() here uses the platform default charset, while name uses
        // Constant.STRING_MSG_FORMAT.
        NetBits.putBytes(data, off, password.getBytes());
        NetBits.putInt1(data, off, deviceType);
        NetBits.putInt1(data, off, udid.length());
        NetBits.putString(data, off, udid);
        NetBits.putInt1(data, off, version.length());
        NetBits.putString(data, off, version);

        return data;
    }

    public int getPpNum() {
        return ppNum;
    }

    public void setPpNum(int ppNum) {
        this.ppNum = ppNum;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * Reads the version text from the R.string.version resource through the MyApp singleton.
     */
    private String getVersion() {
        return MyApp.getInstance().getString(R.string.version);
    }

}
