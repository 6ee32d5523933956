/*
 * Fetches one page of comments on a target and parses them into inner StoreCommentVO objects.
 * getMessage sends pid, page and pagenum through HttpService.getDataWithString, then fills status,
 * info, the total count, the next page mark and the list. A null or empty reply or any
 * JSONException gives null; a reply with status other than 1 gives a message with an empty list
 * and zero counts.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.services.HttpService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommentListMessage extends BaseHttpMessage {
    // status : 状态，成功为1，失败为0
    private int status;

    /**
     * Total number of comments from the count field of data, not the size of list.
     */
    private int commentNum;

    // 下一页标记
    private int nextPage;

    private String info;

    private List<StoreCommentVO> list;


    /**
     * 获取某个店铺的评论
     * @param page
     * <p>页码</p>
     * @param pagenum
     * <p>每页数量</p>
     * @param pid
     * <p>评论对象ID</p>
     * @return
     */
    public static StoreCommentListMessage getMessage(int page, int pagenum, int pid) {
        String postUrl = mUrl + "?mbcommentlist";
        Map<String,String> ps = new HashMap<String, String>();

        ps.put("pid",pid+"");
        // page is a page number, unlike the record offset sent by the goods and store search
        // messages.
        ps.put("page",page+"");
        ps.put("pagenum",pagenum+"");

        String ret = HttpService.getDataWithString(postUrl,ps, "&");

        StoreCommentListMessage msg = null;
        if(ret != null && !ret.equals("")){
            msg = new StoreCommentListMessage();

            try {
                // A reply that is not a JSON object throws here and yields null.
                JSONObject json = new JSONObject(ret);
                int status = json.optInt("status");
                String info = json.optString("info");
                JSONObject ob;


                msg.setStatus(status);
                msg.setInfo(info);

                List<StoreCommentVO> list = new ArrayList<StoreCommentVO>();
                // Attached before the status check so the list is never null on a returned
                // message.
                msg.setList(list);
                if(status == 1){
                    // getJSONObject throws if data is missing or not an object, so a status-1
                    // reply without data returns null through the catch.
                    JSONObject data = json.getJSONObject("data");
                    if(data != null){
                        msg.setCommentNum(data.optInt("count"));
                        // The next page mark is whatever the server puts in page; a missing value
                        // gives 0.
                        msg.setNextPage(data.optInt("page"));

                        // optJSONArray tolerates a missing result, leaving the list empty while
                        // count and page are still set.
                        JSONArray result = data.optJSONArray("result");
                        if(result != null){
                            for (int i = 0; i < result.length(); i++) {
                                ob = result.getJSONObject(i);

                                // StoreCommentVO is an inner class, so each item is created
                                // through msg and holds a reference to it.
                                StoreCommentVO vo = msg.new StoreCommentVO();
                                // Server time is in seconds and is stored in milliseconds, e.g.
                                // 1400000000 becomes 1400000000000; a missing dtime gives 0.
                                vo.setDtime(ob.optLong("dtime")*1000);
                                vo.setLevel(ob.optInt("level"));
                                vo.setMessage(ob.optString("message"));
                                vo.setNickname(ob.optString("nickname"));
                                vo.setUhead(ob.optString("uhead"));
                                vo.setUid(ob.optInt("uid"));
                                vo.setUname(ob.optString("uname"));

                                list.add(vo);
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

    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }

    public List<StoreCommentVO> getList() {
        return list;
    }
    public void setList(List<StoreCommentVO> list) {
        this.list = list;
    }

    public int getCommentNum() {
        return commentNum;
    }
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * One comment row as parsed by getMessage.
     */
    public class StoreCommentVO implements Serializable {
        /**
         * Kept fixed so serialized forms stay compatible across builds of this class.
         */
        private static final long serialVersionUID = 9114433330737980952L;
        private int uid;
        private String uname;
        private String nickname;
        private String uhead;
        private String message;
        private int level;
        // 毫秒
        private long dtime;

        public int getUid() {
            return uid;
        }
        public void setUid(int uid) {
            this.uid = uid;
        }
        public String getUname() {
            return uname;
        }
        public void setUname(String uname) {
            this.uname = uname;
        }
        public String getNickname() {
            return nickname;
        }
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
        public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public int getLevel() {
            return level;
        }
        public void setLevel(int level) {
            this.level = level;
        }
        public long getDtime() {
            return dtime;
        }
        public void setDtime(long dtime) {
            this.dtime = dtime;
        }
        public String getUhead() {
            return uhead;
        }
        public void setUhead(String uhead) {
            this.uhead = uhead;
        }



    }

}
