/*
 * Decodes the login reply for both login commands: a one-byte result code, then fields that depend
 * on it. RET_NEED_UPDATE carries a description and a download URL, and both lengths are checked by
 * readLength. A success code on any command but PPNAME_ID carries the account name. Every other
 * case ends after the code.
 */
package com.cybelix.net.messages;

import android.util.Log;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class LoginResponse extends BaseMessage {

    public final static String PPNUM_ID = "31,31";
    public final static String PPNAME_ID = "11,11";

    /**
     * 成功
     */
    public final static int RET_SUC = 1;
    public final static int RET_NONE = 2;
    /**
     * 密码错误
     */
    public final static int RET_WRONG_PWD = 3;
    /**
     * 账号被禁用
     */
    public final static int RET_ACCOUNT_FORBIDEN = 4;
    /**
     * 设备被禁用
     */
    public final static int RET_DEVICE_FORBIDEN = 5;
    /**
     * 成功，新设备登录
     */
    public final static int RET_SUC_DEVICE = 6;
    /**
     * 在线证书过期，请重新登录
     */
    public final static int RET_EXPIRED = 7;
    /**
     * 强制升级客户端
     */
    public final static int RET_NEED_UPDATE = 8;

    public LoginResponse(String messageCommandId) {
        super(messageCommandId);

    }

    public LoginResponse() {
        super("");
        // Each construction through this form writes a debug log line.
        Log.d("==========", "rec login resp");
    }

    /**
     * Set from the first body byte; compare it against the RET_ constants above.
     */
    private int ret;

    /**
     * Filled only on RET_SUC or RET_SUC_DEVICE for a command other than PPNAME_ID; otherwise it
     * stays null.
     */
    private String name;

    /**
     * appUrl and appDesc are filled only when ret is RET_NEED_UPDATE.
     */
    private String appUrl;

    private String appDesc;

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        ret = NetBits.getInt1(data, off);
        // The body then holds the description and then the download URL, each with a 4-byte
        // length.
        if (ret == RET_NEED_UPDATE) {
            appDesc = NetBits.getString(data, off, readLength(data, off));
            appUrl = NetBits.getString(data, off, readLength(data, off));
        } else {
            // For PPNAME_ID, no name is read even on success, and parsing stops after the code.
            if (!getMessageCommand().equals(PPNAME_ID)) {
                if (ret == RET_SUC || ret == RET_SUC_DEVICE) {
                    name = NetBits.getString(data, off, NetBits.getInt1(data, off));
                }
            }
        }
    }

    /**
     * Reads an int length and throws IOException if it is negative or longer than the unread
     * bytes, so a bad field fails before getString runs. With 10 bytes of data and the offset at
     * 4, a length of 7 throws and 6 is accepted.
     */
    private static int readLength(byte[] data, OffSet off) throws IOException {
        int len = NetBits.getInt(data, off);
        if (len < 0 || len > data.length - off.getOff()) {
            throw new IOException("field length exceeds message body");
        }
        return len;
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

}
