/*
 * Keeps a merchant account's bound-store id, store password and store verification status in
 * SharedPreferences, and fetches or changes store and clerk bindings on the server. Each
 * preference value is stored under a key built from a fixed prefix plus the account name. The
 * network methods send a request, parse the JSON reply, and write status, info and any payload
 * into the shared static instance, then return it. Because of that, getInstance must be called
 * before any network method, or the instance they fill is null. Callers read results through the
 * getters.
 */
package com.cybelix.services.own.http.store;

import android.content.SharedPreferences;
import android.util.Log;

import com.cybelix.model.clerk.ClerkVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.OwnHttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingStoreManage extends BaseHttpMessage {

    /**
     * Server "status" code of the last reply; every parser here treats 1 as success and other
     * values as an error.
     */
    private int status;
    private String bStoreId;
    private String info;
    /**
     * Verification status of the bound store; -2 means it was never saved locally or the reply
     * carried no usable status.
     */
    private int storeVerifyStaus;
    private String bSPwd;
    /**
     * Values passed as the result argument of clerkFeedback.
     */
    public static final int CLERK_FEEBACK_AGREE = 1;
    public static final int CLERK_FEEBACK_REFUSE = 2;
    private List<ClerkVO> clerks;

    public static final int N_RESULT_OK = 1;
    public static final int N_RESULT_ERROR = 2;

    /**
     * Shared object that every network method fills and returns, so the result of one call
     * overwrites the previous one.
     */
    private static BindingStoreManage instance;

    /**
     * Replaces the shared instance with a fresh object on each call, which clears any earlier
     * results.
     */
    public static BindingStoreManage getInstance() {
        instance = new BindingStoreManage();
        return instance;
    }

    /**
     * Returns "" when nothing was stored for this account name, and also caches the value in
     * bStoreId.
     */
    public String getBStoreIdOfLocal(String mName) {
        SharedPreferences prefs = ConnectionService.getPreferences();
        setbStoreId(prefs.getString(getBStoreKey(mName), ""));
        return getbStoreId();
    }

    public void setBStoreIdToLocal(String sid, String mname) {
        SharedPreferences prefs = ConnectionService.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getBStoreKey(mname), sid);
        // commit writes synchronously, so a later read in the same process sees the new value.
        editor.commit();
    }

    public String getBStorePwdOfLocal(String mName) {
        SharedPreferences prefs = ConnectionService.getPreferences();
        // Returns "" when no password is stored for this account name, and caches it in bSPwd.
        setbSPwd(prefs.getString(getBStorePwdKey(mName), ""));
        return getbSPwd();
    }

    public void setBStorePwdOfLocal(String pwd, String mName) {
        SharedPreferences prefs = ConnectionService.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getBStorePwdKey(mName), pwd);
        editor.commit();
    }
    
    /**
     * 从本地获取绑定的商家的审核状态
     * 
     * @param mName
     *            该账号的名字
     * @return 审核状态，未保存时为-2
     */
    public int getBStoreVerifyStatusFromLocal(String mName) {
        SharedPreferences prefs = ConnectionService.getPreferences();
        setStoreVerifyStaus(prefs.getInt(getMyStoreStatusKey(mName), -2));
        return getStoreVerifyStaus();
    }
    
    public void setBStoreVerifyStatusToLocal(int vStatus, String mName) {
        SharedPreferences prefs = ConnectionService.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getMyStoreStatusKey(mName), vStatus);
        editor.commit();
    }
    
    /**
     * Builds a per-account key, e.g. name "m1" gives "sk.b.s.id_m1", so several accounts on one
     * device keep separate values.
     */
    private String getBStoreKey(String name) {
        return "sk.b.s.id_" + name;
    }
    
    private String getBStorePwdKey(String name) {
        return "sk.b.s.pwd_" + name;
    }
    
    /**
     * Uses the prefix "sp." rather than "sk.", so this key never matches the id or password keys.
     */
    public String getMyStoreStatusKey(String name) {
        return "sp.b.s.vstatus_" + name;
    }

    /**
     * Posts the uid and, on status 1, reads shid and pwd from the "data" object.
     */
    public BindingStoreManage getShopkeeperBStoreInfoFromNet(String uid) {
        String message = null;
        message = mUrl + "?shop_get_shid_pwd";

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        String buffer = HttpService.getDataPostWithString(message, params);
        BindingStoreManage info = null;
        // A null or empty reply leaves info null, so callers must check for null before reading
        // the status.
        if (buffer != null && !buffer.equals("")) {
            info = instance;
            try {
                JSONObject json = new JSONObject(buffer);
                int status = json.optInt("status");
                String infoText = json.optString("info");
                info.setStatus(status);
                info.setInfo(infoText);
                // On a non-success status, bStoreId and bSPwd keep whatever the shared instance
                // held before.
                if (status != 1)
                    return info;
                JSONObject datas = json.getJSONObject("data");
                info.setbStoreId(datas.getString("shid"));
                info.setbSPwd(datas.getString("pwd"));
            } catch (JSONException e) {
                // Status and info set before a parse failure stay, and the partly filled instance
                // is still returned.
                e.printStackTrace();
            }

        }

        return info;
    }
    
    /**
     * Same flow as the shopkeeper lookup but sent as a GET joined with "&", and only shid is read.
     */
    public BindingStoreManage getClerkBStoreIdFromNet(String uid) {
        String message = null;
        message = mUrl + "?shop_get_shid";

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        String buffer = HttpService.getDataWithString(message, params, "&");
        BindingStoreManage info = null;
        if (buffer != null && !buffer.equals("")) {
            info = instance;
            try {
                JSONObject json = new JSONObject(buffer);
                int status = json.optInt("status");
                String infoText = json.optString("info");
                info.setStatus(status);
                info.setInfo(infoText);
                if (status != 1)
                    return info;
                JSONObject datas = json.getJSONObject("data");
                info.setbStoreId(datas.getString("shid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    public BindingStoreManage getBindStoreVerifyStatusFormNet(String ppNum,
            String pwd) {
        BindingStoreManage info = null;
        // The JSON reply comes already parsed from OwnHttpService, so there is no empty-string
        // check here.
        JSONObject jObject = OwnHttpService.verifyBusinessJSON(ppNum, pwd);
        if (jObject != null) {
            try {
                int status = jObject.optInt("status");
                String infoText = jObject.optString("info");
                instance.setStatus(status);
                instance.setInfo(infoText);
                // Returns null on a non-success status, although status and info have already been
                // written to the shared instance.
                if (status != 1)
                    return info;
                JSONObject object = jObject.optJSONObject("data");
                // A missing "data" object or a missing "status" inside it both give -2, the same
                // value as "never saved locally".
                if (object == null) {
                    instance.setStoreVerifyStaus(-2);
                    return instance;
                }
                if (!object.has("status")) {
                    instance.setStoreVerifyStaus(-2);
                    return instance;
                }
                instance.setStoreVerifyStaus(object.getInt("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also reached after a JSONException, so the instance is returned with whatever fields
            // were set before the failure.
            info = instance;
        }

        return info;
    }

    /**
     * The sid argument is sent under the parameter name "uid".
     */
    public BindingStoreManage getClerksForNet(String sid) {
        String message = null;
        message = mUrl + "?shop_get_clerk";

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", sid);
        String buffer = HttpService.getDataWithString(message, params, "&");
        BindingStoreManage info = null;
        if (buffer != null && !buffer.equals("")) {
            info = instance;
            try {
                JSONObject json = new JSONObject(buffer);

                int status = json.optInt("status");
                String infoText = json.optString("info");
                info.setStatus(status);
                info.setInfo(infoText);

                if (status != 1)
                    return info;
                JSONArray datas = json.getJSONArray("data");
                // The list is attached before the loop, so a parse failure partway through leaves
                // the clerks parsed so far.
                List<ClerkVO> location = new ArrayList<ClerkVO>();
                info.setClerks(location);

                for (int i = 0; i < datas.length(); i++) {
                    JSONObject object = datas.getJSONObject(i);
                    // The clerk status arrives as a string and is converted with parseInt; a
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // handler does not catch.
                    ClerkVO clerk = new ClerkVO(
                            Integer.parseInt(object.getString("status")),
                            object.getInt("uid"), object.getString("nickname"),
                            object.getString("head"));

                    location.add(clerk);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return info;
    }

    /**
     * Sends the inviter uid and clerk id; only status and info are read from the reply.
     */
    public BindingStoreManage addClerk(String uid, String cId) {
        String message = null;
        message = mUrl + "?shop_invide_clerk";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("clerk_id", cId);
        String buffer = HttpService.getDataWithString(message, params, "&");
        BindingStoreManage info = null;
        if (buffer != null && !buffer.equals("")) {
            info = instance;
            try {
                JSONObject json = new JSONObject(buffer);
                int status = json.optInt("status");
                String infoText = json.optString("info");
                info.setStatus(status);
                info.setInfo(infoText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * Same request shape as addClerk, sent to the delete endpoint.
     */
    public BindingStoreManage deleteClerk(String uid, String cId) {
        String message = null;
        message = mUrl + "?shop_delete_clerk";

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("clerk_id", cId);
        String buffer = HttpService.getDataWithString(message, params, "&");
        BindingStoreManage info = null;
        if (buffer != null && !buffer.equals("")) {
            info = instance;
            try {
                JSONObject json = new JSONObject(buffer);
                int status = json.optInt("status");
                String infoText = json.optString("info");
                info.setStatus(status);
                info.setInfo(infoText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    /**
     * feedback
     * 
     * @param result
     *            1 同意 2拒绝
     */
    public BindingStoreManage clerkFeedback(String uid, String dzid, int result) {
        String message = null;

        message = mUrl + "?shop_clerk_feedback";
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("dzid", dzid);
        // The int is sent as text, e.g. CLERK_FEEBACK_REFUSE gives "2".
        params.put("feedback", result + "");
        // Sent as POST, unlike the add and delete requests, which use GET.
        String buffer = HttpService.getDataPostWithString(message, params);
        BindingStoreManage info = null;
        if (buffer != null && !buffer.equals("")) {
            info = instance;
            try {
                JSONObject json = new JSONObject(buffer);
                int status = json.optInt("status");
                String infoText = json.optString("info");
                info.setStatus(status);
                info.setInfo(infoText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
    /**
     * 获取商家下的所有成员
     * @param shid 商家ID
     */
    public BindingStoreManage getAllClerks(int shid) {
        String message = null;

        message = mUrl + "?shop_get_all_uids";

        Map<String, String> params = new HashMap<String, String>();
        // The numeric store id is sent as text, e.g. 42 gives "42".
        params.put("shid", shid + "");
        String buffer = HttpService.getDataWithString(message, params, "&");
        BindingStoreManage info = null;
        // Logs the raw reply at error level under the tag "msg", printing "null" when there is no
        // reply.
        Log.e("msg", "  ret=" + buffer);
        if (buffer != null && !buffer.equals("")) {
            info = instance;
            try {
                JSONObject json = new JSONObject(buffer);

                int status = json.optInt("status");
                String infoText = json.optString("info");
                info.setStatus(status);
                info.setInfo(infoText);

                if (status != 1)
                    return info;
                JSONArray datas = json.getJSONArray("data");
                List<ClerkVO> location = new ArrayList<ClerkVO>();
                info.setClerks(location);
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject object = datas.getJSONObject(i);
                   
                    // Built through setters and also given uname, but no status is set, unlike the
                    // clerks from getClerksForNet.
                    ClerkVO clerk = new ClerkVO();
                    clerk.setCid(object.getInt("uid"));
                    clerk.setcNick(object.getString("nickname"));
                    clerk.setHeadUrl(object.getString("head"));
                    clerk.setcName(object.getString("uname"));     
                    location.add(clerk);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return info;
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

    public String getbStoreId() {
        return bStoreId;
    }

    public void setbStoreId(String bStoreId) {
        this.bStoreId = bStoreId;
    }

    /**
     * Holds -2 after a local read with nothing stored, or after a verification reply without data.
     */
    public int getStoreVerifyStaus() {
        return storeVerifyStaus;
    }

    public void setStoreVerifyStaus(int storeVerifyStaus) {
        this.storeVerifyStaus = storeVerifyStaus;
    }

    public String getbSPwd() {
        return bSPwd;
    }

    public void setbSPwd(String bSPwd) {
        this.bSPwd = bSPwd;
    }

    public List<ClerkVO> getClerks() {
        return clerks;
    }

    public void setClerks(List<ClerkVO> clerks) {
        this.clerks = clerks;
    }
}
