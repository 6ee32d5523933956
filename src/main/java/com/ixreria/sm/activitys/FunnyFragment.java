/*
 * Builds a tab screen of tiles that each open another activity or a web page, plus a back button
 * and a QR scan button. Scan results come back through onActivityResult, which sorts the text by
 * prefix into a store-follow flow, a discount flow, a web page, or an unsupported-code toast. The
 * follow flow runs getQruser, then showLikeDialog, then startLike, and the store fetched by
 * getQruser is kept in qruser for the later two steps. Network calls run in AsyncTasks whose
 * onPostExecute stops early once the fragment is detached. The host activity is cast to
 * BaseActivity for its progress and alert dialogs.
 */
package com.ixreria.sm.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.fingerguess.FingerGuessMain;
import com.cybelix.activitys.sign.SignActivity_v2;
import com.cybelix.activitys.telepathy.Lighten;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.wallet.PayCenterActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.friendmanage.FollowManager;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.cybelix.services.own.http.message.LikeStoreMessage;
import com.cybelix.services.own.http.message.coupon.ScanCodeDiscountMessage;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.zxing.activity.CaptureActivity;

public class FunnyFragment extends Fragment {
    private final static String TAG = "=====FunnyFragment=====";

    private RecyclingImageView btn_back;

    private LinearLayout ll_board, ll_mission, ll_yjzq, ll_tw, ll_sign, ll_finger_guess, ll_pay, ll_rm;

    private RecyclingImageView ivNews;

    /**
     * Store found by the last successful getQruser; it stays null until then, and showLikeDialog
     * and startLike read it without fetching it again.
     */
    private StoreVO qruser = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout is not attached to the container here and is
        // returned for the fragment framework to add.
        View v = inflater.inflate(R.layout.main_tab_server, null);
        ivNews = (RecyclingImageView) v.findViewById(R.id.iv_news);

