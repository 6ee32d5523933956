/*
 * Fetches one page of favourites, either the favourites list of a store or the stores a user
 * saved, depending on type. getMessage sends id, page, pagenum and type through
 * HttpService.getDataWithString and fills status, info, the total count, the next page mark and a
 * list of inner StoreLikeVO items. A null or empty reply or a JSONException gives null; a status
 * other than 1 leaves the list empty and the counts at 0.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.services.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreLikeListMessage extends BaseHttpMessage {
    /**
     * type value for getMessage under which the id is a store ID.
     */
    public static final int TYPE_STORE = 1;
    // 访问用户已经收藏的店铺
    public static final int TYPE_MINE = 2;
    // status : 状态，成功为1，失败为0
    private int status;

    /**
     * Total favourites from the count field of data, which can exceed the size of list.
     */
    private int likeNum;

    // 下一页标记
    private int nextPage;

    private String info;

    private List<StoreLikeVO> list;


    /**
     * 获取收藏列表
     * @param page
     * <p>页码</p>
     * @param pagenum
     * <p>每页数量</p>
     * @param id
     * <p>type ，1为店铺ID，2为接收到用户ID</p>
     * <p>mb或者用户ID</p>
     * @param type
     * <p>等于1，则接收的id表示为店铺id，表示获取这个店铺收藏列表；如果等于2则表示获取这个用户收藏的店铺</p>
     * @return
     */
    public static StoreLikeListMessage getMessage(int page, int pagenum, int id, int type) {
        String postUrl = mUrl + "?mbcollectionlist";
        Map<String,String> ps = new HashMap<String, String>();

        ps.put("id",id+"");
        ps.put("page",page+"");
        ps.put("pagenum",pagenum+"");
        // type is sent unchecked, so values other than TYPE_STORE and TYPE_MINE pass through as
        // they are.
        ps.put("type",type+"");

        String ret = HttpService.getDataWithString(postUrl,ps, "&");

        StoreLikeListMessage msg = null;
        if(ret != null && !ret.equals("")){
            msg = new StoreLikeListMessage();

            try {
                JSONObject json = new JSONObject(ret);
                int status = json.optInt("status");
                String info = json.optString("info");
                JSONObject ob;


                msg.setStatus(status);
                msg.setInfo(info);

                List<StoreLikeVO> list = new ArrayList<StoreLikeVO>();
                // Attached before the status check so a returned message always has a list.
                msg.setList(list);
                if(status == 1){
                    // Unlike the result array, data is required: if it is missing getJSONObject
                    // throws and the method returns null.
                    JSONObject data = json.getJSONObject("data");
                    if(data != null){
                        msg.setLikeNum(data.optInt("count"));
                        msg.setNextPage(data.optInt("page"));

                        JSONArray result = data.optJSONArray("result");
                        if(result != null){
                            for (int i = 0; i < result.length(); i++) {
                                ob = result.getJSONObject(i);

                                // Inner-class items are created through msg and keep a reference
                                // to it.
                                StoreLikeVO user = msg.new StoreLikeVO();
                                // id, name and head are the fields of each favourite entry;
                                // missing values give 0 or an empty string.
                                user.setId(ob.optInt("id"));
                                user.setName(ob.optString("name"));
                                user.setHead(ob.optString("head"));
                                // 秒转毫秒
                                user.setDtime(ob.optLong("dtime")*1000);


                                list.add(user);
                            }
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

    public int getNextPage() {
        return nextPage;
    }
    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public List<StoreLikeVO> getList() {
        return list;
    }
    public void setList(List<StoreLikeVO> list) {
        this.list = list;
    }

    public int getLikeNum() {
        return likeNum;
    }
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * One favourite entry; unlike StoreCommentVO it is not Serializable.
     */
    public class StoreLikeVO {
        private int id;
        private String name;
        private String head;
        /**
         * Milliseconds, already scaled by getMessage.
         */
        private long dtime;


        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getHead() {
            return head;
        }
        public void setHead(String head) {
            this.head = head;
        }
        public long getDtime() {
            return dtime;
        }
        public void setDtime(long dtime) {
            this.dtime = dtime;
        }


    }

}
