/*
 * Binds a list of NewsVO posts into reusable feed rows. Each row shows the poster's avatar and
 * nick, which both open their user space, and a date rebuilt from a slash-separated time string.
 * It also shows either text with expression spans and a show-more toggle or a voice clip with
 * play/pause, plus an optional picture grid and the praise and comment counts. Audio state lives
 * in two static fields shared by every instance and by callers of the static setters, and each
 * bind compares its clip with curAudio. A praise tap sends a background request, updates the
 * NewsVO in place and, on success, posts a message to NewsFragment's handler.
 */
package com.cybelix.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.users.AllCommentsActivity;
import com.ixreria.sm.activitys.news.other.AllPraiseActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.news.n.UserPraiseRequest;
import com.cybelix.net.messages.news.n.UserPraiseResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.widget.MyGridView;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.FriendNewsFragment;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.MTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendCircleListAdapter extends BaseAdapter
{
    /**
     * Width of one picture cell in pixels: 80dp converted once at class load using the application
     * context. The grid width below is two or three times this.
     */
    private static final int PER_PIC_ITEM_SIZE=DensityUtil.dip2px(MyApp.getInstance(), 80);
    /**
     * The two-argument constructor stores the caller's list object itself, not a copy, so rows
     * always read the caller's current contents by position.
     */
    private List<NewsVO> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Static, so the flag is shared by every adapter instance. While it is true, play taps on any
     * row are ignored.
     */
    public static boolean isPlaying = false;
    /**
     * Holds the content string of the clip marked as playing. A row whose own content equals it is
     * bound with the pause icon showing.
     */
    public static String curAudio;
    
    /**
     * Shared by all getView calls, but it is set to 3, or to 2 for exactly four pictures, right
     * before each use.
     */
    private int column_num = 0;
    
    /**
     * Called from the pause listener after AudioService.stopPlay, so a later play tap is accepted
     * again.
     */
    public static void clearAudioPlayingStatus() {
        isPlaying = false;
        curAudio = null;
    }
    
    /**
     * Sets both fields together so the gate in the play listener and the icon check during binding
     * agree.
     */
    public static void setStartPlayingStatus(String audioUri) {
        isPlaying = true;
        curAudio = audioUri;
    }
    
    /**
     * Starts with an empty ArrayList owned by this adapter, so getCount is 0 until that list holds
     * items.
     */
    public FriendCircleListAdapter(Context context) {
        this.list = new ArrayList<NewsVO>();
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public FriendCircleListAdapter(List<NewsVO> list, Context context)
    {
        super();

        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A recycled row still carries the visibility, text and listeners of the post it showed
        // before, so each section below sets them again for this post.
        View v = convertView;
        
        if(v==null)
        {
            v = inflater.inflate(R.layout.friendo_list_item, null);
        }
        //加号按钮 
        final TextView tvShow=((TextView)(v.findViewById(R.id.tv_show)));
        // Hidden by default. Only text posts longer than 130 characters make it visible again.
        tvShow.setVisibility(View.GONE);
        final NewsVO news = list.get(position);
        // Built from the poster's name and used for the avatar, the nick, the type badge and the
        // user-space intent.
        final UserVO user = new UserVO(true, news.getName());
        /************************************** 语音 **************************************/
        final TextView tv_voice_seconds = (TextView) v.findViewById(R.id.tv_voice_seconds);
        /************************************** 评论 **************************************/
        TextView tv_comment = (TextView) v.findViewById(R.id.tv_comment);
        // The view's hint text serves as the format pattern, and the post's total comment count
        // fills it.
        tv_comment.setText(String.format(tv_comment.getHint().toString(), news.getAllCommentCount()));
        /************************************** 头像 **************************************/
        RecyclingImageView iv_head = (RecyclingImageView) v.findViewById(R.id.iv_head);
        user.getUserInfo().setImageViewRoundCorner(iv_head, false);
        iv_head.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSpaceActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                // Activity.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.userspace.name", user.getName());
                context.startActivity(intent);
            }
        });
        /************************************** 昵称 **************************************/
        TextView tv_nick = (TextView) v.findViewById(R.id.tv_nick);
        tv_nick.setText(user.getUserInfo().getNick());
        tv_nick.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSpaceActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.userspace.name", user.getName());
                context.startActivity(intent);
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllCommentsActivity.class);
                intent.putExtra("com.news.newsId", news.getNewsId());
                context.startActivity(intent);
            }
        });
        /************************************** 商家标识 **************************************/
        ImageView iv_usertype = (ImageView) v.findViewById(R.id.iv_usertype);
        
        // Only user type 2 gets the sm_business_icon badge. Every other type hides the badge, so a
        // recycled row never keeps it.
        if (user.getType() == 2) {
            iv_usertype.setImageResource(R.drawable.sm_business_icon);
            iv_usertype.setVisibility(View.VISIBLE);
        } else {
            iv_usertype.setVisibility(View.GONE);
        }
        /************************************** 日期 **************************************/
        TextView tv_create_date = (TextView) v.findViewById(R.id.tv_create_date);
        // Requires at least five '/'-separated parts, or indexing below throws. Parts 1 to 4
        // become month, day, hour and minute, and only the minute is zero-padded. For example
        // "x/3/7/9/5" gives "3月7日 9:05".
        String[] date = news.getNewsTime().split("/");
        String time = new StringBuilder(date[1]).append("月").append(date[2]).append("日 ")
                .append(date[3]).append(":").append(date[4].length() == 1 ? "0" + date[4] : date[4])
                .toString();
        tv_create_date.setText(time);
        /************************************** content **************************************/
        final MTextView tv_content = (MTextView) v.findViewById(R.id.tv_content);
        final String content = news.getNewsContent();
        FrameLayout flVoice = (FrameLayout) v
                .findViewById(R.id.fl_voice);
        final ImageView ivPlay = (ImageView) v.findViewById(R.id.iv_voice_play);
        final ImageView ivPause = (ImageView) v.findViewById(R.id.iv_voice_pause);
        // Type 1 is text and type 2 is voice. Any other type leaves the content and voice views as
        // the recycled row had them.
        switch (news.getNewsType()) {
            case 1:
                // show Text
                flVoice.setVisibility(View.GONE);
                tv_content.setVisibility(View.VISIBLE);
                tv_voice_seconds.setVisibility(View.GONE);
                
                // 把表情加入到内容中
                String zhengze = "\\[[^\\]]+\\]";
                // The pattern matches square-bracketed tokens such as "[abc]". ExpressionUtil
                // returns a span built from the content with that pattern, and the later
                // truncation and toggle work on this span.
                final SpannableString spannableString = ExpressionUtil.getExpressionString(context,
                        content, zhengze);
                tv_content.setMText(spannableString);
                tv_content.setTextSize(15);
                tv_content.setTextColor(context.getResources().getColor(R.color.store_comment));

                // 读取lines
                int lines = spannableString.length();
                // Despite its name, lines is the character length of the span, not a count of
                // rendered lines.
                Log.d("===================", "lines = " + lines);
                
                // Posts over 130 characters collapse to their first 100. For example, a
                // 150-character post shows 100 characters and "显示更多"; a tap shows all 150 and
                // "收起".
                if (lines > 130) {
                    // 显示加号按钮
                    tvShow.setVisibility(View.VISIBLE);
                    tvShow.setText("显示更多");
                    tvShow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The toggle branches on the button's current text, so these strings
                            // must match the ones set at bind time exactly.
                            if (tvShow.getText().toString().equals("显示更多")) {
                                tv_content.setMText(spannableString);
                                tvShow.setText("收起");
                                // The expanded state is stored on the NewsVO so that it survives
                                // scrolling and rebinding, where a recycled view would otherwise
                                // forget it.
                                news.setShowAll(true);
                            } else {
                                tv_content.setMText(spannableString.subSequence(0, 100));
                                tvShow.setText("显示更多");
                                news.setShowAll(false);
                            }
                        }
                    });
                    // Restores the stored state. The collapsed branch needs no text change because
                    // "显示更多" was set just above.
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
                tvShow.setVisibility(View.GONE);
                
                // For voice posts the content string is the clip reference passed to AudioService.
                // The pause icon shows only on the row whose clip is current.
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
                        // A tap while any clip is playing does nothing. Playback callbacks go to
                        // FriendNewsFragment's handler, not to this adapter.
                        if (!isPlaying) {
                            setStartPlayingStatus(content);
                            AudioService.getInstance().startPlay(content,
                                    FriendNewsFragment.activityHandler);
                            ivPlay.setVisibility(View.GONE);
                            ivPause.setVisibility(View.VISIBLE);
                        }
                    }
                });
                ivPause.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Playback is stopped first and the shared status cleared after, so
                        // another clip can start. Only this row's icons are switched back here.
                        AudioService.getInstance().stopPlay();
                        FriendCircleListAdapter.clearAudioPlayingStatus();
                        ivPlay.setVisibility(View.VISIBLE);
                        ivPause.setVisibility(View.GONE);
                    }
                });
                
                // The clip length comes from AudioService for the same content string and is shown
                // with two apostrophes, e.g. 12 gives "12''".
                int sec = AudioService.getInstance().getSeconds(content);
                tv_voice_seconds.setVisibility(View.VISIBLE);
                tv_voice_seconds.setText(new StringBuilder(String.valueOf(sec)).append("''")
                        .toString());
                break;
            default:
                break;
        }
        /************************************** 图片 **************************************/
        LinearLayout ll_image_text = (LinearLayout) v.findViewById(R.id.ll_image_text);
        // getPicUriList must not be null here; an empty list hides the picture block.
        int picCount = news.getPicUriList().size();
        if (picCount > 0) {
            // The default is 3 columns, 3 cells wide. Exactly four pictures use a 2×2 grid
            // instead, 2 × PER_PIC_ITEM_SIZE wide.
            column_num = 3;
            ll_image_text.setVisibility(View.VISIBLE);
            TextView tv_total_upload_pic = (TextView) v.findViewById(R.id.tv_total_upload_pic);
            tv_total_upload_pic.setText("共上传" + picCount + "张图片");

            MyGridView gv_upload_pic = (MyGridView) v.findViewById(R.id.gv_upload_pic);
            // The grid's existing LayoutParams object is changed in place, so the new width
            // applies to this same grid.
            ViewGroup.LayoutParams lp=gv_upload_pic.getLayoutParams();
            lp.width=PER_PIC_ITEM_SIZE*3;
            if (picCount == 4){
                column_num = 2;
                lp.width=PER_PIC_ITEM_SIZE*2;
            }
            gv_upload_pic.setNumColumns(column_num);
            gv_upload_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                    // Builds parallel url and path lists in picture order, so the clicked index
                    // points to the same picture in both extras.
                    List<String> picUriList = new ArrayList<String>();
                    List<String> picPathList = new ArrayList<String>();
                    for (PictureVO pic : news.getPicUriList()){
                        picUriList.add(pic.getUrl());
                        picPathList.add(pic.getPath());
                    }
                    Intent intent = new Intent(context, PicShowActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.pp.picList", (Serializable) picPathList);
                    intent.putExtra("com.pp.picUrlList", (Serializable) picUriList);
                    intent.putExtra("com.pp.picIndex", index);
                    intent.putExtra("com.pp.isEdit", false);
                    context.startActivity(intent);
                }
            });
            // A grid taken from a recycled row keeps its adapter. Its list is swapped for this
            // post's pictures and refreshed, and only a fresh grid gets a new adapter. The cast
            // expects that any adapter on this grid is a PicGridViewAdapter.
            PicGridViewAdapter ad = ((PicGridViewAdapter) gv_upload_pic.getAdapter()) ;
            if (ad == null)
                gv_upload_pic.setAdapter(new PicGridViewAdapter(context, news.getPicUriList()));
            else
            {
            	ad.list = news.getPicUriList();
            	ad.notifyDataSetChanged();
            }
        } else {
            ll_image_text.setVisibility(View.GONE);
        }

        /************************************** 点赞 **************************************/
        View v_praise = v.findViewById(R.id.v_praise);
        // The icon reflects the post's local praised flag, which the success path below sets.
        if (news.isPraise())
        {
            v_praise.setBackgroundResource(R.drawable.news_praised);
        }
        else
        {
            v_praise.setBackgroundResource(R.drawable.news_praise);
        }
        v_praise.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Posters cannot praise their own posts. The logged-in user's name is compared
                // with the post's author name.
                if (ConnectionService.myInfo().getName().equals(news.getName())) {
                    Toast.makeText(context, "不能赞自己", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // The local flag is checked first, so an already-praised post sends no request.
                if (news.isPraise()) {
                    Toast.makeText(context, "已经赞过本条动态", Toast.LENGTH_SHORT).show();
                } else {
                    // The request runs on a background thread. onPostExecute runs on the UI
                    // thread, where the toasts are shown and the NewsVO is changed.
                    new AsyncTask<Void, Void, UserPraiseResponse>() {
                        
                        @Override
                        protected UserPraiseResponse doInBackground(Void... params) {
                            UserPraiseRequest rqeust = new UserPraiseRequest();
                            rqeust.setNewID(news.getNewsId());
                            UserPraiseResponse response = (UserPraiseResponse) ConnectionService
                                    .sendNoLogicMessage(rqeust);
                            return response;
                        }
                        
                        @Override
                        protected void onPostExecute(UserPraiseResponse res) {
                            // A null response gets a generic failure toast. Ret 1 means the praise
                            // succeeded, 2 and 3 are reported by toast, and any other value is
                            // ignored.
                            if (res == null) {
                                Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            } else {
                                switch (res.getRet()) {
                                    case 1://赞成功
                                        // Only the model changes here. This row's icon and count
                                        // text are updated the next time getView binds it.
                                        news.setPraise(true);
                                        news.setAllPraiseCount(news.getAllPraiseCount() + 1);
                                        // Message code 33, with status 1 and the updated NewsVO,
                                        // goes to NewsFragment's handler only while
                                        // NewsFragment.isAcitvityAlive is true.
                                        if (NewsFragment.isAcitvityAlive) {
                                            HandlerMessage hMsg = new HandlerMessage(33);
                                            Message toHandler = NewsFragment.activityHandler.obtainMessage(); 
                                            hMsg.setMessageStatus(1);
                                            hMsg.setObj(news);
                                            toHandler.obj = hMsg;
                                            NewsFragment.activityHandler.sendMessage(toHandler);
                                        }
                                        break;
                                    case 2:
                                        Toast.makeText(context, "已经赞过本条动态", Toast.LENGTH_SHORT).show();
                                        break;
                                
                                    case 3:
                                        Toast.makeText(context, "该动态已删除", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        }
                    }.execute();
                }
            }
        });
        /************************************** 点赞数目 **************************************/
        TextView tv_praise = (TextView) v.findViewById(R.id.tv_praise);
        // Same hint-as-pattern format as the comment count, filled with the praise total.
        tv_praise.setText(String.format(tv_praise.getHint().toString(), news.getAllPraiseCount()));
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
     * Measures a child with both parent specs UNSPECIFIED and size 0. getChildMeasureSpec then
     * gives an EXACTLY spec for a fixed pixel size, and an UNSPECIFIED spec for match or wrap.
     * When the child has no LayoutParams, full width and wrapped height are assumed.
     */
    @SuppressWarnings("deprecation")
	private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Log.d("===================", "p.w[%d] p.h[%d]", p.width, p.height);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(0,
        		0, p.height);
        Log.d("===================", "childWidthSpec[%d] childHeightSpec[%d]", childWidthSpec,
                childHeightSpec);
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Collapses a TextView to 5 rendered lines and lets a button toggle it to its full line count.
     * It must be run with two TextViews, the content view first and the button second; any other
     * count returns -1.
     */
    private class MoreTextTask extends AsyncTask<TextView, Void, Integer> {
        
        private TextView tvContent;
        
        private TextView tvShow;
        
        @Override
        protected Integer doInBackground(TextView... params) {
            if (2 != params.length)
                return -1;
            tvContent = params[0];
            tvShow = params[1];
            int lines = tvContent.getLineCount();
            return lines;
        }
        
        @Override
        protected void onPostExecute(final Integer lines) {
            // Five or fewer lines hides the button. For example, 8 lines shows 5 at first, and
            // tapping "显示更多" sets 8 lines and "收起".
            if (lines <= 5) {
                // 不显示加号按钮
                tvShow.setVisibility(View.GONE);
            } else {
                // 显示加号按钮
                tvShow.setVisibility(View.VISIBLE);
                Log.d("===================", "lines = " + lines);
                // 拿到lines进行处理
                if (lines > 5) {
                    tvContent.setLines(5);
                    tvShow.setVisibility(View.VISIBLE);
                    tvShow.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Like the toggle in getView, this branches on the button's current
                            // text rather than stored state.
                            if (tvShow.getText().toString().equals("显示更多")) {
                                tvContent.setLines(lines);
                                tvShow.setText("收起");
                            } else {
                                tvContent.setLines(5);
                                tvShow.setText("显示更多");
                            }
                        }
                    });
                }
            }
        }
    }

   /**
    * Supplies one image cell per PictureVO in the grid. The outer adapter writes its list field
    * directly when a recycled grid is reused.
    */
   public class PicGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<PictureVO> list = null;
        
        public PicGridViewAdapter(Context c, List<PictureVO> list) {
            mContext = c;
            this.list = list;
        }
        
        public int getCount() {
            return list.size();
        }
        
        public Object getItem(int position) {
            return list.get(position);
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Recycled cells are reused, and a new cell is inflated only when none is passed in.
            if(null == view )
                view = View.inflate(mContext, R.layout.friend_circle_pic_grid_item, null);

            RecyclingImageView iv_pic = (RecyclingImageView) view
                    .findViewById(R.id.iv_pic);
            
            PictureVO vo = list.get(position);
            // Each cell loads its picture from the item's url and local path into the recycled
            // image view.
            PictureService.downSetPic(vo.getUrl(), vo.getPath(), iv_pic, 120, null, null, null);
            return view;
        }
    }
}
