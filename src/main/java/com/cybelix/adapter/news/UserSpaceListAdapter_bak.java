/*
 * Binds a user's news posts into timeline rows: a date stamp, either emoji-parsed text or a
 * playable voice clip, an optional picture grid, a comment count and a praise control. Voice
 * playback state lives in two static fields, curAudio and isPlaying, which every instance shares;
 * setStartPlayingStatus and clearAudioPlayingStatus set them, so at most one clip is marked as
 * playing. Clicks open AllCommentsActivity, AllPraiseActivity or PicShowActivity with the post's
 * data. A praise click sends a UserPraiseRequest off the main thread and, on success, updates the
 * NewsVO, refreshes the list and may notify NewsFragment's handler.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.news.n.UserPraiseRequest;
import com.cybelix.net.messages.news.n.UserPraiseResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.MyNewsFragment;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.sm.activitys.news.other.AllPraiseActivity;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSpaceListAdapter_bak extends BaseAdapter {

    private Context context;
    private List<NewsVO> list;
    private LayoutInflater inflater;

    /**
     * Column count for the picture grid of the row being bound. getView sets it afresh for each
     * row that has pictures, so it carries no state from one row to the next.
     */
    private int column_num = 0;

    private UserVO spaceUser;

    /**
     * Width of one picture cell, computed once when the class loads from DensityUtil.dip2px with
     * the application instance and 80. The grid's width is this value times its column count.
     */
    private static final int PER_PIC_ITEM_SIZE = DensityUtil.dip2px(MyApp
            .getInstance(), 80);

    /**
     * URI of the clip marked as playing. Each voice row compares its content against it to choose
     * the play or pause icon. It is null when nothing is marked.
     */
    public static String curAudio;

    /**
     * Guards the play button: while this is true, a play click on any row does nothing until a
     * pause click clears it.
     */
    public static boolean isPlaying = false;

    public static void clearAudioPlayingStatus() {
        curAudio = null;
        isPlaying = false;
    }

    public static void setStartPlayingStatus(String audioUri) {
        isPlaying = true;
        curAudio = audioUri;
    }

    /**
     * This constructor sets no list, so getCount and getView need the list that the three-argument
     * constructor supplies.
     */
    public UserSpaceListAdapter_bak(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public UserSpaceListAdapter_bak(List<NewsVO> list, Context context, UserVO spaceUser) {
        this.list = list;
        this.context = context;
        this.spaceUser = spaceUser;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused without a holder, so each bind looks up every child view again and must
        // reset every visibility and listener it relies on.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_list_item, null);
        }
        View v = convertView;

        TextView tvShow = (TextView) convertView.findViewById(R.id.tv_show);
        // Hidden by default so that a recycled row which showed the long-text toggle does not keep
        // showing it.
        tvShow.setVisibility(View.GONE);

        final NewsVO news = list.get(position);


        // 设置状态图标和发布时间
        ImageView iv_round = (ImageView) v.findViewById(R.id.iv_round);
        ImageView view1 = (ImageView) v.findViewById(R.id.iv_yline);
        TextView tv_create_date = (TextView) v.findViewById(R.id.tv_create_date);
        // newsTime must split on "/" into at least five parts: index 1 is the month, 2 the day, 3
        // the hour and 4 the minute, while index 0 is dropped. A minute part of 5 is padded to 05
        // and 12 stays 12. Fewer than five parts throws ArrayIndexOutOfBoundsException.
        String[] date = news.getNewsTime().split("/");
        String time = date[1] + "月" + date[2]
                + "日 " + date[3] +
                ":" + ((date[4].length() == 1) ? "0" + date[4] : date[4]);
        tv_create_date.setText(time);

        final MTextView tv_content = (MTextView) v.findViewById(R.id.tv_content);
        final TextView tv_voice_seconds = (TextView) v.findViewById(R.id.tv_voice_seconds);
        final String content = news.getNewsContent();

        final FrameLayout flVoice = (FrameLayout) v.findViewById(R.id.fl_voice);

        final ImageView ivPlay = (ImageView) v.findViewById(R.id.iv_voice_play);
        final ImageView ivPause = (ImageView) v.findViewById(R.id.iv_voice_pause);
        // Type 1 is text and type 2 is voice. Any other type leaves the text and voice views as
        // the recycled row had them.
        switch (news.getNewsType()) {
            case 1:
                flVoice.setVisibility(View.GONE);
                tv_content.setVisibility(View.VISIBLE);
                tv_voice_seconds.setVisibility(View.GONE);
                iv_round.setImageResource(R.drawable.sm_round_msg);

                // Regex for bracketed tokens such as [smile]. It is passed with the content to
                // ExpressionUtil.getExpressionString, which builds the spannable shown in the row.
                String zhengze = "\\[[^\\]]+\\]";
                final SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, zhengze);
                tv_content.setMText(spannableString);
                tv_content.setTextSize(15);
                tv_content.setTextColor(context.getResources().getColor(R.color.store_comment));
                // Despite the name, this is the character length of the spannable, not a line
                // count.
                int lines = spannableString.length();
                Log.d("===================", "lines = " + lines);
                // Text longer than 130 characters is collapsed to its first 100 characters and
                // gets a toggle. For example, length 150 shows 100 characters plus "显示更多", while
                // length 120 shows in full with no toggle.
                if (lines > 130) {
                    tvShow.setVisibility(View.VISIBLE);
                    tvShow.setText("显示更多");
                    tvShow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The toggle reads its own label to learn the current state and
                            // mirrors it into news.setShowAll, so the choice survives scrolling
                            // and rebinding.
                            if (tvShow.getText().toString().equals("显示更多")) {
                                tv_content.setMText(spannableString);
                                tvShow.setText("收起");
                                news.setShowAll(true);
                            } else {
                                tv_content.setMText(spannableString.subSequence(0, 100));
                                tvShow.setText("显示更多");
                                news.setShowAll(false);
                            }
                        }
                    });
                    // Restores the state saved on the NewsVO when the row is rebound. The label is
                    // only changed for the expanded case because it was just set to the collapsed
                    // label above.
                    if (news.isShowAll()) {
                        tv_content.setMText(spannableString);
                        tvShow.setText("收起");
                    } else {
                        tv_content.setMText(spannableString.subSequence(0, 100));
                    }
                } else {
                    tv_content.setMText(spannableString);
                    tvShow.setVisibility(View.GONE);
                }

                break;
            case 2:
                tv_content.setVisibility(View.GONE);
                flVoice.setVisibility(View.VISIBLE);
                iv_round.setImageResource(R.drawable.sm_round_voice);

                // A row shows pause only when its content equals the static curAudio, so after
                // scrolling the icons still follow the single playing clip.
                if (curAudio != null && curAudio.equals(content)) {
                    ivPlay.setVisibility(View.GONE);
                    ivPause.setVisibility(View.VISIBLE);
                } else {
                    ivPlay.setVisibility(View.VISIBLE);
                    ivPause.setVisibility(View.GONE);
                }

                ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored while any clip is playing, so the user must pause first.
                        // Playback is started with MyNewsFragment.activityHandler as the handler
                        // argument.
                        if (!isPlaying) {
                            setStartPlayingStatus(content);
                            AudioService.getInstance().startPlay(content, MyNewsFragment.activityHandler);

                            ivPlay.setVisibility(View.GONE);
                            ivPause.setVisibility(View.VISIBLE);
                        }
                    }
                });

                ivPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops playback through AudioService without checking which row's clip is
                        // playing, then clears the shared status.
                        AudioService.getInstance().stopPlay();
                        clearAudioPlayingStatus();

                        ivPlay.setVisibility(View.VISIBLE);
                        ivPause.setVisibility(View.GONE);
                    }
                });

                // The duration comes from AudioService for this content URI and is displayed
                // followed by two apostrophes.
                int sec = AudioService.getInstance().getSeconds(content);
                tv_voice_seconds.setVisibility(View.VISIBLE);
                tv_voice_seconds.setText(sec + "''");

                break;
        }

        // 评论按钮
        TextView tv_comment = (TextView) v.findViewById(R.id.tv_comment);
        tv_comment.setText("评论：" + news.getAllCommentCount() + "条");
        tv_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllCommentsActivity.class);
                intent.putExtra("com.news.newsId", news.getNewsId());
                context.startActivity(intent);
            }
        });

        // 图片
        LinearLayout ll_image_text = (LinearLayout) v.findViewById(R.id.ll_image_text);
        // Any picture switches the status icon to the image icon, replacing the text or voice icon
        // set above.
        int picCount = news.getPicUriList().size();
        if (picCount > 0) {
            column_num = 3;
            iv_round.setImageResource(R.drawable.sm_round_img);
            ll_image_text.setVisibility(View.VISIBLE);

            TextView tv_total_upload_pic = (TextView) v.findViewById(R.id.tv_total_upload_pic);
            tv_total_upload_pic.setText("共上传" + picCount + "张图片");

            GridView gv_upload_pic = (GridView) v.findViewById(R.id.gv_upload_pic);
            // The same LayoutParams object is changed below and set again after the width is
            // chosen, which is what applies the new width.
            ViewGroup.LayoutParams lp = gv_upload_pic.getLayoutParams();
            gv_upload_pic.setLayoutParams(lp);

            lp.width = PER_PIC_ITEM_SIZE * 3;

            // Three columns by default; exactly four pictures use two columns. For example, 4
            // pictures give a grid two cells wide in two rows, while 5 pictures give three columns
            // and two rows.
            if (picCount == 4) {
                column_num = 2;
                lp.width = PER_PIC_ITEM_SIZE * 2;
            }

            gv_upload_pic.setLayoutParams(lp);

            gv_upload_pic.setNumColumns(column_num);
            gv_upload_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Builds parallel URL and path lists in picture order, so the clicked grid
                    // position indexes the same picture in PicShowActivity.
                    List<String> picUriList = new ArrayList<String>();
                    List<String> picPathList = new ArrayList<String>();
                    for (PictureVO pic : news.getPicUriList()) {
                        picUriList.add(pic.getUrl());
                        picPathList.add(pic.getPath());
                    }
                    Intent intent = new Intent(context, PicShowActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an
                    // Activity.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.pp.picList", (Serializable) picPathList);
                    intent.putExtra("com.pp.picUrlList", (Serializable) picUriList);
                    intent.putExtra("com.pp.picIndex", position);
                    intent.putExtra("com.pp.isEdit", false);
                    context.startActivity(intent);
                }
            });


            // A recycled grid keeps its adapter, so its list is swapped and refreshed rather than
            // a new adapter being built on every bind. The cast relies on this grid only ever
            // holding a PicGridViewAdapter.
            PicGridViewAdapter ad = (PicGridViewAdapter) gv_upload_pic.getAdapter();
            if (ad == null) {
                gv_upload_pic.setAdapter(new PicGridViewAdapter(context, news.getPicUriList()));
            } else {
                ad.list = news.getPicUriList();
                ad.notifyDataSetChanged();
            }


        } else {
            ll_image_text.setVisibility(View.GONE);
        }

        // 赞按钮
        View v_praise = v.findViewById(R.id.v_praise);
        if (news.isPraise()) {
            v_praise.setBackgroundResource(R.drawable.news_praised);
        } else {
            v_praise.setBackgroundResource(R.drawable.news_praise);
        }
        v_praise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Praising one's own post, or a post already marked praised, is rejected locally
                // before any request is sent.
                if (ConnectionService.myInfo().getName().equals(news.getName())) {
                    CustomToast.makeText(context, "不能赞自己", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (news.isPraise()) {
                    CustomToast.makeText(context, "已经赞过本条动态", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request runs in doInBackground off the main thread. onPostExecute runs on
                // the main thread, where the toasts and the list refresh happen.
                new AsyncTask<Void, Void, UserPraiseResponse>() {

                    @Override
                    protected UserPraiseResponse doInBackground(Void... params) {
                        UserPraiseRequest rqeust = new UserPraiseRequest();
                        rqeust.setNewID(news.getNewsId());
                        UserPraiseResponse response = (UserPraiseResponse)
                                ConnectionService.sendNoLogicMessage(rqeust);
                        return response;
                    }

                    @Override
                    protected void onPostExecute(UserPraiseResponse res) {
                        // A null response is reported as a failure.
                        if (res == null) {
                            CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else {
                            switch (res.getRet()) {
                                // Ret 1 means success: the post is marked praised, its count goes
                                // up by one, and notifyDataSetChanged rebinds the rows so the icon
                                // and count update.
                                case 1:
                                    news.setPraise(true);
                                    news.setAllPraiseCount(news.getAllPraiseCount() + 1);
                                    notifyDataSetChanged();

                                    // NewsFragment's handler receives a message with code 33,
                                    // status 1 and the post as payload only when isAcitvityAlive
                                    // is set. The success toast also appears only in that case.
                                    if (NewsFragment.isAcitvityAlive) {
                                        HandlerMessage hMsg = new HandlerMessage(33);
                                        Message toHandler = NewsFragment.activityHandler.obtainMessage();
                                        hMsg.setMessageStatus(1);
                                        hMsg.setObj(news);
                                        toHandler.obj = hMsg;
                                        NewsFragment.activityHandler.sendMessage(toHandler);
                                        CustomToast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 2:
                                    CustomToast.makeText(context, "已经赞过本条动态", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    CustomToast.makeText(context, "该动态已删除", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                }.execute();


            }
        });
        // 赞 数量
        TextView tv_praise = (TextView) v.findViewById(R.id.tv_praise);
        // The TextView's hint holds the format string and the praise count fills it in, so the
        // wording lives in the layout.
        tv_praise.setText(String.format(tv_praise.getHint().toString(), news.getAllPraiseCount()));

        // 查看所有点赞
        tv_praise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllPraiseActivity.class);
                intent.putExtra("com.news.newsId", news.getNewsId());
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * 测量子控件
     */
    private void measureView(View child) {

        // Falls back to match-parent width and wrap-content height when the child has no layout
        // params.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so a positive width in the params is
        // measured exactly and any other value leaves the width unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive height is measured exactly. Zero, wrap-content or match-parent are measured
        // with an unbounded spec, so the child reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public class PicGridViewAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Although private, the enclosing adapter assigns this list directly when a recycled grid
         * is rebound.
         */
        private List<PictureVO> list = null;

        public PicGridViewAdapter(Context c, List<PictureVO> list) {
            mContext = c;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when nothing is recycled. The image is set on every bind so a reused
            // cell shows the new picture, with loading_logo passed for both drawable arguments.
            View view = (convertView == null) ? View.inflate(mContext, R.layout.friend_circle_pic_grid_item, null) : convertView;

            PictureVO vo = list.get(position);

            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            ImageService.getInstance(mContext).setImage(iv_pic, vo.getUrl(),
                    R.drawable.loading_logo, R.drawable.loading_logo);


            return view;
        }
    }


}
