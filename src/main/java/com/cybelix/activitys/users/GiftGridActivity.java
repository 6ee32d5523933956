/*
 * Shows a grid of gifts from the local catalogue, lets the user switch category from a pop-up
 * list, and sends the chosen gift to the user named in the launch intent. init wires all views;
 * tapping a gift opens a dialog whose count box is kept in et_count and edited by this activity's
 * own onClick through the add and reduce buttons. The dialog's send button starts a sendGiftTask,
 * which reads et_count, sends the request through ConnectionService and, back on the main thread,
 * refreshes the balance and shows the outcome. The own avatar and the balance are reloaded on
 * every resume.
 */
package com.cybelix.activitys.users;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.adapter.GiftGridAdapter;
import com.cybelix.adapter.GiftListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.model.gift.LocalGiftCatVO;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.net.messages.gift.GiftNotify;
import com.cybelix.net.messages.gift.SendGiftRequest;
import com.cybelix.net.messages.gift.SendGiftResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.task.TaskService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 
 * @ ClassName GiftGridActivity
 * 
 * @ Description 礼物界面
 * 
 */
public class GiftGridActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra holding the recipient's name: it is the request's target, the source of the
     * nick in the dialog title, and the chat partner opened after a successful send.
     */
    public final static String EXTRA_TO_NAME = "com.gift.cat.toName";

    /**
     * Intent extra with the category shown first; onCreate falls back to 1 when it is absent,
     * replacing this field's initial value.
     */
    public final static String EXTRA_CAT_ID = "com.gift.cat.id";

    private final static String TAG = "=====GiftGridActivity=====";

    private GridView gv_gift;

    private ImageView iv_head;

    private TextView tv_gold;

    private ListView lv_cat;

    private Context context;

    private Executor exec;

    private GiftListAdapter catAdapter;

    /**
     * Backing list handed to catAdapter, so it is refilled in place and the adapter notified
     * rather than the field reassigned; gList follows the same rule with giftAdapter.
     */
    private List<LocalGiftCatVO> catList;

    private GiftGridAdapter giftAdapter;

    private List<LocalGiftVO> gList;

    private Button btn_cat;

    /**
     * Most recent send task, kept so a still-running one can be cancelled when the user sends
     * again.
     */
    private sendGiftTask sgt;

    private String toName;

    private int catId = Constant.GIFT_DEFAULT_CAT;

    /**
     * Count box of the most recently opened send dialog; both onClick and sendGiftTask read it, so
     * a dialog must have been opened before either runs.
     */
    private EditText et_count;

    /**
     * Count last set with the add or reduce buttons; starts at 1, seeds each newly opened dialog
     * and is reset to 1 only by the dialog's cancel button.
     */
    private int send_count = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gift_grid);
        context = getApplicationContext();
        exec = ThreadPoolUtil.newCachedThreadPool();
        toName = getIntent().getStringExtra(EXTRA_TO_NAME);
        catId = getIntent().getIntExtra(EXTRA_CAT_ID, 1);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the balance shown is fresh after, for
        // example, coming back from the wallet screen.
        ConnectionService.myInfo().getUserInfo()
                .setImageViewRoundCorner(iv_head, false);
        getMyMoney();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delegates to BaseActivity's startMoneyTask, which is given tv_gold as the view to update.
     */
    private void getMyMoney() {
        startMoneyTask(tv_gold, true);
    }

    private void init() {
        gv_gift = (GridView) findViewById(R.id.gv_gift);
        tv_gold = (TextView) findViewById(R.id.tv_gold);
        iv_head = (ImageView) findViewById(R.id.iv_head);

        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        btn_cat = (Button) findViewById(R.id.btn_cat);
        lv_cat = (ListView) findViewById(R.id.lv_gift);
        // The category list starts hidden and is filled only when opened.
        lv_cat.setVisibility(View.GONE);
        btn_cat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lv_cat.getVisibility() == View.VISIBLE) {
                    lv_cat.setVisibility(View.GONE);
                } else {
                    lv_cat.setVisibility(View.VISIBLE);
                    // Each opening reloads the categories from LocalGiftManager, so the list
                    // reflects the manager's current contents.
                    catList.clear();
                    catList.addAll(LocalGiftManager.getInstance().getGiftCat());
                    catAdapter.notifyDataSetChanged();
                }
            }
        });
        catList = new ArrayList<LocalGiftCatVO>();
        catAdapter = new GiftListAdapter(context, catList);
        lv_cat.setAdapter(catAdapter);
        lv_cat.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {
                lv_cat.setVisibility(View.GONE);
                LocalGiftCatVO gc = catList.get(position);
                // Choosing the category already shown only closes the list; a different id swaps
                // the grid's gifts and remembers the new id.
                if (catId != gc.getC_id()) {
                    catId = gc.getC_id();
                    gList.clear();
                    gList.addAll(LocalGiftManager.getInstance().getGiftsByCat(
                            catId));
                    giftAdapter.notifyDataSetChanged();
                }
            }
        });
        gList = new ArrayList<LocalGiftVO>();
        gList.addAll(LocalGiftManager.getInstance().getGiftsByCat(catId));
        giftAdapter = new GiftGridAdapter(context, gList);
        gv_gift.setAdapter(giftAdapter);
        gv_gift.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    final int position, long id) {
                final LocalGiftVO gift = gList.get(position);
                // The title built here is also reused as the progress dialog's title when sending.
                final String title = "赠送礼物给["
                        + new UserVO(true, toName).getUserInfo().getNick() + "]";

                LayoutInflater flater = LayoutInflater.from(GiftGridActivity.this);
                View view = flater.inflate(R.layout.send_gift_dialog, null);
                final Dialog ad = new Dialog(GiftGridActivity.this);
                ad.setCancelable(true); 
                ad.show();
                // ColorDrawable(0) is fully transparent, so only the inflated layout's own
                // background shows around the content.
                ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                ad.getWindow().setContentView(view); 

                TextView tvCat = (TextView) view.findViewById(R.id.tv_gift_type);
                tvCat.setText(title);

                RecyclingImageView ivGift = (RecyclingImageView) view.findViewById(R.id.iv_gift);
                // GIF gifts are decoded from the app's assets using the gift's picture path; other
                // types let the gift set its own image on the view.
                if (gift.getType() == LocalGiftVO.TYPE_GIF) {
                    try {
                        ivGift.setImageDrawable(new RecyclingGifDrawable(context.getAssets(), gift.getPicpath()));
                    } catch (IOException e) {
                        return;
                    }
                } else {
                    gift.setGiftImage(ivGift);
                }

                TextView tvGiftName = (TextView) view.findViewById(R.id.tv_gift_name);
                // The view's text from the layout serves as the format pattern into which the gift
                // name is inserted; the price line below works the same way.
                tvGiftName.setText(String.format(tvGiftName.getText().toString(), gift.getG_name()));

                TextView tvGiftPrice = (TextView) view.findViewById(R.id.tv_gift_info);
                tvGiftPrice.setText(String.format(tvGiftPrice.getText().toString(), gift.getPriceStr()));

                Button bSend = (Button) view.findViewById(R.id.btn_send);
                Button bCancel = (Button) view.findViewById(R.id.btn_cancel);
                Button btn_reduce = (Button) view.findViewById(R.id.btn_reduce);
                Button btn_add = (Button) view.findViewById(R.id.btn_add);
                et_count = (EditText) view.findViewById(R.id.et_count);
                btn_add.setOnClickListener(GiftGridActivity.this);
                btn_reduce.setOnClickListener(GiftGridActivity.this);

                // The box starts at send_count, so a reopened dialog shows the count last set with
                // add or reduce unless the cancel button reset it.
                et_count.setText(new StringBuilder().append(send_count).toString());
                et_count.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

                // The key listener accepts only the ten ASCII digits, so no sign, decimal point or
                // space can be typed; the text can still be empty, which onClick and the task
                // handle.
                et_count.setKeyListener(new NumberKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        char[] numberChars = { '0', '1', '2', '3', '4', '5',
                                '6', '7', '8', '9' };
                        return numberChars;
                    }
                });

                bCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ad.cancel();
                        // Only this button resets the count; closing the cancelable dialog by
                        // other means keeps send_count.
                        send_count = 1;
                    }
                });

                bSend.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setProgressDialog(title, "正在赠送", true);

                        // AsyncTask does not deliver onPostExecute for a cancelled task, so only
                        // the newest send shows its result.
                        if ((sgt != null)
                                && (sgt.getStatus() == AsyncTask.Status.RUNNING)) {
                            sgt.cancel(true);
                        }
                        sgt = new sendGiftTask(gift, ad, position);
                        // When Util.isCanUseCustomExecutor allows it the task runs on this
                        // activity's cached thread pool, otherwise on AsyncTask's default
                        // executor.
                        if (Util.isCanUseCustomExecutor()) {
                            sgt.executeOnExecutor(exec, new Void[] {});
                        } else {
                            sgt.execute(new Void[] {});
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles the dialog's add and reduce buttons. The typed text is first read into et_num, which
     * stays 1 for empty text, text failing the digits-only check, or digits too large for an int,
     * e.g. "99999999999" throws NumberFormatException.
     */
    @Override
    public void onClick(View v) {
        String count = et_count.getText().toString().trim();
        int et_num = 1;
        if (!count.equals("")) {
            String regex_count = "\\b(^\\d+$)\\b";
            if (ValidateUtil.isRegExp(count, regex_count)) {
                try {
                    et_num = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    et_num = 1;
                }
            }
        }
        int viewId = v.getId();
        // Reduce never goes below 1: "5" becomes 4, "1" and "0" stay as typed, and an empty box
        // sets send_count to 1 without changing the text.
        if (viewId == R.id.btn_reduce) {
            if (et_count.length() != 0) {
                send_count = et_num;
            } else {
                send_count = 1;
            }
            if (et_count.length() != 0 && send_count > 1) {
                et_count.setText(new StringBuilder().append(--send_count)
                        .toString());
            }
        } else if (viewId == R.id.btn_add) {
            // Add puts one more than the typed value in the box: "5" becomes 6, "0" becomes 1, and
            // an empty box becomes 1 through send_count 0 plus one.
            if (et_count.length() != 0) {
                send_count = et_num;
                et_count.setText(new StringBuilder().append(++send_count)
                        .toString());
            } else {
                send_count = 0;
                et_count.setText(new StringBuilder().append(++send_count)
                        .toString());
            }
        }
    }

    /**
     * 
     * @ ClassName: sendGiftTask
     * @ Description: 发送礼物
     */
    private class sendGiftTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Result codes passed from doInBackground to onPostExecute; of the server's ret values
         * only 2 and 3 map to specific failures.
         */
        private static final int RET_SUC = 1;
        private static final int RET_NET_ERROR = 2;
        private static final int RET_NOT_ENOUGH_MONEY = 3;
        private static final int RET_NOT_EXIST = 4;
        private static final int RET_CAN_NOT_SEND = 5;
        private static final int RET_GIFT_COUNT_ERROR = 99;

        private LocalGiftVO gift;

        private Dialog ad;
        
        private int position;
        
        /**
         * count, msgId and times are filled in doInBackground and read in onPostExecute when the
         * gift is logged into the chat.
         */
        private int count = 0;
        private String msgId="";
        private String times;

        /**
         * position is the gift's grid index at tap time, used to drop it from gList if the server
         * refuses it.
         */
        private sendGiftTask(LocalGiftVO gift, Dialog ad, int position) {
            this.gift = gift;
            this.ad = ad;
            this.position = position;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            SendGiftRequest req = new SendGiftRequest();
            req.setGiftId(new StringBuilder().append(gift.getG_id())
                    .toString());
            req.setToName(toName);

            // The count is checked before anything is sent: empty, non-digit, unparseable or zero
            // text ends the task with RET_GIFT_COUNT_ERROR, e.g. "0" parses but fails the count <=
            // 0 check.
            String giftCount = et_count.getText().toString().trim();
            if (!giftCount.equals("")) {
                String regex_count = "\\b(^\\d+$)\\b";
                if (ValidateUtil.isRegExp(giftCount, regex_count)) {
                    try {
                        count = Integer.parseInt(giftCount);
                    } catch (NumberFormatException e) {
                        return RET_GIFT_COUNT_ERROR;
                    }
                    if (count <= 0) {
                        return RET_GIFT_COUNT_ERROR;
                    }else{
                        req.setGiftCount(count);
                    }
                } else {
                    return RET_GIFT_COUNT_ERROR;
                }
            } else {
                return RET_GIFT_COUNT_ERROR;
            }

            // A null response counts as a network error; ret 2 means too little money, 3 a gift
            // that can no longer be sent, and any other value is treated as success, keeping the
            // response's message id and timestamp.
            SendGiftResponse resp = (SendGiftResponse) ConnectionService
                    .sendNoLogicMessage(req);
            if (resp == null) {
                return RET_NET_ERROR;
            } else {
                if (resp.getRet() == 2) {
                    return RET_NOT_ENOUGH_MONEY;
                } else if (resp.getRet() == 3) {
                    return RET_CAN_NOT_SEND;
                } else {
                    msgId = resp.getMsgId();
    				times = resp.getTimestamp();
    				Log.d(TAG, "msgId[%s] times[%s]", msgId, times);
                    return RET_SUC;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer ret) {
            // Results arriving after the activity began finishing are dropped entirely, including
            // closing the progress dialog and refreshing the balance.
            if (!isFinishing()) {
                cancelProgressDialog();
                getMyMoney();
                switch (ret) {
                case RET_SUC:
                    if (gift.hasAudio()) {
                        gift.startAudio(context);
                    }
                    ad.cancel();
                    UserVO toUser = new UserVO(true, toName);
                    String notice = null;
                    // Sex 1 and 2 pick the pronoun in the message; any other value leaves notice
                    // null.
                    switch (toUser.getUserInfo().getSex()) {
                    case 1:// 男
                        notice = "赠送成功，马上去和他聊天！";
                        break;
                    case 2:// 女
                        notice = "赠送成功，马上去和她聊天！";
                        break;
                    }
                    
                    // The gift is recorded locally as a chat entry from this user to the
                    // recipient, with the sent count and the server's message id and timestamp.
                    GiftNotify gn = new GiftNotify(new StringBuilder()
                            .append(gift.getG_id()).toString(), ConnectionService
                            .myInfo().getName(), count, toName);
                    Log.d(TAG, "gn insert log msgId = %s", msgId);
            		gn.insertChatLog(2, msgId, times);
                    CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
                    aBuilder.setTitle("赠送成功");
                    aBuilder.setMessage(notice);
                    aBuilder.setPositiveButton("马上去",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The chat is started from the application context, which
                                    // Android allows only with FLAG_ACTIVITY_NEW_TASK.
                                    Intent chatIntent = new Intent(context,
                                            ChatMainActivity.class);
                                    chatIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    chatIntent.putExtra(
                                            "com.pengim.chat.name", toName);
                                    context.startActivity(chatIntent);
                                }
                            });
                    aBuilder.setNegativeButton("稍后再说", null);
                    aBuilder.create().show();
                    
                    // 送礼物任务
                    TaskService.getInstance(context).doTask(
                            13, GiftGridActivity.this);
                    break;
                // On too little balance the send dialog closes and the alert offers the wallet
                // screen.
                case RET_NOT_ENOUGH_MONEY:
                    ad.cancel();
                    CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
                    bBuilder.setTitle("余额不足");
                    bBuilder.setMessage("您的余额不足，请充值！");
                    bBuilder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent(context,
                                            WalletActivity.class);
                                    startActivity(intent);
                                }
                            });
                    bBuilder.setNegativeButton("取消", null);
                    bBuilder.create().show();
                    break;
                case RET_NOT_EXIST:
                    break;
                case RET_CAN_NOT_SEND:
                    // The refused gift is removed from the grid by its index from the tap.
                    gList.remove(position);
                    giftAdapter.notifyDataSetChanged();
                    CustomToast.makeText(
                            context,
                            "此礼物已下架不能赠送，请选择其他礼物！",
                            Toast.LENGTH_SHORT).show();
                    ad.cancel();
                    break;
                // On a network or count error the send dialog stays open, so the user can correct
                // the count or try again.
                case RET_NET_ERROR:
                    CustomToast.makeText(
                            context,
                            "赠送失败，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case RET_GIFT_COUNT_ERROR:
                    CustomToast.makeText(
                            context,
                            "礼物数量必须为大于0的整数，请重新输入！",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }
}
