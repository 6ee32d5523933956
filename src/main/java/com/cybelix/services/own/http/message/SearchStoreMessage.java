/*
 * Searches for stores by class, position and search type, parses the reply into StoreVO objects,
 * and runs updateUserVO on each inside one database transaction. getMessage creates the message
 * and its empty list first, sends the query through HttpService.getDataWithString with "&" as the
 * joiner, and then fills status, offsize and the list. A null or empty reply or a JSONException
 * returns null; a reply whose status is not 1 returns a message with an empty list.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.db.DbManager;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.HttpService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStoreMessage extends BaseHttpMessage {
    /**
     * Values for the type argument of getMessage, which is sent unchanged as the type field.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_NEAR = 1;
    public static final int TYPE_OTHER = 2;
    // status : 状态，成功为1，失败为0
    private int status;
    /**
     * Offset reported back by the server in its info field, not the offset that was sent.
     */
    private int offsize;

    private List<StoreVO> list;

    /**
     *
     * @param offsize
     * <p>记录偏移量，在设置参数offsize和pagenum情况下有效使用</p>
     * @param pagenum
     * <p>每页显示的记录数量，在设置参数offsize和pagenum的情况下有效使用</p>
     * @param zclass
     * <p>子类ID</p>
     * @param fclass
     * <p>主类ID</p>
     * @param longtitude
     * <p>经度</p>
     * @param latitude
     * <p>纬度</p>
     * @param type
     * <p>等于1，则表示寻找附近商家</p>
     * @return
     */
    public static SearchStoreMessage getMessage(int offsize, int pagenum, int zclass, int fclass, int longtitude, int latitude, int type) {
        String postUrl = mUrl + "?mbnear";
        SearchStoreMessage msg = new SearchStoreMessage();
        List<StoreVO> list = new ArrayList<StoreVO>();
        // The list is attached before the request, so every non-null result has a non-null list.
        msg.setList(list);

        Map<String, String> ps = new HashMap<String, String>();

        ps.put("offsize", offsize + "");
        ps.put("pagenum", pagenum + "");
        // A negative class ID means no filter and is sent as an empty string, e.g. fclass -1 gives
        // "" while 3 gives "3".
        ps.put("fclassify", fclass >= 0 ? (fclass + "") : "");
        ps.put("zclassify", zclass >= 0 ? (zclass + "") : "");
        ps.put("type", type + "");
        // Coordinates are whole ints, sent as decimal text.
        ps.put("longitude", longtitude + "");
        ps.put("latitude", latitude + "");
        System.out.println(String.format("fclass=[%d] , zclass=[%d]", fclass, zclass));
        String ret = HttpService.getDataWithString(postUrl, ps, "&");

        if (ret != null && !ret.equals("")) {
            try {
                JSONObject json = new JSONObject(ret);
                int status = json.optInt("status");
                // info holds the offset here; a missing or non-numeric value gives 0.
                int offsizeRet = json.optInt("info");
                JSONObject ob;

                msg.setStatus(status);
                msg.setOffsize(offsizeRet);

                if (status == 1) {
                    // A missing or non-array data field throws, which the outer catch turns into
                    // null.
                    JSONArray data = json.getJSONArray("data");
                    if (data != null) {
                        // batch load
                        DbManager.getInstance().getMyDb().beginTransaction();
                        // setTransactionSuccessful runs only after every element is parsed, so a
                        // JSONException partway through reaches the finally block with the
                        // transaction still unmarked and endTransaction closes it without
                        // committing; the exception then makes the method return null.
                        try {
                        for (int i = 0; i < data.length(); i++) {
                            ob = data.getJSONObject(i);
                            StoreVO vo = new StoreVO();
                            vo.setUid(ob.optInt("uid"));
                            vo.setUname(ob.optString("uname"));
                            vo.setUhead(ob.optString("uhead"));
                            // space_show that is missing or not a number gives 0.
                            vo.setSpaceShow(ob.optInt("space_show"));
                            vo.setMain_product(ob.optString("main_product"));
                            vo.setLogo0(ob.optString("logo0"));
                            vo.setLogo0_0(ob.optString("logo0_0"));
                            vo.setLogo1(ob.optString("logo1"));
                            vo.setLogo1_1(ob.optString("logo1_1"));
                            vo.setLogo2(ob.optString("logo2"));
                            vo.setLogo2_2(ob.optString("logo2_2"));
                            vo.setLogo3(ob.optString("logo3"));
                            vo.setLogo3_3(ob.optString("logo3_3"));
                            vo.setNickname(ob.optString("nickname"));
                            vo.setHome(ob.optString("home"));
                            vo.setFclassify(ob.optInt("fclassify"));
                            vo.setZclassify(ob.optInt("zclassify"));
                            vo.setPhone(ob.optString("phone"));
                            // 个性签名
                            vo.setSignature(ob.optString("signature"));
                            vo.setAddress(ob.optString("address"));
                            vo.setArea(ob.optInt("area"));
                            vo.setDistance(ob.optInt("distance"));
                            vo.setLevel(ob.optInt("level"));

                            // Called once per store while the transaction is open, before the
                            // store is added to the list.
                            vo.updateUserVO();

                            list.add(vo);
                        }
                        DbManager.getInstance().getMyDb().setTransactionSuccessful();
                        } finally {
                        // In finally so the transaction is ended even when parsing throws.
                        DbManager.getInstance().getMyDb().endTransaction();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

        return msg;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public List<StoreVO> getList() {
        return list;
    }
    public void setList(List<StoreVO> list) {
        this.list = list;
    }

    public int getOffsize() {
        return offsize;
    }
    public void setOffsize(int offsize) {
        this.offsize = offsize;
    }
}
