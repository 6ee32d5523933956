/*
 * Screen with a back button and a row that publishes a notice for one chat room. Tapping the row
 * asks for confirmation; "是" calls fabuActionRoomInfo, which runs FabuActionTask to send a
 * FabuActionRequest for the room id taken from the intent. The task shows a progress dialog while
 * it runs; on result 1 it shows a toast and closes the screen, and any other result shows a
 * failure toast.
 */
package com.cybelix.activitys.square;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.net.messages.chatroommember.FabuActionRequest;
import com.cybelix.net.messages.chatroommember.FabuActionResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;

public class ChatroomOrdersActivity extends BaseActivity {
    
    /**
     * Intent key for the room id; when the extra is absent the id defaults to 0 and 0 is sent.
     */
    public static String EXTRA_ROOM_ID = "com.cybelix.activitys.newsquare.ChatroomOrdersActivity.rid";

    private Executor exec;
    private int roomId;
    
    private Button name_fanhui;
    private Button name_save;
    private RelativeLayout ll_fabu_action;
    
    private FabuActionTask fabuActionTask;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatroom_orders);
        name_fanhui=(Button)findViewById(R.id.square_bazhu_fanhui);
        name_fanhui.setText("返回");
        
        ll_fabu_action = (RelativeLayout) findViewById(R.id.ll_fabu_action);
        
        roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
        
        // Cached pool used by the task when the custom executor is allowed.
        exec = ThreadPoolUtil.newCachedThreadPool();
        
        name_fanhui.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        ll_fabu_action.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AlertDialog.Builder aBuilder = getAlertDialog();
                aBuilder.setTitle("发布公告");
                aBuilder.setMessage("你确定要发布聊吧公告么？");
                aBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fabuActionRoomInfo();
                    }
                });
                // A null listener makes "否" simply dismiss the dialog.
                aBuilder.setNegativeButton("否", null);
                aBuilder.create().show();
            }
        });
    }
    
    private void fabuActionRoomInfo() {
        // A task still running is cancelled before the new one starts, so at most one request's
        // result is handled; the cancelled task gets onCancelled instead of onPostExecute.
        if (fabuActionTask != null && fabuActionTask.getStatus() == AsyncTask.Status.RUNNING) {
            fabuActionTask.cancel(true);
            fabuActionTask = null;
        }
        fabuActionTask = new FabuActionTask();
        if (Util.isCanUseCustomExecutor()) {
            fabuActionTask.executeOnExecutor(exec);
        } else {
            fabuActionTask.execute();
        }
    }
    
    private class FabuActionTask extends AsyncTask<Void, Void, FabuActionResponse> {
        
        public FabuActionTask() {
            // Shown on the UI thread at construction, before doInBackground, and closed first
            // thing in onPostExecute.
            setProgressDialog("聊吧成员", "提交中...", true);
        }

        @Override
        protected FabuActionResponse doInBackground(Void... params) {
            FabuActionRequest req = new FabuActionRequest();
            req.setRoomId(roomId);
            FabuActionResponse resp = (FabuActionResponse) ConnectionService
                    .sendNoLogicMessage(req);
            return resp;
        }

        @Override
        protected void onPostExecute(FabuActionResponse resp) {
            // The dialog closes on every completed request; a null response shows no message and
            // keeps the screen open.
            cancelProgressDialog();
            if (resp != null) {
                // Result 1 means published, and the screen closes.
                if (resp.getResult() == 1) {
                    CustomToast.makeText(ChatroomOrdersActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                    ChatroomOrdersActivity.this.finish();
                } else {
                    // Any result other than 1 keeps the screen open so the user can try again.
                    CustomToast.makeText(ChatroomOrdersActivity.this, "发布失败,请稍后再试!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
