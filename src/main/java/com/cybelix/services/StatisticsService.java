/*
 * Posts user feedback and error reports as form fields to two endpoints that share a base URL read
 * from resources. Every call sends uid, name and message, plus the platform value under the key
 * "udid". sendFeedBack and sendError run the post on an AsyncTask background thread and report the
 * HTTP status to a CallbackListener in onPostExecute. sendErrorSync does the same post on the
 * calling thread and returns the raw status.
 */
package com.cybelix.services;

import android.os.AsyncTask;

import com.pengim.R;
import com.ixreria.application.MyApp;

import java.util.HashMap;
import java.util.Map;

public class StatisticsService {

    /**
     * 返回值回调接口
     */
    public interface CallbackListener {
        public void onSuccess(Object v);

        public void onCancel();

        public void onError(int errCode, String msg);
    }

    public static final int ERROR_CODE_NET_ERROR = 100001;

    private static final String TAG = "=====StatisticsService=====";

    /**
     * This is read from resources during class initialisation, so MyApp.getInstance() must already
     * be set up before any member of this class is first used.
     */
    public static final String BASE_URL = MyApp.getInstance().getResources().getString(R.string.statistics_base_url);

    public static final String PLATFORM_ANDROID = "1";
    public static final String PLATFORM_IOS = "2";

    public static final String FEEDBACK_URL = BASE_URL + "1007";

    public static final String ERROR_URL = BASE_URL + "1006";

    /**
     * 发送意见反馈
     */

    public static void sendFeedBack(final String uid, final String name, final String message, final String platfrom, final CallbackListener cbl) {

        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {

                Map<String, String> param = new HashMap<String, String>();
                param.put("uid", uid);
                param.put("name", name);
                param.put("message", message);
                // The platform argument goes out under the "udid" key, so PLATFORM_ANDROID
                // produces udid=1.
                param.put("udid", platfrom);

                int ret = HttpService.onlyPost(FEEDBACK_URL, param);

                return ret;
            };

            protected void onPostExecute(Integer result) {
                // Only status 200 counts as success. Any other code, for example 500, produces
                // onError(100001, "500"). None of these methods calls onCancel.
                if (result == 200) {
                    cbl.onSuccess(result);
                } else {
                    cbl.onError(ERROR_CODE_NET_ERROR, result + "");
                }
            };
        }.execute();

    }

    /**
     * Blocks the caller until HttpService.onlyPost returns and hands back its status code
     * unchanged, with no callback.
     */
    public static int sendErrorSync(final String uid, final String name, final String message, final String platfrom) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("name", name);
        param.put("message", message);
        param.put("udid", platfrom);

        int ret = HttpService.onlyPost(ERROR_URL, param);

        return ret;
    }

    public static void sendError(final String uid, final String name, final String message, final String platfrom, final CallbackListener cbl) {

        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {

                Map<String, String> param = new HashMap<String, String>();
                param.put("uid", uid);
                param.put("name", name);
                param.put("message", message);
                param.put("udid", platfrom);

                int ret = HttpService.onlyPost(ERROR_URL, param);

                return ret;
            };

            protected void onPostExecute(Integer result) {
                if (result == 200) {
                    cbl.onSuccess(result);
                } else {
                    cbl.onError(ERROR_CODE_NET_ERROR, result + "");
                }
            };
        }.execute();

    }
}
