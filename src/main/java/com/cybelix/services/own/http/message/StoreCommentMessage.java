/*
 * Posts a comment with a rating on a target and reports the server's status and info. send returns
 * null for a null or empty reply or a JSONException, and otherwise a message whose status and info
 * come straight from the reply.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.services.HttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommentMessage extends BaseHttpMessage {
    // status : 状态，成功为1，失败为0
    private int status;

    private String info;

    /**
     *
     * @param uid
     * <p>评论者的会员ID</p>
     * @param uname
     * <p>评论者的会员帐号</p>
     * @param nickname
     * <p>评论者的会员姓名</p>
     * @param pid
     * <p>评论对象ID</p>
     * @param message
     * <p>评论内容</p>
     * @param level
     * <p>评论等级</p>
     * @return
     */
    public static StoreCommentMessage send(int uid, String uname, String nickname,
                                           int pid, String message, int level) {
        String postUrl = mUrl + "?mbcomment";
        Map<String,String> ps = new HashMap<String, String>();

        ps.put("uid", uid+"");
        ps.put("uname", uname);
        ps.put("nickname", nickname);
        ps.put("pid", pid+"");
        ps.put("message", message);
        // level is sent as decimal text; uname, nickname and message go in as given.
        ps.put("level", level+"");

        String ret = HttpService.getDataPostWithString(postUrl,ps);

        StoreCommentMessage msg = null;
        if(ret != null && !ret.equals("")){
            msg = new StoreCommentMessage();

            try {
                JSONObject json = new JSONObject(ret);
                // A missing or non-numeric status gives 0, which reads as failure.
                int status = json.optInt("status");
                String info = json.optString("info");


                // No data field is read; status and info are the whole result.
                msg.setStatus(status);
                msg.setInfo(info);


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }


        return msg;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }


}
