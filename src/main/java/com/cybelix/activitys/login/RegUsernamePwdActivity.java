/*
 * Registers a new account whose name is generated from the device ID and the current time, so the
 * user only types a password, its repeat and an optional recommender. A button click runs
 * beginReg, which validates the input and starts a thread that asks the server whether the
 * generated name is free. The thread's answer comes back as handler messages of type 1. Status 1
 * retries with a new name, status 2 fills ConnectionService.regVO and starts RegTask, and status 3
 * shows an error. RegTask reads profile fields already held in regVO, registers, saves the
 * credentials, logs in and uploads a default background, and onPost turns its result code into a
 * toast or opens the main screen.
 */
package com.cybelix.activitys.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.ixvolin.util.ValidateUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.constant.Constant;
import com.cybelix.model.LoginVO;
import com.cybelix.model.PPBgVO;
import com.cybelix.net.ClientException;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.RegUserRequest;
import com.cybelix.net.messages.RegUserResponse;
import com.cybelix.net.messages.SetBackgroundRequest;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.services.CallService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RegUsernamePwdActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = "=====RegUsernamePwdActivity=====";
    
    /**
     * Result codes that RegTask returns to onPost: 1 to 4 come from registration, and 5 to 10 come
     * from login(). They share one int range so onPost can switch over all of them at once.
     */
    private static final int RET_FAILED = 1;
    private static final int RET_SUC = 2;
    private static final int RET_NAME_EXISTS = 3;
    private static final int RET_LIMIT = 4;
    
    private static final int RET_LOGIN_FAILED = 5;
    private static final int RET_LOGIN_PWD = 6;
    private static final int RET_LOGIN_NONE = 7;
    private static final int RET_LOGIN_FORBIDEN = 8;
    private static final int RET_LOGIN_DEVICE = 9;
    private static final int RET_EXPIRED = 10;
    
    /**
     * The application context, used for toasts raised from handler callbacks and from
     * runOnUiThread in background work.
     */
    private Context context;
    private Executor exec;
    
    private EditText et_username;
    private EditText et_pwd;
    private EditText et_re_pwd;
    private EditText et_recommender;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reg_username_pwd);
        
        context = getApplicationContext();

        // The queue is an unbounded LinkedBlockingQueue, and ThreadPoolExecutor only adds threads
        // beyond the core size when the queue refuses a task. So at most 5 threads run here, and
        // allowCoreThreadTimeOut lets them end after 10 idle seconds.
        exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
        
        et_username = (EditText) findViewById(R.id.et_username);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_re_pwd = (EditText) findViewById(R.id.et_re_pwd);
        et_recommender = (EditText) findViewById(R.id.et_recommender);
        
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        
        // Receives the messages posted by sendGetUserInfoByName from its worker thread and handles
        // them on the handler's thread.
        myHandler.addExecuter(1, new BaseHandler.Executer() {
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType == 1) {
                    if (msgStatus == 1) {
                        // The generated name is taken. beginReg validates again and builds a new
                        // name from a new timestamp, so the check repeats until the server reports
                        // a free name or an error.
                        beginReg();
                    } else if (msgStatus == 2) {
                        // The name is free. The name, the uppercase MD5 of the password and the
                        // recommender text are stored in regVO before RegTask reads them from
                        // there.
                        ConnectionService.regVO.setName(et_username.getText()
                                .toString());
                        MD5 md5 = new MD5();
                        String pwdMD5 = md5.getMD5ofStrUpperCase(et_pwd
                                .getText().toString());
                        ConnectionService.regVO.setPassword(pwdMD5);
                        ConnectionService.regVO.setRecommender(et_recommender
                                .getText().toString());

                        // Util.isCanUseCustomExecutor chooses between the local pool and
                        // AsyncTask's default executor.
                        if (Util.isCanUseCustomExecutor()) {
                            new RegTask().executeOnExecutor(exec);
                        } else {
                            new RegTask().execute();
                        }
                    } else if (msgStatus == 3) {
                        // For status 3, msgObj carries the message text to show.
                        cancelProgressDialog();
                        CustomToast.makeText(context,
                                (String) msgObj, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status only dismisses the dialog and logs, so the user is left
                        // on this screen.
                        cancelProgressDialog();
                        Log.d(TAG, "wrong msgStatus = " + msgStatus);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes only this screen, and Finish starts the same path that a name collision
        // takes again.
        int id = v.getId();
        if (id == R.id.btn_back) {
            this.finish();
        } else if (id == R.id.btn_finish) {
            beginReg();
        }
    }
    
    /**
     * Checks run in this order: password filled, repeat filled, name generated, password pattern,
     * passwords equal. The first check that fails shows its toast and returns before any dialog or
     * thread is started.
     */
    private void beginReg() {
        if (!Util.isEditTextFilled(et_pwd)) {
            CustomToast.makeText(this,
                    R.string.toast_null_password, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!Util.isEditTextFilled(et_re_pwd)) {
            CustomToast.makeText(this,
                    R.string.toast_null_repassword, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The user name is generated, not typed in
        String name = genUserName();
        et_username.setText(name);
        // The pattern requires 6 to 32 ASCII letters or digits at the start of the password.
        if (!ValidateUtil.isRegExp(et_pwd.getText().toString(),
                "\\b(^[a-zA-Z0-9]{6,32})\\b")) {
            CustomToast.makeText(this,
                    R.string.toast_check_password, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Both entries are trimmed before comparing, so surrounding spaces alone do not count as a
        // mismatch.
        if (!et_pwd.getText().toString().trim().equals(et_re_pwd.getText().toString().trim())) {
            CustomToast.makeText(this,
                    R.string.toast_check_repassword, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The dialog is dismissed by handler statuses other than 1 and 2, and by onPost on any
        // result except success.
        setProgressDialog("账号注册", "正在注册", true);
        // Check on the server whether the generated name is free
        new Thread() {
            @Override
            public void run() {
                GetUserInfoByNameRequest req = new GetUserInfoByNameRequest();
                req.setName(et_username.getText().toString());
                sendGetUserInfoByName(req, RegUsernamePwdActivity.this);
            }
        }.start();
        
    }

    /**
     * Turns the server's answer into exactly one handler message of type 1 for the success and
     * name-taken cases. The returned response is ignored by beginReg.
     */
    private GetUserInfoByNameResponse sendGetUserInfoByName(GetUserInfoByNameRequest req, Activity activity) {
        GetUserInfoByNameResponse resp = null;
        
        try {
            resp = (GetUserInfoByNameResponse) CallService.getInstance().getUserInfoByName(req);
        } catch (ClientException e) {
            Log.d(TAG, "ret=" + e.toString());
            HandlerMessage hMsg = new HandlerMessage(1);
            hMsg.setMessageStatus(3);
            hMsg.setObj("注册失败，请稍候再试");
            Message toHandler = myHandler.obtainMessage();
            toHandler.obj = hMsg;
            myHandler.sendMessage(toHandler);
        }
        
        if (resp == null) {
            Log.d(TAG, "resp==null");
            HandlerMessage hMsg = new HandlerMessage(1);
            hMsg.setMessageStatus(3);
            hMsg.setObj("注册失败，请稍候再试");
            Message toHandler = myHandler.obtainMessage();
            toHandler.obj = hMsg;
            myHandler.sendMessage(toHandler);
            resp = null;
        } else {
            Log.d(TAG, "ret=" + resp.getRet());
            // 30: name is free, go on registering; 29: name taken, generate another one
            if (resp.getRet() == 30) {
                HandlerMessage hMsg = new HandlerMessage(1);
                hMsg.setMessageStatus(2);
                Message toHandler = myHandler.obtainMessage();
                toHandler.obj = hMsg;
                myHandler.sendMessage(toHandler);
            } else if (resp.getRet() == 29) {
                HandlerMessage hMsg = new HandlerMessage(1);
                hMsg.setMessageStatus(1);
                hMsg.setObj("用户名已被使用");
                Message toHandler = myHandler.obtainMessage();
                toHandler.obj = hMsg;
                myHandler.sendMessage(toHandler);
            } else {
                HandlerMessage hMsg = new HandlerMessage(1);
                hMsg.setMessageStatus(3);
                hMsg.setObj("注册失败，请稍候再试");
                Message toHandler = myHandler.obtainMessage();
                toHandler.obj = hMsg;
                myHandler.sendMessage(toHandler);
            }
        }

        return resp;
    }
    
    /**
     * Logs in through ConnectionService.login with null arguments, after RegTask has saved the new
     * account in preferences. Server codes 1 and 6 mean success, 2 to 5 and 7 map to the
     * RET_LOGIN_* and RET_EXPIRED codes, and a null response or an unknown code gives
     * RET_LOGIN_FAILED.
     */
    private int login() {
        int ret = RET_LOGIN_FAILED;
        
        LoginResponse lresp = ConnectionService.login(null, null);
        
        if (lresp != null) {
            switch (lresp.getRet()) {
                case 1:
                case 6:
                    ret = RET_SUC;
                    // Each birth date part is copied from preferences into the user info, with -1
                    // when the key is absent.
                    int year = ConnectionService.getPreferences().getInt("account_birth_year", -1);
                    ConnectionService.myInfo().getUserInfo().setBirthYear(year);
                    int month = ConnectionService.getPreferences().getInt("account_birth_month", -1);
                    ConnectionService.myInfo().getUserInfo().setBirthMonth(month);
                    int day = ConnectionService.getPreferences().getInt("account_birth_day", -1);
                    ConnectionService.myInfo().getUserInfo().setBirthDay(day);
                    
                    // Records the logged-in account as a LoginVO of type 1, using the name and
                    // password held by ConnectionService.myInfo().
                    LoginVO vo = new LoginVO();
                    vo.setName(ConnectionService.myInfo().getName());
                    vo.setPwd(ConnectionService.myInfo().getPassword());
                    vo.setType(1);
                    LoginVO.add(vo);
                    
                    // Runs on RegTask's background thread, so the wait inside whileGetMyInfo does
                    // not block the UI.
                    whileGetMyInfo();
                    break;
                case 2:
                    ret = RET_LOGIN_NONE;
                    break;
                case 3:
                    ret = RET_LOGIN_PWD;
                    break;
                case 4:
                    ret = RET_LOGIN_FORBIDEN;
                    break;
                case 5:
                    ret = RET_LOGIN_DEVICE;
                    break;
                case 7:
                    ret = RET_EXPIRED;
                    break;
                default:
                    Log.d(TAG, "wrong loginResponse ret = " + lresp.getRet());
                    break;
            }
        }
        
        return ret;
    }
    
    /**
     * If getMyInfo returns null, shows a "request being resent" toast on the UI thread, waits 11
     * seconds and calls getMyInfo once more. The result of that second call is discarded.
     */
    private void whileGetMyInfo() {
        if (ConnectionService.getMyInfo() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(context, "注册失败，正在重发请求！", Toast.LENGTH_SHORT).show();
                }
            });
            
            try {
                Thread.sleep(11000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            ConnectionService.getMyInfo();
        }
    }
    
    /**
     * Called on the UI thread from onPostExecute with one of the RET_* codes.
     */
    private void onPost(int ret) {
        // On success the dialog is left up because finishAllActivity closes this screen anyway.
        if (ret != RET_SUC) {
            cancelProgressDialog();
        }
        String notice = null;
        switch (ret) {
            case RET_FAILED:
                notice = "注册失败，请稍候再试";
                break;
            case RET_SUC:
                // finishAllActivity clears the open activities before the main screen starts, and
                // Constant.isSlidingMenu decides which main activity is opened.
                BaseActivity.finishAllActivity();
                Intent intent;
                if (Constant.isSlidingMenu) {
                    intent = new Intent(this, SMMainActivity.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
                startActivity(intent);
                break;
            case RET_NAME_EXISTS:
                notice = "用户名已被使用";
                break;
            case RET_LIMIT:
                notice = "您已经达到用户注册数量上限，无法再次注册！";
                break;
                
            case RET_LOGIN_FAILED:
                notice = "登陆失败，请稍候再试！";
                break;
            case RET_LOGIN_PWD:
                notice = "密码错误";
                break;
            case RET_LOGIN_NONE:
                notice = "用户不存在";
                break;
            case RET_LOGIN_FORBIDEN:
                notice = "本用户已被禁用";
                break;
            case RET_LOGIN_DEVICE:
                notice = "本设备已被禁用";
                break;
            case RET_EXPIRED:
                notice = "账号已过期";
                break;
        }
        
        // Codes without a case leave notice null, so nothing is shown for them.
        if (notice != null) {
            CustomToast.makeText(context,
                    notice, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the CHANNEL entry from the manifest meta-data. Bundle.getInt returns 0 when the value
     * is missing or not an int, and only then is the string form tried. For example, CHANNEL=15
     * gives "15". A string value is returned as it is. CHANNEL=0 reaches getString, which returns
     * null for an Integer, so the result becomes "ty01". Any exception, such as absent meta-data,
     * gives Constant.DEFUALT_CHANNEL.
     */
    private String getChannel() {
        String channel = null;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            int ichannel = appInfo.metaData.getInt("CHANNEL");
            if (ichannel == 0) {
                channel = appInfo.metaData.getString("CHANNEL");
            } else {
                channel = ichannel + "";
            }
            if (channel == null)
                channel = "ty01";
            Log.d(TAG ,String.format("channel = %s", channel));
        } catch (Exception e) {
            e.printStackTrace();
            channel = Constant.DEFUALT_CHANNEL;
        } 
        return channel;
    }

    /**
     * Returns the uppercase MD5 of ConnectionService.deviceId followed by the current time in
     * milliseconds. Calls made in different milliseconds therefore give different names, and a
     * null deviceId is concatenated as the text "null".
     */
    public static String genUserName( ) {
        String deviceId = ConnectionService.deviceId;
        String time = System.currentTimeMillis() + "";
        MD5 md = new MD5();
        String ret = md.getMD5ofStrUpperCase(deviceId + time);
        return ret;
    }
    
    /**
     * Performs the registration and follow-up login off the UI thread and hands one RET_* code to
     * onPost.
     */
    private class RegTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {
            int ret;
            
            // The original photo is decoded, resized to 200x200 and written at quality 100 to a
            // newly generated path. regVO is then pointed at that copy, while the big-photo bytes
            // are still read from the original URI.
            String fileNameBig = ConnectionService.regVO.getPhotoUri();
            String fileName = ConnectionService.genPhotoPath();
            
            Bitmap bitmap = PictureService.getPicByUri(fileNameBig);
            bitmap = PictureService.resizePic(bitmap, 200, 200);
            PictureService.pic2File(bitmap, fileName, 100);
            ConnectionService.regVO.setPhotoUri(fileName);
            
            RegUserRequest regReq = new RegUserRequest("10,10");
            regReq.setName(ConnectionService.regVO.getName());
            regReq.setPassword(ConnectionService.regVO.getPassword());
            regReq.setNick(ConnectionService.regVO.getNick());
            regReq.setSex(ConnectionService.regVO.getSex());
            regReq.setAge(ConnectionService.regVO.getAge());
            regReq.setProvince(ConnectionService.regVO.getProvince());
            regReq.setCity(ConnectionService.regVO.getCity());
            regReq.setDeviceId(ConnectionService.deviceId);
            regReq.setPhoto(ConnectionService.regVO.getPhotoBytes());
            regReq.setBigPhoto(PictureService.picUri2bytes(fileNameBig));
            regReq.setChannel(getChannel());
            
            // The recommender defaults to -1 when it is null, empty or not an integer. For
            // example, "123" gives 123 and "abc" gives -1.
            int rec = -1;
            String recStr = ConnectionService.regVO.getRecommender();
            if (recStr != null && !recStr.equals("")) {
                try {
                    rec = Integer.parseInt(recStr);
                } catch (NumberFormatException e) {
                    // not a number: no recommender
                }
            }
            regReq.setRecommender(rec);
            
            try {
                RegUserResponse resp = (RegUserResponse) CallService.getInstance().regUser(regReq);
                if (resp == null) {
                    Log.d(TAG, "register account resp==null");
                    ret = RET_FAILED;
                } else {
                    Log.d(TAG, "register account ret=" + resp.getRet());

                    switch (resp.getRet()) {
                    // Persists the new account's name, hashed password, device ID and phone with a
                    // synchronous commit before login() runs.
                    case 1: // RET_SUC
                        SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
                        editor.putString("account_name", ConnectionService.regVO.getName());
                        editor.putString("account_password", ConnectionService.regVO.getPassword());
                        editor.putString("account_device_id", ConnectionService.deviceId);
                        editor.putString("account_phone", ConnectionService.sysPhone);
                        editor.commit();
                        
                        // If registration succeeds but login fails, the login failure code becomes
                        // the task's result, so onPost shows that login message.
                        int loginRet = login();
                        if (loginRet != RET_SUC) {
                            ret = loginRet;
                        } else {
                            // Writes a bundled background image to a new path and uploads it. The
                            // local background record is updated only when a response arrives, but
                            // the task reports RET_SUC either way.
                            String bgUri = ConnectionService.genPhotoPath();
                            bitmap = BitmapFactory.decodeResource(RegUsernamePwdActivity.this.getResources(), R.drawable.news_city_top_bg);
                            PictureService.pic2File(bitmap, bgUri);
                            
                            SetBackgroundRequest bgReq = new SetBackgroundRequest();
                            bgReq.setPic(PictureService.picUri2bytes(bgUri));
                            SetBackgroundResponse bgResp = (SetBackgroundResponse) ConnectionService.sendNoLogicMessage(bgReq);
                            if (bgResp != null) {
                                PPBgVO.updateUserBg(new PPBgVO(ConnectionService.regVO.getName(), bgUri));
                            }
                            ret = RET_SUC;
                        }
                        break;
                    case 2: // RET_NAME_EXISTS
                        ret = RET_NAME_EXISTS;
                        break;
                    case 3: // RET_LIMIT
                        ret = RET_LIMIT;
                        break;
                    default:
                        Log.d(TAG, "wrong RegUserResponse ret = " + resp.getRet());
                        ret = RET_FAILED;
                        break;
                    }

                }
            } catch (ClientException e) {
                Log.d(TAG, "register account ret=" + e.toString());
                ret = RET_FAILED;
            }
            
            return ret;
        }
        
        @Override
        protected void onPostExecute(Integer ret) {
            onPost(ret);
        }

    }
}
