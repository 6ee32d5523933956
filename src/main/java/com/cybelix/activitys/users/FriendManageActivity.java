/*
 * Lets the user manage one other account, named by the EXTRA_USERNAME extra: set or delete a
 * private nickname for it, block or unblock it, and follow or unfollow it. initData reads the
 * current blacklist and nickname state from the local managers and sets up the type-32 executer
 * and the watcher that switches the nickname button between add and delete. Blacklist and follow
 * calls run on plain threads and report back through myHandler as HandlerMessage objects, while
 * nickname calls run in NicknameTask. A local store is changed only after a non-null server
 * response.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixvolin.net.message.BaseMessage;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserInfoVO;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.blacklist.AddBlacklistRequest;
import com.cybelix.net.messages.blacklist.AddBlacklistResponse;
import com.cybelix.net.messages.blacklist.CancelBlacklistRequest;
import com.cybelix.net.messages.blacklist.CancelBlacklistResponse;
import com.cybelix.net.messages.nickname.DeleteNicknameRequest;
import com.cybelix.net.messages.nickname.DeleteNicknameResponse;
import com.cybelix.net.messages.nickname.SetNicknameRequest;
import com.cybelix.net.messages.nickname.SetNicknameResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.friendmanage.BlacklistManage;
import com.cybelix.services.friendmanage.FollowManager;
import com.cybelix.services.friendmanage.NickManage;
import com.cybelix.task.TaskService;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用户好友设置（包含取消关注）
 *
 */

