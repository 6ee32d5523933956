/*
 * Shows a pull-to-refresh list of users in two tabs, online users and nearby users, each filtered
 * by a sex code. A refresh on the online tab goes straight to startTask. On the nearby tab it
 * first starts a LOCBaidu location request; the result arrives as handler message 8, and that
 * executer then calls startTask with the stored coordinates. GetOnlineTask fetches names through
 * ConnectionService, loads each UserVO in the background and collects them in allList. cList, the
 * list the adapter displays, receives them in pages: the first as soon as ten arrive or when the
 * task ends, later ones through onMore. The tab buttons and the filter popup both change shared
 * state and then ask the pull-down view to refresh.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pengim.R;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.SearchAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.net.messages.GetOnlineRequest;
import com.cybelix.net.messages.GetOnlineResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.task.TaskService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.PullDownView;
import com.ixreria.util.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener, PullDownView.OnPullDownListener {

    private static final String TAG = "=====SearchFragment=====";
    /**
     * Static, so shared by all instances; tracks whether the filter popup is open so the title
     * indicator image is swapped only on a real open or close.
     */
    private static boolean isWindowShown = false;
    public final static int TAB_INDEX_ONLINE = 0;
    public final static int TAB_INDEX_NEARBY = 1;
    public static final int FILTER_MALE = 1;
    public static final int FILTER_FEMALE = 2;
    public static final int FILTER_BOTH = 3;

    /**
     * Defaults to 0, so the online tab is active on creation and the first onRefresh in
     * onCreateView loads online users.
     */
    private int tabIndex;
    /**
     * Static, so shared by all instances; sent as the sex field of both request types and reset to
     * FILTER_BOTH on every onCreateView.
     */
    private static int filterIndex;
    /**
     * Longitude and latitude in millionths of a degree, set by the location executer before the
     * nearby request is built.
     */
    private int longitude;
    private int latitude;
    private LOCBaidu loc;
    private PullDownView mPullDownView;
    /**
     * cList is what the adapter displays; allList holds every user the current task has loaded,
     * and cList is filled from the front of it in pages of at most perPage.
     */
    private List<UserVO> cList;
    private List<UserVO> allList;
    private SearchAdapter adapter;
    private ScrollOverListView lv;

    private Button btnOnline;
    private Button btnNear;
    private ImageView iv_online;
    private ImageView iv_nearby;
    private BaseHandler myHandler;

    private TextView btn_all;
    private TextView btn_boy;
    private TextView btn_girl;
    private LinearLayout ll_boy;
    private LinearLayout ll_girl;
    private LinearLayout ll_all;
    private ImageView iv_all;
    private ImageView iv_boy_icon;
    private ImageView iv_girl_icon;
    private ImageView ib_select_btn;

    /**
     * Page size: ten users form the first page shown during a refresh, and each onMore adds up to
     * ten more.
     */
    private static final int perPage = 10;

    private PopupWindow popupWindow;
    private LinearLayout ll_title_middle;

    /**
     * The most recent task; onCancelled compares against it so a superseded task does not clear
     * its replacement's lists.
     */
    private GetOnlineTask goTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search, null);

        mPullDownView = (PullDownView) v.findViewById(R.id.pull_down_view);
        mPullDownView.setOnPullDownListener(this);

        cList = new ArrayList<UserVO>();
        allList = new ArrayList<UserVO>();

        lv = (ScrollOverListView) v.findViewById(R.id.pd_list);
        mPullDownView.setListView(lv);
        // The adapter is bound to cList, so only users copied from allList into cList appear on
        // screen.
        adapter = new SearchAdapter(cList, getActivity());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new MyItemClickListener());

        mPullDownView.enableAutoFetchMore(false, true, 1);

        iv_online = (ImageView) v.findViewById(R.id.iv_online);
        iv_nearby = (ImageView) v.findViewById(R.id.iv_nearby);

        btnOnline = (Button) v.findViewById(R.id.btn_online);
        btnOnline.setOnClickListener(this);
        btnNear = (Button) v.findViewById(R.id.btn_near);
        btnNear.setOnClickListener(this);

        v.findViewById(R.id.btn_back).setOnClickListener(this);

        ib_select_btn = (ImageView) v.findViewById(R.id.ib_select_btn);
        ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle);
        ll_title_middle.setOnClickListener(this);

        iv_online.setImageResource(R.drawable.business_search_tab_bg);
        iv_nearby.setVisibility(View.GONE);

        initFilterIndex();
        myHandler = new BaseHandler();
        // 8: location result message
        myHandler.addExecuter(8, new BaseHandler.Executer() {
            @Override
            public void execute(int msgType, int msgStatus, Object msgObj) {
                // The loc check ignores fixes when no nearby refresh is pending, and stopping and
                // nulling loc makes one fix trigger one request. Coordinates are scaled to integer
                // microdegrees, e.g. longitude 116.404 becomes 116404000, which fits an int
                // because 180 * 1e6 is below 2^31.
                if (msgType == 8 && loc != null) {
                    loc.stopLoc();
                    loc = null;
                    BDLocation location = (BDLocation) msgObj;
                    longitude = (int) (location.getLongitude() * 1e6);
                    latitude = (int) (location.getLatitude() * 1e6);
                    startTask();
                }
            }
        });

        // Starts the first load for the default online tab.
        onRefresh();

        return v;
    }

    // 默认显示男女
    private void initFilterIndex() {
        // FILTER_BOTH, so both sexes are requested until the popup sets another value.
        filterIndex = 3;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued location message, stops location updates and cancels the running task so
        // none of them goes on to act on this destroyed fragment.
        if (myHandler != null) {
            myHandler.removeMessages(8);
        }
        if (loc != null) {
            loc.stopLoc();
            loc = null;
        }
        if (goTask != null) {
            goTask.cancel(true);
        }
    }

    // ====BEGIN OnClickListener====

    @Override
    public void onClick(View v) {
        // A title tap opens the filter popup and marks the indicator as checked. Back toggles the
        // menu when hosted in SMMainActivity and otherwise finishes the activity. The tab buttons
        // act only when the tab actually changes: they swap the underline image and request a
        // refresh for the new tab.
        switch (v.getId()) {
        case R.id.ll_title_middle:
            if (isWindowShown == false) {
                isWindowShown = true;
                ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_check);
            }
            showPullDownBox();
            break;
        case R.id.btn_back:
            if (getActivity() instanceof SMMainActivity) {
                ((SMMainActivity) getActivity()).toggle();
            } else {
                getActivity().finish();
            }
            break;
        case R.id.btn_online:
            if (tabIndex != TAB_INDEX_ONLINE) {
                tabIndex = TAB_INDEX_ONLINE;
                iv_online.setVisibility(View.VISIBLE);
                iv_nearby.setVisibility(View.GONE);
                iv_online.setImageResource(R.drawable.business_search_tab_bg);
                mPullDownView.notifyToRefresh();
            }
            break;
        case R.id.btn_near:
            if (tabIndex != TAB_INDEX_NEARBY) {
                tabIndex = TAB_INDEX_NEARBY;
                iv_nearby.setVisibility(View.VISIBLE);
                iv_online.setVisibility(View.GONE);
                iv_nearby.setImageResource(R.drawable.business_search_tab_bg);
                mPullDownView.notifyToRefresh();
            }
        }

    }

    // ====END OnClickListener====

    // ====BEGIN OnPullDownListener====

    @Override
    public void onRefresh() {
        // Online refreshes start the task at once. Nearby refreshes only create a LOCBaidu
        // instance, and the task starts later, when the location executer receives message 8.
        switch (tabIndex) {
        case TAB_INDEX_ONLINE:
            startTask();
            break;

        case TAB_INDEX_NEARBY:
            // GPS定位
            loc = new LOCBaidu(getActivity().getApplicationContext(), myHandler, null);
            break;
        }
    }

    private void startTask() {
        // A still-running previous task is cancelled so its late results are dropped by the
        // isCancelled checks. The new task's constructor also clears both lists and refreshes the
        // adapter, so the list empties before loading begins.
        if (goTask != null && goTask.getStatus() == AsyncTask.Status.RUNNING) {
            goTask.cancel(true);// 中断掉上次的任务
        }
        allList.clear();
        goTask = new GetOnlineTask();
        goTask.execute();
    }

    @Override
    public void onMore() {
        // Pages from allList into cList. With 25 loaded and 10 shown, the first call copies
        // indices 10 to 19, and the second copies 20 to 24 because only 5 remain. When nothing is
        // left to show, it ends the load-more state and requests a full refresh instead.
        int allSize = allList.size();
        int curSize = cList.size();
        if (allSize == curSize) {
            mPullDownView.notifyDidMore();
            mPullDownView.notifyToRefresh();
        } else {
            if (allSize - curSize >= perPage) {
                for (int i = curSize; i < curSize + 10; i++) {
                    cList.add(allList.get(i));
                }
            } else {
                for (int i = curSize; i < allList.size(); i++) {
                    cList.add(allList.get(i));
                }
            }
            adapter.notifyDataSetChanged();
            mPullDownView.notifyDidMore();
        }

    }

    // ====END OnPullDownListener====

    private final class MyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the user detail screen, passing only the clicked user's name as the extra.
            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
            intent.putExtra("com.pengim.name", ((UserVO) adapter.getItem(position)).getName());
            startActivity(intent);
        }
    }

    // Boy 1; Girl 2; All 3;

    public void topWindowSign() {
        // 设置筛选按钮
        if (filterIndex == FILTER_MALE) {
            // Highlights the entry matching the current filter by tinting its text and setting its
            // icon. It uses the popup views that showPullDownBox assigns, so it must run after
            // they are inflated.
            btn_boy.setTextColor(getResources().getColor(R.color.theme_color));
            iv_boy_icon.setImageResource(R.drawable.business_search_boy);
        } else if (filterIndex == FILTER_FEMALE) {
            btn_girl.setTextColor(getResources().getColor(R.color.theme_color));
            iv_girl_icon.setImageResource(R.drawable.business_search_girl);
        } else if (filterIndex == FILTER_BOTH) {
            iv_all.setImageResource(R.drawable.business_search_all);
            btn_all.setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    // 弹出框
    public void showPullDownBox() {
        // Builds a new popup on every call and rebinds the filter view fields to it. The popup is
        // shown below the title with a y offset of one and a half times the title's bottom, e.g. a
        // bottom of 80 px gives 120 px. Each option dismisses the popup, which resets the
        // indicator through the dismiss listener, then stores the new filter and requests a
        // refresh.
        LayoutInflater layout = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = layout.inflate(R.layout.sm_search_pupopwindow_h, null);
        this.btn_all = (TextView) v.findViewById(R.id.btn_all);
        this.btn_boy = (TextView) v.findViewById(R.id.btn_boy);
        this.btn_girl = (TextView) v.findViewById(R.id.btn_girl);
        this.ll_boy = (LinearLayout) v.findViewById(R.id.ll_boy);
        this.ll_girl = (LinearLayout) v.findViewById(R.id.ll_girl);
        this.ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
        this.iv_all = (ImageView) v.findViewById(R.id.iv_all);
        this.iv_boy_icon = (ImageView) v.findViewById(R.id.iv_boy_icon);
        this.iv_girl_icon = (ImageView) v.findViewById(R.id.iv_girl_icon);

        switch (tabIndex) {
        case TAB_INDEX_ONLINE:
            this.btn_all.setVisibility(View.VISIBLE);
            break;
        case TAB_INDEX_NEARBY:
            this.btn_all.setVisibility(View.VISIBLE);
            break;
        }

        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable is set so the focusable popup can be dismissed by touches outside
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_height));

        popupWindow.setContentView(v);

        // 当界面消失时候更改头部标示状态
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isWindowShown == true) {
                    isWindowShown = false;
                    ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
                }
            }
        });

        // 设置弹窗的偏移位置
        popupWindow.showAtLocation((View) getView().findViewById(R.id.ll_search), Gravity.TOP, 0,
                (int) (ll_title_middle.getBottom() * 3) / 2);
        topWindowSign();

        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                filterIndex = FILTER_BOTH;
                mPullDownView.notifyToRefresh();
            }
        });

        ll_boy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                filterIndex = FILTER_MALE;
                mPullDownView.notifyToRefresh();
            }
        });

        ll_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                filterIndex = FILTER_FEMALE;
                mPullDownView.notifyToRefresh();
            }
        });

    }

    // ====BEGIN GetOnlineTask====
    private class GetOnlineTask extends AsyncTask<Integer, UserVO, Integer> {

        /**
         * Result codes from doInBackground: success with no users, success, a null response, and a
         * stop because the task was cancelled.
         */
        private static final int RET_NONE = 1; // 成功没有结果
        private static final int RET_SUC = 2;
        private static final int RET_FAIL = 3;
        private static final int RET_CANCEL = 4;

        /**
         * Captured when the task is constructed on the UI thread and used for the TaskService
         * calls made from the background thread.
         */
        private final FragmentActivity activity = getActivity();

        public GetOnlineTask() {
            // Runs on the thread that creates the task, clearing the displayed and loaded lists
            // before anything new arrives.
            cList.clear();
            allList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Reads the current tab when the background work starts and fetches the user names for
            // it with the current filter. It then loads each user with UserVO.getUserFromNet and
            // publishes it, skipping users that come back null. Cancellation is checked before
            // each user, so a cancelled task stops between network calls.
            switch (tabIndex) {
            case TAB_INDEX_ONLINE:
                GetOnlineRequest goReq = new GetOnlineRequest();
                goReq.setSex(filterIndex);
                GetOnlineResponse goResp = (GetOnlineResponse) ConnectionService.sendNoLogicMessage(goReq);
                if (goResp == null) {
                    // 请求失败
                    return RET_FAIL;
                }

                // 执行任务
                TaskService.getInstance(activity).doTask(5, activity);

                List<String> list = goResp.getList();
                if (list == null || list.size() == 0) {
                    return RET_NONE;
                }

                for (String name : list) {
                    if (isCancelled()) {// 异步任务被取消
                        return RET_CANCEL;
                    }
                    UserVO user = UserVO.getUserFromNet(name, true);
                    if (user != null) {
                        publishProgress(user);
                    }
                }
                break;

            case TAB_INDEX_NEARBY:
                GetNearPersonRequest req = new GetNearPersonRequest();
                req.setLongitude(longitude);
                req.setLatitude(latitude);
                req.setSex(filterIndex);
                GetNearPersonResponse resp = ConnectionService.getNearPerson(req);
                if (resp == null) {
                    // 请求失败
                    return RET_FAIL;
                }

                // 执行任务
                TaskService.getInstance(activity).doTask(4, activity);

                List<GetNearPersonResponse.NearPerson> nList = resp.getList();
                for (GetNearPersonResponse.NearPerson np : nList) {
                    if (isCancelled()) {// 异步任务被取消
                        return RET_CANCEL;
                    }
                    UserVO user = UserVO.getUserFromNet(np.getName(), true);
                    if (user != null) {
                        // Nearby results carry a distance, which is copied onto the loaded user's
                        // info.
                        user.getUserInfo().setDistance(np.getDistance());
                        publishProgress(user);
                    }
                }
                break;
            }

            return RET_SUC;
        }

        @Override
        protected void onProgressUpdate(UserVO... values) {
            // Updates that a task published before being cancelled are dropped so they do not mix
            // into a newer task's lists.
            if (isCancelled()) {
                return;
            }

            allList.add(values[0]);
            // On exactly the tenth user, the first page is shown and the pull-down state is
            // finished; later users only accumulate in allList for onMore.
            if (allList.size() == perPage) {
                cList.addAll(allList);
                adapter.notifyDataSetChanged();
                sendFinish();
            }
        }

        @Override
        protected void onPostExecute(Integer ret) {
            switch (ret) {
            case RET_SUC:
                // With fewer than ten users, the threshold in onProgressUpdate was never reached,
                // so the partial list is shown here. With ten or more, the first page is already
                // on screen.
                if (allList.size() < perPage) {
                    cList.addAll(allList);
                    adapter.notifyDataSetChanged();
                    sendFinish();
                }
                break;
            case RET_NONE:
                sendFinish();
                CustomToast.makeText(getActivity(), "没有符合条件的用户", Toast.LENGTH_SHORT).show();
                break;
            case RET_FAIL:
                sendFinish();
                CustomToast.makeText(getActivity(), "查询失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                break;
            case RET_CANCEL:
                cList.clear();
                allList.clear();
                sendFinish();
                break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task that startTask has already replaced returns here, leaving the new
            // task's lists alone.
            if (goTask != this) {
                return;
            }
            cList.clear();
            adapter.notifyDataSetChanged();
            allList.clear();
        }

        private void sendFinish() {
            // Ends whichever pull-down state is active: a refresh if the view reports one in
            // progress, otherwise a load.
            if (mPullDownView.mIsRefreshing) {
                mPullDownView.notifyDidRefresh();
            } else {
                mPullDownView.notifyDidLoad();
            }
        }

    }
    // ====END GetOnlineTask====

}