        btn_back = (RecyclingImageView) v.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside SMMainActivity the button calls toggle() on that activity; in any other
                // host it closes the host activity instead.
                if (getActivity() instanceof SMMainActivity) {
                    ((SMMainActivity) getActivity()).toggle();
                } else {
                    getActivity().finish();
                }
            }

        });

        v.findViewById(R.id.btn_sm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开扫描界面scanIntent
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                // The request code 998 must match the check in onActivityResult, or scan results
                // will be ignored.
                startActivityForResult(openCameraIntent, 998);
            }
        });

        // When Constant.isSlidingMenu is false the back button is hidden for every host.
        if (!Constant.isSlidingMenu) v.findViewById(R.id.btn_back).setVisibility(View.GONE);

        ll_yjzq = (LinearLayout) v.findViewById(R.id.ll_yjzq);
        ll_yjzq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Lighten.class);
                startActivity(intent);
            }
        });

        ll_finger_guess = (LinearLayout) v.findViewById(R.id.ll_finger_guess);
        ll_finger_guess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FingerGuessMain.class);
                startActivity(intent);
            }
        });

        ll_board = (LinearLayout) v.findViewById(R.id.ll_board);
        ll_board.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityToFragment.class);
                // Uses the same host activity as the web tiles, but with fragId 4 and no data
                // bundle.
                intent.putExtra("fragId", 4);
                startActivity(intent);
            }
        });

        ll_mission = (LinearLayout) v.findViewById(R.id.ll_mission);
        ll_mission.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MissionListActivity.class);
                startActivity(intent);
            }
        });

        ll_rm = (LinearLayout) v.findViewById(R.id.ll_rm);
        ll_rm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = "";
                // MyApp.isTestApp() picks the test or the production string resource, so one build
                // can reach either server.
                if (MyApp.isTestApp())
                    url = getActivity().getResources().getString(R.string.business_hot_activity_test);
                // 热门活动
                else
                    url = getActivity().getResources().getString(R.string.business_hot_activity);

                Intent intentWeb = new Intent(getActivity(), ActivityToFragment.class);
                Bundle webArgs = new Bundle();
                // Page options go into a Bundle under com.mb.tb keys, stored as the data extra;
                // this tile asks for GPS and the user id, unlike goToUrl, which turns both off for
                // scanned links.
                webArgs.putString("com.mb.tb.webUrl", url);
                webArgs.putBoolean("com.mb.tb.isNeedGps", true);
                webArgs.putBoolean("com.mb.tb.isNeedUid", true);
                intentWeb.putExtra("data", webArgs);
                intentWeb.putExtra("fragId", 8);
                getActivity().startActivity(intentWeb);
            }
        });

        ll_sign = (LinearLayout) v.findViewById(R.id.ll_sign);
        ll_sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A result above zero shows a dialog instead of opening the sign activity; the
                // same value is then passed to showOkDialog.
                if (SignActivity_v2.isSigned() > 0) {
                    SignActivity_v2.showOkDialog(getActivity(), SignActivity_v2.isSigned());

                } else {
                    Intent intent = new Intent(getActivity(), SignActivity_v2.class);
                    startActivity(intent);
                }
            }
        });

        ll_pay = (LinearLayout) v.findViewById(R.id.ll_pay);
        ll_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayCenterActivity.class);
                startActivity(intent);
            }
        });

        ll_tw = (LinearLayout) v.findViewById(R.id.ll_tw);
        ll_tw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String webUrl = "";
                if (MyApp.isTestApp())
                    webUrl = getActivity().getResources().getString(R.string.tw_url_test);// 托晚
                else
                    webUrl = getActivity().getResources().getString(R.string.tw_url);// 托晚

                Intent intentWeb = new Intent(getActivity(), ActivityToFragment.class);
                Bundle webArgs = new Bundle();
                webArgs.putString("com.mb.tb.webUrl", webUrl);
                webArgs.putBoolean("com.mb.tb.isNeedGps", true);
                webArgs.putBoolean("com.mb.tb.isNeedUid", true);
                // Differs from the ll_rm tile only by the URL and the extra EXTRA_HAVE_JS_BACK
                // flag.
                webArgs.putBoolean("com.mb.tb.EXTRA_HAVE_JS_BACK", true);
                intentWeb.putExtra("data", webArgs);
                intentWeb.putExtra("fragId", 8);
                getActivity().startActivity(intentWeb);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the back button with the current user's round image on every resume.
        ConnectionService.myInfo().getUserInfo().setImageViewRound(btn_back, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows on ivNews the avatar of whoever sent the latest record, with comments taking priority
     * over news. Both counts zero hides the view; newsCount 3 with commentCount 0 shows the last
     * news sender; any nonzero commentCount shows the last comment sender.
     */
    public void loadPPUnread() {
        int newsCount = NewsRecVO.getNewsRecCount(ConnectionService.myInfo().getName());
        int commentCount = NewsRecVO.getCommentRecCount(ConnectionService.myInfo().getName());

        if (newsCount == 0 && commentCount == 0) {
            ivNews.setVisibility(View.GONE);
        } else {
            ivNews.setVisibility(View.VISIBLE);
            if (commentCount == 0) {
                NewsRecVO vo = NewsRecVO.getLastNewsRec(ConnectionService.myInfo().getName());
                UserVO user = new UserVO(true, vo.getName());
                user.getUserInfo().setImageViewOrg(ivNews, false);
            } else {
                NewsRecVO vo = NewsRecVO.getLastCommentRec(ConnectionService.myInfo().getName());
                UserVO user = new UserVO(true, vo.getName());
                user.getUserInfo().setImageViewOrg(ivNews, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only scans started with request 998 and finished with RESULT_OK are handled; a cancelled
        // scan does nothing.
        if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getExtras().getString("result").trim();

            // The order of checks matters: a text holding D_PRE_URL is treated as a store code
            // first, even if it also starts with http, and only then are the discount prefix and
            // plain http links tried.
            if (scanResult.indexOf(CaptureActivity.D_PRE_URL) >= 0) {
                // replace removes every copy of the prefix, and the rest must parse as an int;
                // prefix plus "1234" gives store 1234, while any other leftover throws and the
                // whole scanned text opens as a web page.
                String code = scanResult.replace(CaptureActivity.D_PRE_URL, "");
                try {
                    int storeId = Integer.parseInt(code);

                    doLike(storeId);

                } catch (Exception e) {
                    goToUrl(scanResult);
                }

            } else if (scanResult.indexOf(getResources().getString(R.string.scan_code_discount)) >= 0) {
                try {
                    // The discount prefix comes from a string resource and is stripped the same
                    // way; sId is final so the dialog listener can use it.
                    final int sId = Integer.parseInt(scanResult.replace(getResources().getString(R.string.scan_code_discount), ""));
                    CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity()).getMyAlertDialog();
                    aBuilder.setTitle("提示");
                    aBuilder.setMessage("感谢您光临本店，点击确定即可享受本店优惠 ");
                    aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UseDisCount ud = new UseDisCount(sId);
                            // Util.isCanUseCustomExecutor() decides between a new cached thread
                            // pool and the default executor from execute().
                            if (Util.isCanUseCustomExecutor())
                                ud.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), new Void[]{});
                            else
                                ud.execute(new Void[]{});
                        }

                    });
                    aBuilder.setNegativeButton("取消", null);

                    aBuilder.create().show();
                } catch (Exception e) {
                    goToUrl(scanResult);
                }
            } else if (scanResult.indexOf("http") == 0) {
                goToUrl(scanResult);
            } else {
                CustomToast.makeText(getActivity(), "目前不支持此二维码！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A store number equal to the user's own getPengNum() ends the flow with a toast, so users
     * cannot follow their own store.
     */
    private void doLike(int storeId) {

        if (storeId == ConnectionService.myInfo().getPengNum()) {
            CustomToast.makeText(getActivity(), "不能收藏自己的店铺!", Toast.LENGTH_SHORT).show();
        } else {
            getQruser(storeId);
        }
    }

    private void getQruser(final int storeId) {

        ((BaseActivity) getActivity()).setProgressDialog("识别二维码", "操作中...", true);
        // The store lookup sends the number as a string and runs in the background; the progress
        // dialog opened just before is closed in onPostExecute.
        new AsyncTask<Void, Void, GetStoreInfoMessage>() {

            @Override
            protected GetStoreInfoMessage doInBackground(Void... params) {

                return GetStoreInfoMessage.getMessage(storeId + "");

            }

            @Override
            protected void onPostExecute(GetStoreInfoMessage msg) {
                // Returns before touching the progress dialog when the fragment is detached, since
                // every later step needs the activity.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).cancelProgressDialog();
                // A null message or any status other than 1 counts as failure and leaves qruser
                // unchanged.
                if (msg == null || msg.getStatus() != 1) {
                    CustomToast.makeText(getActivity(), "获取商户数据失败，请检查您的网络或稍后再试！", Toast.LENGTH_SHORT).show();
                } else {
                    qruser = msg.getStore();
                    // Already following the store's uname shows a toast and skips the dialog.
                    if (FollowManager.getInstance().isFollowingExist(qruser.getUname(), ConnectionService.myInfo().getName())) {
                        CustomToast.makeText(getActivity(), "已经收藏过本商家", Toast.LENGTH_SHORT).show();
                    } else {
                        showLikeDialog(storeId);
                    }
                }
            }

        }.execute(new Void[]{});
    }

    private void showLikeDialog(final int storeId) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.qrcode_like_dialog, null);

        final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setCancelable(true);
        // setContentView is called after show(), replacing the dialog's default layout with the
        // inflated view.
        ad.show();

        ad.setContentView(view);

        RecyclingImageView iv_logo = (RecyclingImageView) view.findViewById(R.id.iv_logo);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

        // The logo is downloaded into iv_logo at size 200, cached under the path built by
        // genPicPath from the logo, a fixed tag and the store's uname.
        PictureService.downSetPic(qruser.getLogo0_0(), StoreVO.genPicPath(qruser.getLogo0_0(), "logo_0_0", qruser.getUname()), iv_logo, 200, null, null, null);
        tv_name.setText(qruser.getNickname());

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the follow request before closing the dialog; the request does not depend
                // on the dialog staying open.
                startLike(storeId);
                ad.dismiss();
            }
        });

    }

    private void startLike(final int storeId) {

        ((BaseActivity) getActivity()).setProgressDialog("关注店铺", "操作中...", true);
        new AsyncTask<Void, Void, LikeStoreMessage>() {

            @Override
            protected LikeStoreMessage doInBackground(Void... params) {
                // Sends the user's own number and name with the uid and uname of the store held in
                // qruser.
                LikeStoreMessage message = LikeStoreMessage.like(
                        ConnectionService.myInfo().getPengNum(), ConnectionService.myInfo().getName(), qruser.getUid(), qruser.getUname());
                return message;
            }

            @Override
            protected void onPostExecute(LikeStoreMessage result) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).cancelProgressDialog();
                if (result == null) {
                    CustomToast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
                } else {
                    int ret = result.getStatus();
                    String notice = null;
                    // Status 1 opens a chat with the store by its uname; any other status shows
                    // the server's info text in the failure toast, so notice is never null here.
                    if (ret == 1) {
                        notice = "关注成功";

                        Intent intent = new Intent(getActivity(), ChatMainActivity.class);
                        intent.putExtra("com.pengim.chat.name", qruser.getUname());
                        startActivity(intent);

                    } else {
                        notice = "关注失败（" + result.getInfo() + "）";
                    }

                    if (notice != null) {
                        CustomToast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }.execute(new Void[]{});
    }

    /**
     * Opens any scanned link in the web fragment (fragId 8) with GPS and user id both turned off.
     */
    private void goToUrl(String url) {

        Intent intent = new Intent(getActivity(), ActivityToFragment.class);
        Bundle args = new Bundle();
        args.putString("com.mb.tb.webUrl", url);
        args.putBoolean("com.mb.tb.isNeedGps", false);
        args.putBoolean("com.mb.tb.isNeedUid", false);
        intent.putExtra("data", args);
        intent.putExtra("fragId", 8);
        getActivity().startActivity(intent);
    }

    /**
     * Redeems a scan discount for store number sid and may follow that store first. The
     * constructor opens the progress dialog, so it must be built on the UI thread while the
     * fragment is attached. info carries the server's message from doInBackground to
     * onPostExecute.
     */
    public class UseDisCount extends AsyncTask<Void, Void, Integer> {

        private String info = null;
        private int sid;

        private UseDisCount(int sid) {
            ((BaseActivity) getActivity()).setProgressDialog("扫码优惠", "操作中...", true);
            this.sid = sid;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // 判断是否收藏
            UserVO storeVo = UserVO.getUserByNum(sid);
            // The store is looked up locally first and fetched from the network only when that
            // returns null.
            if (storeVo == null) {
                storeVo = UserVO.getUserFromNetByPPNum(sid);
            }
            boolean isFollow = false;

            // When the store cannot be found, the follow step is skipped but the discount is still
            // redeemed.
            if (storeVo != null) {
                // Users of type 4 compare sid with the store they are bound to rather than with
                // their own number.
                if (ConnectionService.myInfo().getType() == 4) {
                    // 其他商家扫描本商家
                    // 本商家为翼小二 判断是否收藏自己绑定的店铺
                    BindingStoreManage bStore = BindingStoreManage
                            .getInstance();
                    String bindId = bStore
                            .getBStoreIdOfLocal(ConnectionService.myInfo().getName());

                    // An empty local bind id triggers a network request; on status 1 the id and
                    // password are saved locally, and on null or any other status bindId stays
                    // empty.
                    if (bindId.equals("")) {// 本地没数据 找服务器要
                        bStore = bStore.getShopkeeperBStoreInfoFromNet(ConnectionService
                                .myInfo().getPengNum() + "");
                        if (bStore == null) {// 获取失败
                            bindId = "";
                        } else if (bStore.getStatus() == 1) {// 请求成功
                            bindId = bStore.getbStoreId();
                            bStore.setBStoreIdToLocal(bStore.getbStoreId(),
                                    ConnectionService.myInfo().getName());// 保存绑定信息
                            bStore.setBStorePwdOfLocal(bStore.getbSPwd(),
                                    ConnectionService.myInfo().getName());
                        }
                    }

                    // Following happens only for a known bind id that differs from sid and a store
                    // not followed yet: bindId "50" with sid 50 gives false, while sid 51 not yet
                    // followed gives true.
                    if (bindId.equals("")) {
                        isFollow = false;
                    } else if (Integer.parseInt(bindId) == sid) {
                        isFollow = false;
                    } else if (FollowManager.getInstance().isFollowingExist(storeVo.getName(), ConnectionService.myInfo().getName())) {
                        isFollow = false;
                    } else {
                        isFollow = true;
                    }
                    Log.e("msg", "sid=" + sid + "bindingId=" + bindId);
                } else {
                    // Other users skip the follow when sid is their own number or the store is
                    // already followed.
                    if (ConnectionService.myInfo().getPengNum() == sid) {
                        isFollow = false;
                    } else if (FollowManager.getInstance().isFollowingExist(storeVo.getName(), ConnectionService.myInfo().getName())) {
                        isFollow = false;
                    } else {
                        isFollow = true;
                    }
                }

                if (isFollow) {
                    // The follow call's result is ignored; redemption goes on either way.
                    LikeStoreMessage.like(ConnectionService.myInfo().getPengNum(), ConnectionService.myInfo().getName(), storeVo.getPengNum(), storeVo.getName());
                }
            }

            // A null reply returns null, which onPostExecute shows as a failure toast.
            ScanCodeDiscountMessage message = ScanCodeDiscountMessage.useCoupon(sid, ConnectionService.myInfo().getPengNum());
            if (message == null) {
                return null;
            }
            // info is saved before returning the status so onPostExecute can show it.
            info = message.getInfo();
            return message.getStatus();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (getActivity() == null) return;
            ((BaseActivity) getActivity()).cancelProgressDialog();
            // Nothing is shown while the activity is finishing, though the progress dialog has
            // already been closed.
            if (!getActivity().isFinishing()) {
                if (result == null) {
                    Toast.makeText(getActivity(), "使用优惠失败，请稍后重试",  Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-null status, success or not, opens a dialog showing the server's
                    // info text.
                    CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity()).getMyAlertDialog();
                    aBuilder.setTitle("提示");
                    aBuilder.setMessage(info + "");
                    aBuilder.setPositiveButton("确定", null);
                    aBuilder.setPositiveButtonColor(getResources().getColor(R.color.blue1));
                    aBuilder.create().show();

                }
            }
        }
    }
}