public class FriendManageActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag string; no code shown in this class reads it.
     */
    private static final String TAG = "=====UserModifyActivity=====";
    /**
     * Built in initData; background threads post their results here so the toast and the toggle
     * reset happen on the UI thread.
     */
    private BaseHandler myHandler;
    /**
     * Holds the application context rather than the activity, and is used for every toast and for
     * the follow task call.
     */
    private Context context;

    private Button ib_set_nickname;

    /**
     * 好友账号
     */
    private String username;

    /**
     * Pool used for NicknameTask when a custom executor is allowed; created once per activity in
     * onCreate.
     */
    private Executor exec;

    private ToggleButton togbtn_blacklist;

    /**
     * Blocked state before the current click; addToBlacklist reads it to choose block or unblock,
     * and it is flipped only after the server answers.
     */
    private boolean isBlacklist = false;
    /**
     * True while the local store holds a nickname for this friend; an empty field then means
     * delete instead of being rejected.
     */
    private boolean isNickName = false;// 默认没有备注名
    /**
     * Set by the text watcher: true only when the field was emptied while a nickname exists, so
     * the next button press deletes.
     */
    private boolean isDeleteNickname = false;// 点击备注按钮的时候所对应的操作
    /**
     * Trimmed field text captured on the button press and read later by NicknameTask on its worker
     * thread and in onPostExecute.
     */
    private String nickname;// 备注名

    public static final int REQUEST_SET_NIKENAME = 12312;
    /**
     * Result code passed to setResult when the back button closes the screen.
     */
    public static final int REQUEST_RESULT_NIKENAME = 12;
    /**
     * Key of the boolean result extra telling the caller whether any nickname add or delete
     * succeeded.
     */
    public static final String EXTRA_SET_NICKNAME = "com.set.name";
    /**
     * Becomes true after any successful nickname task and stays true, even if a later one fails.
     */
    private boolean setNickSuccess = false;

    private EditText ed_nickname;
    /**
     * Nickname last known to be stored, used to reject an unchanged entry and to refill the field
     * after a failed delete; null when none exists.
     */
    private String oldNickname;

    /**
     * Key of the target username extra; onCreate reads it through getExtras(), so the launching
     * intent must carry extras.
     */
    public static final String EXTRA_USERNAME = "com.user.name";

    /**
     * Starts false and is changed only by attention() after a server reply.
     */
    private boolean isFollowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_manage);

        context = this.getApplication();
        // Five core threads, ten maximum, ten-second keep-alive and an unbounded queue: since the
        // queue never fills, no more than the five core threads are started, and
        // allowCoreThreadTimeOut lets even those exit after ten idle seconds.
        exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);

        username = getIntent().getExtras().getString(EXTRA_USERNAME);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ib_set_nickname = (Button) findViewById(R.id.ib_set_nickname);

        togbtn_blacklist = (ToggleButton) findViewById(R.id.togbtn_blacklist);
        togbtn_blacklist.setOnClickListener(this);

        ib_set_nickname.setOnClickListener(this);

        ed_nickname = (EditText) findViewById(R.id.ed_nickname);
        // Must run after the views are looked up, because initData writes into ed_nickname and
        // togbtn_blacklist.
        initData();
    }

    /**
     * 读取该好友的黑名单和备注状态，并初始化消息处理和备注输入监听
     */
    private void initData() {
        // Both lookups are keyed by the logged-in user's name plus the friend's name, so they
        // reflect only the local stores, not a server query.
        isBlacklist = BlacklistManage.getInstance().isExistsBlacklist(
                ConnectionService.myInfo().getName(),
                username);
        isNickName = NickManage.getInstance().isExistsNick(
                ConnectionService.myInfo().getName(),
                username);
        if (isNickName) {
            oldNickname = UserInfoVO.getNickByName(username);
            // The saved nickname is written before the TextWatcher below is attached, so this
            // setText does not switch the button into add mode.
            ed_nickname.setText(oldNickname);
        }
        if (isBlacklist)
            togbtn_blacklist.setChecked(true);
        else
            togbtn_blacklist.setChecked(false);

        // Only message type 32 gets an executer here; the blacklist threads post that type.
        myHandler = new BaseHandler();
        myHandler.addExecuter(32, new BaseHandler.Executer() {

            @Override
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType == 32) {
                    // 失败时恢复开关状态
                    if (msgStatus == 2) {
                        // The ToggleButton has already flipped itself when clicked, so on a failed
                        // request (status 2) it is flipped back to match the unchanged state.
                        togbtn_blacklist.setChecked(!togbtn_blacklist
                                .isChecked());
                    }
                    CustomToast.makeText(context,
                            (String) msgObj, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Drives isDeleteNickname: for example, with nickname "Tom" saved, clearing the field sets
        // delete mode and labels the button delete; typing any character switches back to add.
        // Clearing the field when no nickname exists changes nothing.
        ed_nickname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 输入了字符
                if (s.length() > 0) {
                    isDeleteNickname = false;
                    ed_nickname.setHint("添加备注");
                    ib_set_nickname.setText("添加");
                }
                // 输入为空
                if (s.length() == 0 && isNickName) {
                    isDeleteNickname = true;
                    ed_nickname.setHint("点击删除原备注→");
                    ib_set_nickname.setText("删除");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();
        // 返回
        if (_id == R.id.btn_back) {
            // The result is sent only through this button; the setNickSuccess flag tells the
            // caller whether to reload nicknames.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SET_NICKNAME, setNickSuccess);
            setResult(REQUEST_RESULT_NIKENAME, intent);
            finish();
        }

        // 关注
        if (_id == R.id.togbtn_attention) {
            // Toggles follow state through attention(), which picks follow or unfollow from
            // isFollowing.
            attention();
        }

        // 设置备注
        if (_id == R.id.ib_set_nickname) {
            // Checks run in order and each failure shows a toast and returns before any request is
            // sent.
            nickname = ed_nickname.getText().toString().trim();
            // 判断自带的昵称和设置的昵称是否一样
            if (oldNickname != null && oldNickname.equals(nickname)) {
                CustomToast.makeText(context, "两次昵称相同，请重新输入", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Measured in bytes of the platform default charset, which is UTF-8 on Android: 20
            // Chinese characters take 60 bytes and pass, 21 take 63 and are rejected, while 60
            // ASCII letters still pass.
            if (nickname.getBytes().length > 60) {
                CustomToast.makeText(context, "昵称超长", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (nickname.trim().indexOf(Constant.pp_10000_NICK) != -1) {
                CustomToast.makeText(context, "昵称不合法，请更换",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty entry is allowed only when a nickname already exists, where it means
            // delete.
            if (nickname.equals("") && !isNickName) {
                CustomToast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (isDeleteNickname) {
                // When Util.isCanUseCustomExecutor() returns true the task runs on the activity's
                // pool, otherwise on AsyncTask's default executor; the add branch below makes the
                // same choice.
                if (Util.isCanUseCustomExecutor()) {
                    new NicknameTask(NicknameTask.TYPE_DELETE_NICKNAME)
                            .executeOnExecutor(exec);
                } else {
                    new NicknameTask(NicknameTask.TYPE_DELETE_NICKNAME)
                            .execute();
                }
            } else {
                if (Util.isCanUseCustomExecutor()) {
                    new NicknameTask(NicknameTask.TYPE_ADD_NICKNAME)
                            .executeOnExecutor(exec);
                } else {
                    new NicknameTask(NicknameTask.TYPE_ADD_NICKNAME).execute();
                }

            }
        }

        // 拉黑
        if (_id == R.id.togbtn_blacklist) {
            addToBlacklist();
        }
    }

    /**
     * 添加到黑名单
     */
    private void addToBlacklist() {
        if (isBlacklist) {
            // Runs the network call off the UI thread; both branches fill one HandlerMessage of
            // type 32 and post it to myHandler.
            new Thread() {
                @Override
                public void run() {
                    HandlerMessage hMsg = new HandlerMessage(32);
                    Message toHandler = myHandler.obtainMessage();

                    //进行取消屏蔽
                    CancelBlacklistRequest request = new CancelBlacklistRequest();
                    request.setUsername(username);
                    CancelBlacklistResponse response = (CancelBlacklistResponse) ConnectionService
                            .sendNoLogicMessage(request);
                    //检测请求是否失败
                    if (response == null) {
                        // A null response is the only failure case; status 2 makes the executer
                        // restore the toggle and the local blacklist is left untouched.
                        hMsg
                                .setMessageStatus(2);
                        hMsg.setObj("取消屏蔽失败，请稍候再试");
                        toHandler.obj = hMsg;
                        myHandler.sendMessage(toHandler);
                        return;
                    }
                    // The local record is removed only after the server replies, so local and
                    // server state stay in step.
                    BlacklistManage.getInstance().deleteBlacklistByUBName(username,
                            ConnectionService.myInfo().getName());

                    // Flipping the flag lets the next click take the block branch.
                    isBlacklist = false;
                    hMsg.setMessageStatus(1);
                    hMsg.setObj("成功取消屏蔽");
                    toHandler.obj = hMsg;
                    myHandler.sendMessage(toHandler);
                }
            }.start();

        } else { // 添加
            new Thread() {
                @Override
                public void run() {
                    HandlerMessage hMsg = new HandlerMessage(32);
                    Message toHandler = myHandler.obtainMessage();
                    AddBlacklistRequest request = new AddBlacklistRequest();
                    request.setUsername(username);
                    AddBlacklistResponse response = (AddBlacklistResponse) ConnectionService
                            .sendNoLogicMessage(request);
                    // Any non-null response counts as success; its contents are not inspected.
                    if (response == null) {
                        hMsg.setMessageStatus(2);
                        hMsg.setObj("屏蔽失败，请稍候再试");
                        toHandler.obj = hMsg;
                        myHandler.sendMessage(toHandler);
                        return;
                    }

                    BlacklistManage.getInstance().addblacklist(username,
                            ConnectionService.myInfo().getName());
                    // The next click now takes the unblock branch.
                    isBlacklist = true;
                    hMsg.setMessageStatus(1);
                    hMsg.setObj("屏蔽成功，您将不再收到此人消息");
                    toHandler.obj = hMsg;
                    myHandler.sendMessage(toHandler);
                }
            }.start();
        }
    }

    /**
     * 好友昵称设置
     *
     */
    private class NicknameTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Operation codes chosen by onClick from isDeleteNickname.
         */
        private static final int TYPE_ADD_NICKNAME = 1;
        private static final int TYPE_DELETE_NICKNAME = 2;
        /**
         * Result codes returned by doInBackground and compared in onPostExecute.
         */
        private static final int RET_SUC = 1;
        private static final int RET_FAIL = 2;
        private int opera;

        /**
         * Shows the progress dialog when the task is built, before execute, so it is visible for
         * the whole request; cancelProgressDialog in onPostExecute closes it.
         */
        private NicknameTask(int opera) {
            super();
            this.opera = opera;
            switch (opera) {
                case TYPE_ADD_NICKNAME:
                    setProgressDialog("备注", "正在添加", true);
                    break;
                case TYPE_DELETE_NICKNAME:
                    setProgressDialog("备注", "正在删除", true);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Stays null for an unknown operation code, so such a task reports failure.
            BaseMessage response = null;
            switch (opera) {
                case TYPE_ADD_NICKNAME:
                    SetNicknameRequest request = new SetNicknameRequest();
                    request.setUsername(username);
                    request.setNickname(nickname);
                    response = (SetNicknameResponse) ConnectionService
                            .sendNoLogicMessage(request);
                    break;
                case TYPE_DELETE_NICKNAME:
                    DeleteNicknameRequest deleterequest = new DeleteNicknameRequest(
                            username);
                    response = (DeleteNicknameResponse) ConnectionService
                            .sendNoLogicMessage(deleterequest);
                    break;
                default:
                    break;
            }
            // Success means only that the server returned a reply object; its fields are not
            // checked.
            return response == null ? RET_FAIL : RET_SUC;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            cancelProgressDialog();
            if (result == RET_SUC) {
                // Runs on the UI thread, so local stores and views are updated here, not in
                // doInBackground.
                setNickSuccess = true;
                switch (opera) {
                    case TYPE_ADD_NICKNAME:
                        NickManage.getInstance().addNick(ConnectionService.myInfo().getName(),
                                username, nickname);
                        isNickName = true;
                        oldNickname = nickname;
                        // Writing the stored name back into the field makes the watcher see
                        // non-empty text and keep the button in add mode.
                        ed_nickname.setText(oldNickname);
                        CustomToast.makeText(context, "添加成功", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case TYPE_DELETE_NICKNAME:
                        NickManage.getInstance().deleteNicknameByUF(
                                ConnectionService.myInfo().getName(), username);
                        isNickName = false;
                        oldNickname = null;
                        // The delete path starts from an empty field, so no text change fires the
                        // watcher; the hint and button label are reset by hand instead.
                        ib_set_nickname.setText("添加");
                        ed_nickname.setHint("添加备注");
                        CustomToast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
            } else {
                switch (opera) {
                    case TYPE_ADD_NICKNAME:
                        CustomToast
                                .makeText(context, "添加失败", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case TYPE_DELETE_NICKNAME:
                        // Putting the old nickname back makes the field non-empty, which the
                        // watcher turns back into add mode while isNickName stays true.
                        ed_nickname.setText(oldNickname);
                        CustomToast
                                .makeText(context, "删除失败", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private void attention() {
        // One HandlerMessage of type 11 and one Message are created on the calling thread and
        // filled in by whichever thread runs, so each click posts at most one message.
        final HandlerMessage hMsg = new HandlerMessage(11);
        final Message toHandler = myHandler.obtainMessage();
        if (isFollowing) { // 取消关注
            new Thread() {
                @Override
                public void run() {
                    CancelFollowingRequest req = new CancelFollowingRequest();
                    req.setName(username);
                    CancelFollowingResponse resp = ConnectionService
                            .cancelFollowing(req);
                    // A null reply leaves the local following record and isFollowing unchanged and
                    // reports status 2.
                    if (resp == null) {
                        hMsg.setMessageStatus(2);
                        hMsg.setObj("取消关注失败，请稍候再试");
                        toHandler.obj = hMsg;
                        myHandler.sendMessage(toHandler);
                        return;
                    }
                    // The following record is removed locally only after the server accepted the
                    // cancel.
                    FollowManager.getInstance().deleteFollowing(username,
                            ConnectionService.myInfo().getName());
                    isFollowing = false;
                    hMsg.setMessageStatus(1);
                    hMsg.setObj("取消关注");
                    toHandler.obj = hMsg;
                    myHandler.sendMessage(toHandler);
                }
            }.start();

        } else { // 关注
            new Thread() {
                @Override
                public void run() {
                    AddFollowingRequest req = new AddFollowingRequest();
                    req.setName(username);
                    AddFollowingResponse resp = ConnectionService
                            .addFollowing(req);
                    if (resp == null) {
                        hMsg.setMessageStatus(2);
                        hMsg.setObj("关注失败，请稍候再试");
                        toHandler.obj = hMsg;
                        myHandler.sendMessage(toHandler);
                        return;
                    }

                    int ret = resp.getRet();
                    // The reply code picks the outcome: 2 is a new follow, 3 means the server
                    // already had it, 4 means the follow limit is reached; any other code posts no
                    // message.
                    switch (ret) {
                        case 2:
                            // On code 2 the follow is stored locally, reported as status 1,
                            // isFollowing set, and the follow task is completed.
                            FollowManager.getInstance().addFollowing(username,
                                    ConnectionService.myInfo().getName());
                            hMsg.setMessageStatus(1);
                            hMsg.setObj("关注成功");
                            toHandler.obj = hMsg;
                            myHandler.sendMessage(toHandler);
                            isFollowing = true;
                            // 完成关注任务
                            TaskService.getInstance(context).doTask(
                                    6, context);
                            break;
                        case 3:
                            // The record is still added locally so the local store matches the
                            // server, but the message is reported with status 2.
                            FollowManager.getInstance().addFollowing(username,
                                    ConnectionService.myInfo().getName());
                            hMsg.setMessageStatus(2);
                            hMsg.setObj("已经关注过此用户，无需再次关注");
                            toHandler.obj = hMsg;
                            myHandler.sendMessage(toHandler);

                            break;
                        case 4:
                            // Nothing is stored and isFollowing stays false, so the next click
                            // tries to follow again.
                            hMsg.setMessageStatus(2);
                            hMsg.setObj("您可以关注的用户数已达上限");
                            toHandler.obj = hMsg;
                            myHandler.sendMessage(toHandler);
                            break;
                        default:
                            break;
                    }
                }
            }.start();
        }
    }
}
