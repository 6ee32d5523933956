/*
 * Shows two grids of users: the people the current user follows and the people following them.
 * Each resume refills both lists from FollowManager, pads them with empty cells, and shows the
 * user's own head image in both panels. Tapping a head image or a panel label starts a rotation of
 * rl_main, and the visible panel is swapped once the rotation passes its midpoint. Other code can
 * ask for a list refresh through sendMessage, which routes through myHandler.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrilia.util.RotateAnimation;
import com.pengim.R;
import com.cybelix.activitys.users.FindFriendActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.FriendWallGridAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.friendmanage.FollowManager;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendWallFragment_bak extends Fragment implements View.OnClickListener, RotateAnimation.InterpolatedTimeListener {

    /**
     * 关键词：选中的标签页ID
     */
    public static final String KEY_TAB_ID = "com.pengim.tabId";

    /**
     * Tab value for the list of people following the user; TAB_FOLLOWING below is the other
     * choice.
     */
    public static final int TAB_FOLLOWER = 1;

    /**
     * 我关注的人
     */
    public static final int TAB_FOLLOWING = 2;

    /**
     * Static, so every instance shares one value, and setArguments on any instance changes it for
     * all.
     */
    public static int tabId = TAB_FOLLOWING;

    private TextView tvChatName;
    private LinearLayout ll_me_attention, ll_attention_me;
    private TextView tv_a_me, tv_me_a;

    private RelativeLayout rl_main;
    private RecyclingImageView iv_head, iv_head_am;
    private GridView gv_friend_follower, gv_friend_following;

    private Context context;
    private List<UserVO> listFollower, listFollowing;
    private FriendWallGridAdapter adapterFollower, adapterFollowing;

    private float cX = 0.0f, cY = 0.0f;
    private RotateAnimation rotateAnim = null;
    /**
     * Id of the last clicked view, kept so that setHint, which runs later from the animation
     * callback, knows which panel to show.
     */
    private int btn_id;

    /**
     * Queues an empty message on myHandler; with WHAT_LOAD_LIST it reloads both lists, which needs
     * onCreateView to have created the lists and adapters.
     */
    public void sendMessage(int what) {
        myHandler.sendEmptyMessage(what);
    }

    @Override
    public void setArguments(Bundle args) {
        // getInt yields 0 when the key is absent, and 0 is treated as "keep the current tabId".
        int ret = args.getInt(KEY_TAB_ID);
        if (ret != 0) {
            tabId = ret;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.friend_wall_bak, null);
        // initUi must run before initData, because initData reads the size of rl_main, which
        // initUi looks up.
        initUi(v);
        initData();

        // These list objects are the ones given to the adapters; loadList clears and refills them
        // in place rather than replacing them.
        listFollowing = new ArrayList<UserVO>();
        listFollower = new ArrayList<UserVO>();
        adapterFollowing = new FriendWallGridAdapter(context, listFollowing);
        gv_friend_following.setAdapter(adapterFollowing);
        gv_friend_following.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position can land on one of the null padding cells added by blankList.
                UserVO user = listFollowing.get(position);
                // 空格子不响应点击
                if (user != null) {
                    toInfoActivity(user.getName());
                }
            }
        });

        adapterFollower = new FriendWallGridAdapter(context, listFollower);
        gv_friend_follower.setAdapter(adapterFollower);
        gv_friend_follower.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserVO user = listFollower.get(position);
                // 空格子不响应点击
                if (user != null) {
                    toInfoActivity(user.getName());
                }
            }
        });
        return v;
    }

    /**
     * 跳转到用户信息页面
     *
     * @param name
     */
    private void toInfoActivity(String name) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("com.pengim.name", name);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so follow changes made elsewhere show up, then clears the
        // follower notification.
        loadList();
        loadHead();
        NotifyManager.getInstance(getActivity()).clearFollowerNotify();
    }

    /**
     * For each list: fill from FollowManager, pad to a full grid row, then notify its adapter so
     * the grid redraws.
     */
    private void loadList() {
        listFollowing.clear();
        listFollowing.addAll(FollowManager.getInstance().getFollowings());
        blankList(listFollowing);
        adapterFollowing.notifyDataSetChanged();

        listFollower.clear();
        listFollower.addAll(FollowManager.getInstance().getFollowers());
        blankList(listFollower);
        adapterFollower.notifyDataSetChanged();
    }

    /**
     * 给list添加空格子，补满到3的倍数
     *
     * @param list
     */
    private void blankList(List<UserVO> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int more = list.size() % 3;
        if (more == 1) {
            list.add(null);
            list.add(null);
        } else if (more == 2) {
            list.add(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initUi(View v) {
        // Sets the context that toInfoActivity, the title button and the adapters use later.
        context = getActivity();
        tvChatName = (TextView) v.findViewById(R.id.tvChatName);
        ll_me_attention = (LinearLayout) v.findViewById(R.id.ll_me_attention);
        ll_attention_me = (LinearLayout) v.findViewById(R.id.ll_attention_me);
        rl_main = (RelativeLayout) v.findViewById(R.id.rl_main);
        iv_head = (RecyclingImageView) v.findViewById(R.id.iv_head);
        iv_head_am = (RecyclingImageView) v.findViewById(R.id.iv_head_am);
        tv_me_a = (TextView) v.findViewById(R.id.tv_me_a);
        tv_a_me = (TextView) v.findViewById(R.id.tv_a_me);
        gv_friend_following = (GridView) v.findViewById(R.id.gv_friend_wall);
        gv_friend_follower = (GridView) v.findViewById(R.id.gv_friend_wall_am);
        tvChatName.setText("好友墙");
        v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The back button is only shown when Constant.isSlidingMenu is true.
        if (!Constant.isSlidingMenu) {
            v.findViewById(R.id.btn_back).setVisibility(View.GONE);
        }
        v.findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FindFriendActivity.class);
                startActivity(intent);
            }
        });
        iv_head.setOnClickListener(this);
        iv_head_am.setOnClickListener(this);
        tv_me_a.setOnClickListener(this);
        tv_a_me.setOnClickListener(this);
    }

    private void loadHead() {
        // Both panels show the current user's own image.
        ConnectionService.myInfo().getUserInfo().setImageViewRound(iv_head, false);
        ConnectionService.myInfo().getUserInfo().setImageViewRound(iv_head_am, false);
    }

    public void initData() {
        cX = rl_main.getWidth() / 2.0f;
        cY = rl_main.getHeight() / 2.0f;
    }

    /**
     * 点击后为true，动画转到一半切换列表后置为false
     */
    private boolean enableRefresh;

    /**
     * Sets the refresh flag and remembers the clicked id, then starts a rotation about the centre
     * of rl_main. iv_head and tv_a_me pass true, while iv_head_am and tv_me_a pass false; any
     * other id starts no animation.
     */
    @Override
    public void onClick(View v) {
        enableRefresh = true;
        RotateAnimation rotateAnim = null;
        float cX = rl_main.getWidth() / 2.0f;
        float cY = rl_main.getHeight() / 2.0f;
        btn_id = v.getId();
        if (btn_id == R.id.iv_head) {
            rotateAnim = new RotateAnimation(cX, cY, true);
        } else if (btn_id == R.id.iv_head_am) {
            rotateAnim = new RotateAnimation(cX, cY, false);
        } else if (btn_id == R.id.tv_a_me) {  // 点击了 他关注我
            rotateAnim = new RotateAnimation(cX, cY, true);
        } else if (btn_id == R.id.tv_me_a) { // 点击了 我关注他
            rotateAnim = new RotateAnimation(cX, cY, false);
        }
        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);
            // Keeps rl_main in the animation's final state after it ends.
            rotateAnim.setFillAfter(true);
            rl_main.startAnimation(rotateAnim);
        }
    }


    /**
     * InterpolatedTime取值范围0--1,表示动画从开始到结束的执行百分比，动画执行到一半（InterpolatedTime>0.5）时切换列表
     */
    @Override
    public void interpolatedTime(float interpolatedTime) {
        // Called for each animation frame, so the flag makes the swap happen once per click; with
        // frames at 0.3, 0.55 and 0.8, only 0.55 triggers setHint.
        if (enableRefresh && interpolatedTime > 0.5f) {
            setHint();
            enableRefresh = false;
        }
    }

    /**
     * 动画转到一半时调用
     */
    public void setHint() {
        // Shows one panel and hides the other, by the id saved in onClick; for any other id the
        // visibility stays unchanged.
        if (btn_id == R.id.iv_head || btn_id == R.id.tv_a_me) { // 1. 点击我 切换到他的，显示 (他关注了我)列表
            ll_attention_me.setVisibility(View.VISIBLE);
            ll_me_attention.setVisibility(View.GONE);
        } else if (btn_id == R.id.iv_head_am || btn_id == R.id.tv_me_a) { // 2. 点击他  切换到我的，显示 (我关注的人)列表
            ll_me_attention.setVisibility(View.VISIBLE);
            ll_attention_me.setVisibility(View.GONE);
        }
    }

    /**
     * Message code that the handler maps to loadList.
     */
    public static final int WHAT_LOAD_LIST = 0x01;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment, and loadList runs there.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOAD_LIST:
                    loadList();
                    break;

                default:
                    break;
            }
            ;
        }
    };
}
