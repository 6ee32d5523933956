/*
 * Checked exception that carries a protocol number and an error code alongside the message, and
 * getErrorDesc returns that message.
 */
package com.ixvolin.net;

/**
 * 协议中的异常情况(正常流程中本方收到对方的异常)
 */
public class ProtocolException extends Exception {
    private static final long serialVersionUID = 5553624300380450637L;
    private String protocol;
    /** 错误码 */
    private String errorcode;

    /**
     * 协议层的异常
     *
     * @param protocol
     *            协议编号
     * @param errorDesc
     *            错误描述
     * @param errorcode
     *            错误代码
     */    
    public ProtocolException(String protocol, String errorDesc, String errorcode) {
        super(errorDesc);
        this.protocol = protocol;
        this.errorcode = errorcode;
    }

    public ProtocolException(String protocol, String errorDesc, int errorcode) {
        super(errorDesc);
        this.protocol = protocol;
        // The int overload stores the code as its decimal text, so 404 becomes "404" and
        // getErrorCode returns a String for both constructors.
        this.errorcode = "" + errorcode;
    }

    /** 获取错误码 */
    public String getErrorCode() {
        return errorcode;
    }

    /** 获取返回的协议编号 */
    public String getProtocol() {
        return protocol;
    }

    /** 错误描述 */
    public String getErrorDesc() {
        return getMessage();
    }
}
