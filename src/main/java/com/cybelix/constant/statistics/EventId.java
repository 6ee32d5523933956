/*
 * Collects the string names used when reporting statistics events: event names such as online and
 * nearby queries, sending messages, news, gifts, telepathy, lighten and registration steps,
 * parameter keys prefixed PARAM_, and value strings that fill those parameters. The class holds
 * only public static final String constants, so any code can read them without creating an
 * instance.
 */
package com.cybelix.constant.statistics;

/**
 * 统计用ID
 */
public class EventId {
    /**
     * Each query event sits beside a parameter key for the sex filter, and the key string is the
     * event string plus a _sex suffix.
     */
    public static final String ONLINE_QUERY = "online_query";
    public static final String PARAM_ONLINE_SEX = "online_query_sex";

    public static final String NEAR_QUERY = "near_query";
    public static final String PARAM_NEAR_SEX = "near_query_sex";

    /**
     * Message-kind values; the reply kinds below use a reply_ prefix, so a text message and a text
     * reply produce different strings.
     */
    public static final String MESSAGE_TYPE_TEXT = "message_text";
    public static final String MESSAGE_TYPE_AUDIO = "message_audio";
    public static final String MESSAGE_TYPE_PIC = "message_pic";
    // 发送消息
    public static final String SEND_MESSAGE = "send_message";
    // 发送消息的参数
    public static final String PARAM_MESSAGE_TYPE = "message_type";
    /**
     * Holds the same string as PARAM_USER further down, so the two constants are interchangeable
     * wherever they are compared by value.
     */
    public static final String PARAM_USER_NAME = "user_name";
    // 回复消息的类型
    public static final String PARAM_REPLY_TYPE = "send_reply_type";

    public static final String REPLY_TYPE_TEXT = "reply_text";
    public static final String REPLY_TYPE_AUDIO = "reply_audio";

    // 发送动态
    public static final String SEND_NEWS = "send_news";
    public static final String SEND_NEWS_REPLY = "send_news_reply";
    // 发送动态的参数
    public static final String PARAM_NEWS_TYPE = "send_news_type";

    /**
     * News-kind values carry no prefix, unlike the message_ and reply_ values above.
     */
    public static final String NEWS_TYPE_TEXT = "text";
    public static final String NEWS_TYPE_AUDIO = "audio";
    public static final String NEWS_TYPE_PIC = "picture";
    
    // 发送礼物
    public static final String SEND_GIFT = "send_gift";
    // 加入心灵感应
    public static final String TELEPATHY = "telepathy";
    /**
     * RET_LIGHTEN and LIGHTEN below share the string lighten, so reports using either cannot be
     * told apart by name.
     */
    public static final String RET_LIGHTEN = "lighten";
    public static final String RET_TELEPATHY_FAILED = "telepathy_failed";
    public static final String RET_TELEPATHY_SUC = "telepathy_suc";
    public static final String RET_TELEPATHY_ENTER ="teltpathy_enter";
    public static final String RET_LIGHTEN_ENTER ="lighten_enter";
    public static final String RET_TELEPATHY_OVER ="teltpathy_over";
    
    // 发送礼物的参数
    public static final String PARAM_GIFT_RESULT = "gift_result";
    public static final String PARAM_GIFT_PRICE = "gift_price";
    public static final String PARAM_GIFT_NAME = "gift_name";
    public static final String PARAM_GIFT_ID = "gift_id";
    public static final String PARAM_RET = "result";
    public static final String PARAM_ERROR = "error";
    public static final String PARAM_ERROR_DESC = "error_desc";
    
    // 点亮
    public static final String LIGHTEN = "lighten";
    // 绑定QQ号
    public static final String BIND_QQ ="bind_qq";
    
    // 纯用户信息的发送
    public static final String YM_FB_USER_INFO_TEXT = "userInfo";
    
    /**
     * Registration events cover numbered steps, success and failure outcomes, and picking a
     * picture source from camera or gallery.
     */
    public static final String REG_QQ = "reg_qq";
    public static final String REG_NEW_FAILED = "reg_new_failed";
    public static final String REG_NEW_SUC = "reg_new_suc";
    public static final String REG_QQ_SUC = "reg_qq_suc";
    public static final String REG_NEW_1 = "reg_new_1";
    public static final String REG_NEW_2 = "reg_new_2";
    public static final String REG_SUC = "reg_suc";
    public static final String REG_1 = "reg1";
    public static final String REG_2 = "reg2";
    public static final String REG_3 = "reg3";
    public static final String REG_QQ_FAILED ="reg_qq_failed";
    public static final String REG_FAILED = "reg_failed";
    public static final String REG_CAMERA = "reg_camera";
    public static final String REG_GALLARY = "reg_gallary";
    
    public static final String SEND_QQ_API_ERROR ="qq_api_error";
    
    public static final String PARAM_REG_NAME = "reg_name";
    public static final String PARAM_REG_RET = "reg_ret";
    public static final String PARAM_USER ="user_name";
}
