/*
 * Fetches one page of the goods a user has liked and turns the JSON reply into GoodsVO objects.
 * getMessage builds the request parameters, sends them through HttpService.getDataPostWithString,
 * then copies status and info into a new instance and, when status is 1, fills goodsList from the
 * data array. A null or empty reply and any JSONException give null, so callers must check for
 * null before reading status.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikesMessage extends BaseHttpMessage {

    // status : 状态，成功为1，失败为0
    private int status;

    private String info;
    private List<GoodsVO> goodsList;



    /**
     *
     * @param uid
     * <p>用户ID</p>
     * @param offsize
     * <p>记录偏移量，在设置参数offsize和pagenum情况下有效使用</p>
     * @param pagenum
     * <p>每页显示的记录数量，在设置参数offsize和pagenum的情况下有效使用</p>
     * @return
     */
    public static MyLikesMessage getMessage(String uid, int offsize, int pagenum) {
        String postUrl = mUrl + "?mb_likegoods_list";
        Map<String,String> ps = new HashMap<String, String>();

        ps.put("uid", uid);
        // Numbers are sent as decimal text, e.g. offsize 20 becomes "20".
        ps.put("offsize", offsize+"");
        ps.put("pagenum", pagenum+"");

        String ret = HttpService.getDataPostWithString(postUrl,ps);

        MyLikesMessage msg = null;
        // Null and empty replies skip parsing, leaving msg null.
        if(ret != null && !ret.equals("")){
            msg = new MyLikesMessage();

            try {
                JSONObject json = new JSONObject(ret);
                int status = json.optInt("status");
                String info = json.optString("info");
                JSONObject ob;


                msg.setStatus(status);
                msg.setInfo(info);

                List<GoodsVO> goodsList = new ArrayList<GoodsVO>();
                // The list is attached before the status check, so a reply with any status other
                // than 1 still yields an empty, non-null goodsList.
                msg.setGoodsList(goodsList);
                if(status == 1){
                    // getJSONArray throws when data is absent or not an array, which the catch
                    // turns into a null result even though status was 1.
                    JSONArray data = json.getJSONArray("data");
                    if(data != null){
                        for (int i = 0; i < data.length(); i++) {
                            ob = data.getJSONObject(i);
                            GoodsVO vo = new GoodsVO();
                            vo.setId(ob.optLong("id"));
                            vo.setUid(ob.optString("uid"));
                            vo.setTitle(ob.optString("title"));
                            vo.setDesc(ob.optString("desc"));
                            vo.setPrice(ob.optString("price"));
                            vo.setOldPrice(ob.optString("old_price"));
                            vo.setUrl(ob.optString("url"));
                            vo.setSort(ob.optLong("sort"));
                            // The main picture comes from the img10 field, separate from the imgs
                            // list below.
                            vo.setMainPic(ob.optString("img10"));
                            vo.setUname(ob.optString("uname"));
                            // The like count is read from the count field; a missing value gives
                            // 0.
                            vo.setLikeNum(ob.optLong("count"));
                            vo.setuNickName(ob.optString("nickname"));

                            List<String> picList = new ArrayList<String>();
                            vo.setPicList(picList);
                            JSONArray pics = ob.optJSONArray("imgs");
                            if(pics != null){
                                for (int j = 0; j < pics.length(); j++) {
                                    String pic = pics.getString(j);
                                    // Empty strings are dropped, so picList can be shorter than
                                    // imgs, e.g. ["a","","b"] gives two pictures.
                                    if(pic != null && !pic.equals("")){
                                        picList.add(pic);
                                    }
                                }
                            }

                            goodsList.add(vo);
                        }
                    }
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

    public List<GoodsVO> getGoodsList() {
        return goodsList;
    }
    public void setGoodsList(List<GoodsVO> goodsList) {
        this.goodsList = goodsList;
    }

    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }


}
