/*
 * Lets the user edit and post a text share with a Sina Weibo token passed from SinaAuthActivity.
 * onCreate fills the editor with Constant.SHARE_CONTENT and reads the token from the Intent,
 * closing at once if it is absent. The OK button runs send, which validates the text and calls
 * SinaWeibo.sendText with this activity as the ResponseListener. onSuccess records a daily task
 * and closes; onError leaves the screen open with a toast.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.SinaAccessToken;
import com.cybelix.services.sns.SinaWeibo;
import com.cybelix.task.DailyTaskService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

public class SinaShareActivity extends BaseActivity implements View.OnClickListener, SinaWeibo.ResponseListener {
    public static final String TAG = "=====SinaShareActivity=====";
    /**
     * Same string as RRShareActivity.EXTRA_TOKEN; the cast on read is what ties it to
     * SinaAccessToken.
     */
    public static final String EXTRA_TOKEN = "com.cybelix.extra.token";

    private Context context;
    private TextView tv_share_to;
    private EditText etContent;
    private SinaAccessToken sat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_share);

        // Toasts use the application context, so the success toast still shows after finish in
        // onSuccess.
        context = getApplicationContext();
        tv_share_to = (TextView)findViewById(R.id.tv_share_to);
        tv_share_to.setText("分享到新浪微博");
        etContent = (EditText)findViewById(R.id.et_content);
        etContent.setText(Constant.SHARE_CONTENT);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Null when the extra is missing; the screen then closes before send can be reached.
        sat = (SinaAccessToken)getIntent().getSerializableExtra(EXTRA_TOKEN);
        if (sat != null) {
            Log.d(TAG, String.format("expires_in=[%d], expires_time=[%d]",
                    sat.getExpires_in(), sat.getExpires_time()));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ok:
            send();
            break;
        case R.id.btn_back:
            finish();
            break;
        }
    }

    private void send() {
        String content = etContent.getText().toString();
        // toString does not yield null here, so only the empty check matters. The limit counts
        // UTF-16 chars: 140 are sent, 141 get the too-long toast.
        if (content != null && !content.equals("")) {
            if (content.length() > 140) {
                CustomToast.makeText(context, "分享内容超过140个字", Toast.LENGTH_SHORT).show();
            } else {
                SinaWeibo.sendText(content, sat.getAccess_token(), this);
            }
        } else {
            CustomToast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        CustomToast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
        // The task id 2 and this activity are handed to DailyTaskService before the screen closes.
        DailyTaskService.doTask(2, this);
        finish();
    }

    @Override
    public void onError(String errorCode, String desc) {
        Log.d(TAG, String.format("errorCode=[%s] desc=[%s]", errorCode, desc));
        // No finish here, so the text can be corrected and sent again.
        CustomToast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
    }

}
