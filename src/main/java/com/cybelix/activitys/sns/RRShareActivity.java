/*
 * Lets the user edit and post a text share with a RenRen token handed over by RRAuthActivity.
 * onCreate fills the editor with Constant.SHARE_CONTENT and reads the token from the Intent,
 * closing at once if it is absent. The OK button runs send, which checks the text and calls
 * RenRen.sendText with this activity as the ResponseListener. onSuccess records a daily task and
 * closes; onError only shows a toast, so the text stays open for another try.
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
import com.cybelix.model.sns.RRAccessToken;
import com.cybelix.services.sns.RenRen;
import com.cybelix.task.DailyTaskService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

public class RRShareActivity extends BaseActivity implements View.OnClickListener, RenRen.ResponseListener {
    public static final String TAG = "=====RRShareActivity=====";
    /**
     * The same key string is used by SinaShareActivity and by the literal in TCAuthActivity; the
     * cast on read decides which token class is expected.
     */
    public static final String EXTRA_TOKEN = "com.cybelix.extra.token";

    private Context context;
    private TextView tv_share_to;
    private EditText etContent;
    private RRAccessToken sat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_share);

        // Toasts use this application context, so the success toast can still appear after
        // onSuccess finishes the activity.
        context = getApplicationContext();
        tv_share_to = (TextView)findViewById(R.id.tv_share_to);
        tv_share_to.setText("分享到人人网");
        etContent = (EditText)findViewById(R.id.et_content);
        etContent.setText(Constant.SHARE_CONTENT);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // The result is null when the extra is missing, and a different stored type fails the
        // cast. On null the screen closes before anything can be sent.
        sat = (RRAccessToken)getIntent().getSerializableExtra(EXTRA_TOKEN);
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
        // getText().toString() does not return null here, so only the empty check matters. The
        // limit counts UTF-16 chars: 300 characters are sent, 301 get the too-long toast.
        if (content != null && !content.equals("")) {
            if (content.length() > 300) {
                CustomToast.makeText(context, "分享内容超过300个字", Toast.LENGTH_SHORT).show();
            } else {
                RenRen.sendText(content, sat.getAccess_token(), this);
            }
        } else {
            CustomToast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        CustomToast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
        // The task id 5 and this activity are handed to DailyTaskService before the screen closes.
        DailyTaskService.doTask(5, this);
        finish();
    }

    @Override
    public void onError(String errorCode, String desc) {
        Log.d(TAG, String.format("errorCode=[%s] desc=[%s]", errorCode, desc));
        // The screen is not finished on error, so the user can edit and resend.
        CustomToast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
    }

}
