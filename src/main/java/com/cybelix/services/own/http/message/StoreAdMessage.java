/*
 * Loads a store's banner data and maps the reply to fields, with a helper that names the local
 * cache file for that banner. getMessage returns null for a null or empty reply, a JSONException,
 * or a status-1 reply without a data object; any other status gives a message with only status and
 * info set. genPicPath reads the two banner URL fields, so it should be called after getMessage
 * has filled them.
 */
package com.cybelix.services.own.http.message;

import com.ixvolin.util.MD5;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreAdMessage extends BaseHttpMessage {

    // status : 状态，成功为1，失败为0
    private int status;

    private String info;

    private String id;

    private String mb_nickname;
    private String mb_banner_click_url;
    private String mb_banner_url;

    /**
     * 根据 pic 生成本地缓存的 pic 全路径
     * @return
     */
    public String genPicPath(){
        // The cache name is the uppercase MD5 of click URL followed by image URL, so changing
        // either gives a new file name; null fields join as the text "null".
        String pic = new MD5().getMD5ofStrUpperCase(mb_banner_click_url+mb_banner_url);

        // Files live directly under ConnectionService.FILE_PATH_TEMP.
        return ConnectionService.FILE_PATH_TEMP+"/"+pic;
    }

    /**
     *
     * @param accid
     * <p>店铺id</p>
     * @return
     */
    public static StoreAdMessage getMessage(String accid) {
        String postUrl = mUrl + "?space";
        Map<String, String> ps = new HashMap<String, String>();

        ps.put("accid", accid);

        String ret = HttpService.getDataPostWithString(postUrl, ps);

        StoreAdMessage msg = null;
        if (ret != null && !ret.equals("")) {
            msg = new StoreAdMessage();

            try {
                JSONObject json = new JSONObject(ret);
                int status = json.optInt("status");
                String info = json.optString("info");


                msg.setStatus(status);
                msg.setInfo(info);

                if (status == 1) {
                    // optJSONObject gives null for a missing or non-object data field, so the
                    // check below catches that without an exception.
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        // The partly filled message is dropped, so status and info are not
                        // returned here.
                        return null;
                    }
                    msg.setId(data.optString("id"));
                    msg.setMb_nickname(data.optString("mb_nickname"));
                    msg.setMb_banner_click_url(data.optString("mb_banner_click_url"));
                    msg.setMb_banner_url(data.optString("mb_banner_url"));
                }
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

    public String getMb_nickname() {
        return mb_nickname;
    }
    public void setMb_nickname(String mb_nickname) {
        this.mb_nickname = mb_nickname;
    }

    public String getMb_banner_click_url() {
        return mb_banner_click_url;
    }
    public void setMb_banner_click_url(String mb_banner_click_url) {
        this.mb_banner_click_url = mb_banner_click_url;
    }

    public String getMb_banner_url() {
        return mb_banner_url;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setMb_banner_url(String mb_banner_url) {
        this.mb_banner_url = mb_banner_url;
    }



}
