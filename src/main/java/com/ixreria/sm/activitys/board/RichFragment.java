/*
 * Loads a gift leaderboard in the background and shows it as a ranked list. reload stores the
 * filter, cancels any running task, clears the list, shows a progress dialog and starts a
 * BoardLoadTask. The task sends a request through ConnectionService, copies each entry's number
 * onto its UserVO and publishes each row so onProgressUpdate can add it with addItems.
 * onPostExecute then shows a notice for an empty or failed result. getMyView fills one row and
 * marks the first three positions with images and the rest with a rank number.
 */
package com.ixreria.sm.activitys.board;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardRequest;
import com.cybelix.net.messages.leaderboard.v2.GetLeaderBoardResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.BoardFragment;

import java.util.List;

/**
 * Leaderboard of users with their gift totals; BoardFragment's day, month or year filter picks the
 * board, and rows are added one by one as the task reads them.
 */
public class RichFragment extends BoardBaseFragment<UserVO> {
    /**
     * The most recently started task; reload and cancelTask cancel it only while its status is
     * RUNNING.
     */
    private BoardLoadTask task;
    /**
     * The filter last passed to reload. The task reads it in doInBackground to pick the request
     * and in onPostExecute to pick the empty-board text, and it stays 0 until reload sets it.
     */
    private int filter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restarts loading with the stored filter; reload does nothing more than store it unless
        // isStarted is true.
        reload(filter);
    }

    private class BoardLoadTask extends
            AsyncTask<String, IndexVO, Integer> {

        /**
         * Result codes from doInBackground that onPostExecute switches on; RET_SUC falls to the
         * default branch, so only the dialog is dismissed.
         */
        private static final int RET_SUC = 2;
        private static final int RET_NONE = 1;
        private static final int RET_FAIL = 3;
        private static final int RET_CANCEL = 4;


        @Override
        protected Integer doInBackground(String... params) {
            // Only the day, month and year filters build a request.
            GetLeaderBoardRequest req = null;
            switch (filter) {
                case BoardFragment.FILTER_DAY:// 日榜
                    req = new GetLeaderBoardRequest(27 + "," + 11);
                    break;
                case BoardFragment.FILTER_MONTH:// 月榜
                    req = new GetLeaderBoardRequest(27 + "," + 13);
                    break;
                case BoardFragment.FILTER_YEAR:// 年榜
                    req = new GetLeaderBoardRequest(27 + "," + 15);
                    break;
            }
            // A null response becomes RET_FAIL, which shows the failure notice.
            GetLeaderBoardResponse resp = (GetLeaderBoardResponse) ConnectionService
                    .sendNoLogicMessage(req);
            if (resp == null) return RET_FAIL;
            List<GetLeaderBoardResponse.Leaderboard> list = resp.getList();

            // An empty list returns RET_NONE before any row is published, so only the filter's
            // no-gifts notice appears.
            if (list.size() == 0) return RET_NONE;
            for (int i = 0; i < list.size(); i++) {
                GetLeaderBoardResponse.Leaderboard lb = list.get(i);
                // Checked before each entry so that a cancelled task stops publishing rows partway
                // through the list.
                if (isCancelled()) return RET_CANCEL;
                UserVO user = lb.getUser();
                String number = lb.getNumber();
                // The entry's number becomes the user's total money, which getMyView writes into
                // tv_money.
                user.setTotal_money(number);
                // IndexVO pairs the list index with the user; three entries give three publishes,
                // with indices 0, 1 and 2.
                publishProgress(new IndexVO(i, user));// 每成功获取一条炮友信息需要刷新UI
            }
            return RET_SUC;
        }


        @Override
        protected void onProgressUpdate(IndexVO... params) {
            // The first published row dismisses the dialog that reload showed, and each later row
            // calls cancelProgressDialog again.
            BaseActivity activity = (BaseActivity) context;
            activity.cancelProgressDialog();
            // 取消状态下不进行刷新
            if (!isCancelled()) addItems(params);

        }


        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed for every result, including results where no row was ever
            // published.
            BaseActivity activity = (BaseActivity) context;
            activity.cancelProgressDialog();

            switch (result) {
                // 如果数组为空提示无数据
                case RET_NONE:
                    switch (filter) {
                        case BoardFragment.FILTER_DAY:// 日榜
                            setVisibleNoticeView(View.VISIBLE, "今日无人送礼");
                            break;
                        case BoardFragment.FILTER_MONTH:// 月榜
                            setVisibleNoticeView(View.VISIBLE, "本月无人送礼");
                            break;
                        case BoardFragment.FILTER_YEAR:// 年榜
                            setVisibleNoticeView(View.VISIBLE, "本年度无人送礼");
                            break;
                    }
                    break;

                case RET_CANCEL:
                    // 任务取消：清除列表等待下次上拉更新
                    clearList(true);

                    break;
                case RET_FAIL:
                    setVisibleNoticeView(View.VISIBLE, "查询失败，请稍后再试");
                    break;
                default:
                    break;
            }
        }


        @Override
        protected void onCancelled() {
            // Empties any rows that were added before the cancellation.
            super.onCancelled();
            clearList(true);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.board_tab_item_top;
    }


    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent,
                             UserVO person) {
        ImageView head = (ImageView) convertView.findViewById(R.id.iv_photo);
        TextView username = (TextView) convertView.findViewById(R.id.tv_nick);
        ImageView sex = (ImageView) convertView.findViewById(R.id.iv_sex);
        TextView tv_total_money = (TextView) convertView.findViewById(R.id.tv_money);
        TextView tv_age = (TextView) convertView.findViewById(R.id.tv_age);
        LinearLayout ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
        ImageView iv_no = (ImageView) convertView.findViewById(R.id.iv_no);
        TextView tv_no = (TextView) convertView.findViewById(R.id.tv_no);

        // Both rank markers are hidden first because convertView may have been drawn for another
        // position; the switch below shows one of them again.
        iv_no.setVisibility(View.GONE);
        tv_no.setVisibility(View.GONE);
        tv_no.setTypeface(MyApp.getTypeface("fonts/black_number.ttf"));
        // 填充
        int age = person.getUserInfo().getAge();
        // A non-positive age is replaced, so an age of 0 is displayed as "23".
        if (age <= 0) age = 23;
        tv_age.setText(age + "");

        username.setText(person.getUserInfo().getNick());
        tv_total_money.setText(person.getTotal_money());

        // Type 2 users get the business icon whatever their sex; otherwise sex 1 gets the male
        // icon and any other value gets the female icon.
        if (person.getType() == 2) {
            sex.setImageResource(R.drawable.sm_business_icon);
        } else {
            if (person.getUserInfo().getSex() == 1) {
                sex.setImageResource(R.drawable.board_sex_male);
            } else sex.setImageResource(R.drawable.board_sex_female);
        }

        ImageService.getInstance(context).setImage(head, person.getUserInfo().getPhotoUrl(), R.drawable.pop_at_me, R.drawable.pop_at_me);

        person.setUpdated(false);
        // Positions 0 to 2 get a framed photo and a medal image; any later position shows its
        // one-based rank as text, so position 5 shows "6".
        switch (position) {
            case 0:
                head.setBackgroundResource(R.drawable.board_1);
                iv_no.setVisibility(View.VISIBLE);
                iv_no.setImageResource(R.drawable.board_no1);
                break;
            case 1:
                head.setBackgroundResource(R.drawable.board_2);
                iv_no.setVisibility(View.VISIBLE);
                iv_no.setImageResource(R.drawable.board_no2);
                break;
            case 2:
                head.setBackgroundResource(R.drawable.board_3);
                iv_no.setVisibility(View.VISIBLE);
                iv_no.setImageResource(R.drawable.board_no3);
                break;
            default:
                head.setPadding(2, 2, 2, 2);
                head.setBackgroundColor(0xffffffff);
                tv_no.setVisibility(View.VISIBLE);
                tv_no.setText(position + 1 + "");
                break;
        }
        // Row backgrounds cycle through the first three entries of itemBgs, so position 4 uses
        // itemBgs[1].
        ll_bg.setBackgroundResource(itemBgs[position % 3]);
        return convertView;
    }

    @Override
    public String getVOName(UserVO vo) {
        // Returns the UserVO's name rather than the nick that the row displays.
        return vo.getName();
    }


    @Override
    public void reload(int filter) {

        this.filter = filter;
        // fragment已经可用时进行重新加载，否则无妨
        if (isStarted) {
            // 取消之前的
            if (null != task && task.getStatus() == AsyncTask.Status.RUNNING)
                task.cancel(true);

            // Clearing before the new task starts keeps rows from the previous filter out of the
            // new board.
            clearList(true);
            setVisibleNoticeView(View.GONE);
            BaseActivity activity = (BaseActivity) context;
            activity.setProgressDialog("富豪榜", "加载中...", true);
            task = new BoardLoadTask();
            task.execute();
        }
    }

    @Override
    public void cancelTask() {
        // Only a running task is cancelled; a task that is pending or finished is left as it is.
        if (null != task && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
    }

}
