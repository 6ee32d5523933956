/*
 * Shows the account balance that RedBagManager.redbagBalance returns for the number from
 * ConnectionService.myInfo(), loaded once in a background task when the screen is created. The
 * loaded amount is kept in banlance and in the static cBanlance, and is passed as the "banlance"
 * extra to the withdraw and convert screens. When either screen returns its OK result, the shown
 * value is replaced by whatever cBanlance then holds; the record button opens
 * RedbagAllOperaRecordActivity.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

public class RedbagBanlanceActivity extends BaseActivity implements OnClickListener {
    private Context context;

    private Button btn_convert;
    private Button btn_withdraw;
    private Button btn_record;

    private TextView tv_mybanlance;

    /**
     * Stays -1 until a load succeeds, so opening withdraw or convert before then passes -1 as the
     * banlance extra.
     */
    private float banlance = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redbag_banlance);

        context = this;

        init();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_convert = (Button) findViewById(R.id.btn_convert);
        btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        btn_record = (Button) findViewById(R.id.btn_record);

        tv_mybanlance = (TextView) findViewById(R.id.tv_mybanlance);

        btn_convert.setOnClickListener(this);
        btn_withdraw.setOnClickListener(this);
        btn_record.setOnClickListener(this);

        // The balance is requested only here, when the screen is created; onResume does not reload
        // it.
        if (Util.isCanUseCustomExecutor()) {
            new RedBagBanlanceTask().executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
        } else {
            new RedBagBanlanceTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_record) {
            startActivity(new Intent(context, RedbagAllOperaRecordActivity.class));
        } else if (id == R.id.btn_myredbag) {
            startActivity(new Intent(context, RedbagRecordActivity.class));
        } else if (id == R.id.btn_withdraw) {
            Intent in = new Intent(context, RedbagWithdrawActivity.class);
            in.putExtra("banlance", banlance);
            // onActivityResult reacts only to the withdraw and convert screens' OK result codes.
            startActivityForResult(in, RedbagWithdrawActivity.REQUEST_WITHDRAW_CODE);
        } else if (id == R.id.btn_convert) {
            Intent in = new Intent(context, RedbagConvertActivity.class);
            in.putExtra("banlance", banlance);
            startActivityForResult(in, RedbagConvertActivity.REQUEST_CONVERT_CODE);
        }

    }

    /**
     * onPostExecute treats a null result as a network failure and any status other than 1 as a
     * failed query, with a different toast for each.
     */
    private class RedBagBanlanceTask extends AsyncTask<Void, Void, RedBagManager> {

        @Override
        protected RedBagManager doInBackground(Void... params) {
            RedBagManager redBagManager = RedBagManager.redbagBalance(ConnectionService.myInfo().getPengNum());
            return redBagManager;
        }

        @Override
        protected void onPostExecute(RedBagManager ret) {
            super.onPostExecute(ret);

            // Skipped once the activity is finishing, so no toast or view update follows a closing
            // screen.
            if (!isFinishing()) {
                if (ret == null) {
                    CustomToast.makeText(context, "网络异常，获取账户余额失败，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    if (ret.getStatus() == 1) {
                        // balance is returned in cents
                        banlance = ret.getRedbagBalance() / 100.0f;
                        // For example 1000 cents gives 10.0f, displayed as ￥10.0, since the float
                        // is appended in its default text form.
                        tv_mybanlance.setText("￥" + banlance);
                        // Also stored in the static cBanlance, the value onActivityResult
                        // redisplays.
                        RedbagBanlanceActivity.cBanlance = banlance;
                    } else {
                        CustomToast.makeText(context, "获取账户余额失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches copy cBanlance into banlance as well, so the next withdraw or convert
        // launch passes the value now shown.
        if (requestCode == RedbagWithdrawActivity.REQUEST_WITHDRAW_CODE && resultCode == RedbagWithdrawActivity.RESULT_WITHDRAW_OK) {
            banlance = cBanlance;
            tv_mybanlance.setText("￥" + cBanlance);
        }
        if (requestCode == RedbagConvertActivity.REQUEST_CONVERT_CODE && resultCode == RedbagConvertActivity.RESULT_CONVERT_OK) {
            banlance = cBanlance;
            tv_mybanlance.setText("￥" + cBanlance);
        }

    }
}
