/*
 * Binds a list of NewsVO posts to rows inflated from news_list_item, caching each row's child
 * views in a ViewHolder kept as the row's tag so recycled rows skip the lookups. getView fills the
 * author header, a text, link-card or voice body, a picture grid, the praise state with praiser
 * heads, up to two preview comments and a share action, and attaches listeners that start other
 * activities or background tasks. A praise tap sends a request through ConnectionService in an
 * AsyncTask, edits the shared NewsVO, calls notifyDataSetChanged so the next getView redraws it,
 * and posts message 33 to NewsFragment's handler when that fragment is alive. Playback state lives
 * in the static fields isPlaying and curAudio, which all instances share, and a row shows its
 * pause icon when curAudio equals its clip. Comment clips that are not local files are downloaded
 * on a cached thread pool before they play.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.model.PictureVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.news.PraisePeopleVO;
import com.cybelix.model.tag.TagVO;
import com.cybelix.net.messages.news.n.UserPraiseCancelRequest;
import com.cybelix.net.messages.news.n.UserPraiseCancelResponse;
import com.cybelix.net.messages.news.n.UserPraiseRequest;
import com.cybelix.net.messages.news.n.UserPraiseResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.MyNewsFragment;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MTextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class UserSpaceListAdapter extends BaseAdapter
{
    
    /**
     * Global playback flag shared by every adapter instance. It is set through
     * setStartPlayingStatus and cleared through clearAudioPlayingStatus, and play taps check it to
     * decide whether to start a clip.
     */
    public static boolean isPlaying = false;
    /**
     * The content string of the clip now playing, or null when nothing plays. getView compares it
     * with a voice post's content or a voice comment's content to pick the play or pause icon when
     * a row is rebound.
     */
    public static String curAudio;
    
    private List<NewsVO> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Grid column count for the picture grid. Each getView call writes it before reading it, so it
     * holds no state between rows even though it is an instance field.
     */
    private int column_num = 0;
    /**
     * Taken once in the constructor and passed to commentDateConvert for every row, so rows are
     * dated against the moment the adapter was built, not the moment they are drawn.
     */
    private String currentDate[];

    /**
     * Cached pool that runs only the comment voice downloads through executeOnExecutor. The praise
     * tasks use plain execute() instead.
     */
    private Executor exec;

    /**
     * Keeps the caller's list by reference. getCount and getView read it directly, so additions or
     * removals by the caller show up after notifyDataSetChanged, and the list must not be null.
     */
    public UserSpaceListAdapter(List<NewsVO> list, Context context)
    {
        super();
        this.list = list;
        this.context = context;
        this.inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.currentDate = DateTimeConvertUtil.getCurrentDateArray();
        exec = ThreadPoolUtil.newCachedThreadPool();
    }

    /**
     * Resets the shared playback state to "nothing playing". Callers run it right after
     * AudioService.stopPlay so the flags match the player.
     */
    public static void clearAudioPlayingStatus()
    {
        UserSpaceListAdapter.curAudio = null;
        UserSpaceListAdapter.isPlaying = false;
    }
    
    /**
     * Marks a clip as playing before AudioService.startPlay is called, so a rebind during playback
     * already shows that row's pause icon.
     */
    public static void setStartPlayingStatus(String audio)
    {
        UserSpaceListAdapter.isPlaying = true;
        UserSpaceListAdapter.curAudio = audio;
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

    /**
     * The position serves as the id, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Matches a bracketed token: an opening '[', one or more characters that are not ']', and a
     * closing ']', such as "[abc]". It is handed to ExpressionUtil.getExpressionString for post
     * text and text comments.
     */
    private String zhengze = "\\[[^\\]]+\\]";
    

    /**
     * Builds or rebinds one row. Because rows are recycled, each view whose look depends on the
     * item is first reset (usually to GONE) and then set again from the NewsVO at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A non-null convertView was made by this method earlier, so its tag is always a
        // ViewHolder.
        ViewHolder holder = null;
        if (convertView != null)
        {
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            // Inflated without a parent. The ListView attaches the returned row itself.
            convertView = inflater.inflate(R.layout.news_list_item, null);
            holder = new ViewHolder();
            holder.tvShow = (TextView) convertView.findViewById(R.id.tv_show);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.tv_create_date = (TextView) convertView
                    .findViewById(R.id.tv_create_date);
            holder.iv_usertype = (ImageView) convertView
                    .findViewById(R.id.iv_usertype);
            holder.tv_content = (MTextView) convertView
                    .findViewById(R.id.tv_content);
            
            holder.rlVoice = (RelativeLayout) convertView
                    .findViewById(R.id.rl_voice);
            holder.ivPlay = (ImageView) convertView
                    .findViewById(R.id.iv_voice_play);
            holder.ivPause = (ImageView) convertView
                    .findViewById(R.id.iv_voice_pause);
            
            holder.tv_comment = (TextView) convertView
                    .findViewById(R.id.tv_comment);
            holder.v_praise = convertView.findViewById(R.id.v_praise);

            holder.ll_do_praise = (LinearLayout) convertView
                    .findViewById(R.id.ll_do_praise);
            holder.tv_praise = (TextView) convertView
                    .findViewById(R.id.tv_praise);
            holder.v_other_content_spilt = convertView
                    .findViewById(R.id.v_other_content_spilt);
            holder.praiseHeadView = (GridView) convertView
                    .findViewById(R.id.gv_praise_preson);
            holder.tv_total_upload_pic = (TextView) convertView
                    .findViewById(R.id.tv_total_upload_pic);
            holder.gv_upload_pic = (GridView) convertView
                    .findViewById(R.id.gv_upload_pic);
            holder.tv_voice_seconds = (TextView) convertView
                    .findViewById(R.id.tv_voice_seconds);
            holder.ll_image_text = (LinearLayout) convertView
                    .findViewById(R.id.ll_image_text);
            holder.v_u_t_f = convertView.findViewById(R.id.v_u_t_f);
            holder.v_u_t_m = convertView.findViewById(R.id.v_u_t_m);
            holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.tv_age_sex = (TextView) convertView
                    .findViewById(R.id.tv_age_sex);
            holder.tv_phone_model = (TextView) convertView
                    .findViewById(R.id.tv_phone_model);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            
            holder.ll_comments = (LinearLayout)convertView.findViewById(R.id.ll_comments);
            holder.ll_comment1 = (LinearLayout)convertView.findViewById(R.id.ll_comment1);
            holder.ll_comment2 = (LinearLayout)convertView.findViewById(R.id.ll_comment2);

            holder.ll_dynamic_pic = (LinearLayout)convertView.findViewById(R.id.ll_dynamic_pic);
            holder.iv_dynamic_pic = (ImageView)convertView.findViewById(R.id.iv_dynamic_pic);
            holder.tv_dynamic_pic = (TextView)convertView.findViewById(R.id.tv_dynamic_pic);
            
            // Storing the holder as the tag lets a recycled row reuse these lookups in the branch
            // above.
            convertView.setTag(holder);
       
        }
        
        final NewsVO news = list.get(position);
        // Avatar, nick, type, age and sex come from the UserVO looked up by the post's name, not
        // from the NewsVO itself.
        UserVO user = UserVO.getUserByName(news.getName());
        
        // The "show more" toggle is hidden by default. Only the text branch shows it again, for
        // long posts.
        holder.tvShow.setVisibility(View.GONE);
        ImageService.getInstance(context).setImage(holder.iv_head, user.getUserInfo().getPhotoUrl(),
                R.drawable.default_head, R.drawable.default_head);
        // Tapping the avatar opens the author's page through UserVO.startActivityFromName, passing
        // false.
        holder.iv_head.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                UserVO.startActivityFromName(news.getName(), context, false);
            }
        });
        
        holder.tv_nick.setText(user.getUserInfo().getNick());
        
        holder.iv_usertype.setVisibility(View.GONE);
        holder.tv_age_sex.setVisibility(View.GONE);
        // User type 2 shows the type icon in place of the age and sex badge. Any other type shows
        // the age badge.
        if (user.getType() == 2)
        {
            holder.iv_usertype.setVisibility(View.VISIBLE);
        }
        else
        {
            // The age is turned into a String because setText(int) would treat the number as a
            // string resource id.
            holder.tv_age_sex.setText(user.getUserInfo().getAge() + "");
            // Sex 1 gets the m background. Any other value, 0 included, gets the f background.
            if (user.getUserInfo().getSex() == 1)
            {
                holder.tv_age_sex.setBackgroundResource(R.drawable.m_sex_age_bg);
            }
            else
            {
                holder.tv_age_sex.setBackgroundResource(R.drawable.f_sex_age_bg);
            }
            holder.tv_age_sex.setVisibility(View.VISIBLE);
        }
        
        // Both badges are hidden first. u_type 1 shows the f badge and 2 shows the m badge, with
        // level 1 to 3 picking the drawable. A level outside 1 to 3 leaves the badge visible with
        // whatever background it already had, and any other u_type shows neither badge.
        holder.v_u_t_f.setVisibility(View.GONE);
        holder.v_u_t_m.setVisibility(View.GONE);
        int level = news.getU_type_lev();
        switch (news.getU_type())
        {
            case 1:
                holder.v_u_t_f.setVisibility(View.VISIBLE);
                if (level == 1)
                {
                    holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_1);
                }
                else if (level == 2)
                {
                    holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_2);
                }
                else if (level == 3)
                {
                    holder.v_u_t_f.setBackgroundResource(R.drawable.f_l_3);
                }
                break;
             case 2:
                holder.v_u_t_m.setVisibility(View.VISIBLE);
                if (level == 1)
                {
                    holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_1);
                }
                else if (level == 2)
                {
                    holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_2);
                }
                else if (level == 3)
                {
                    holder.v_u_t_m.setBackgroundResource(R.drawable.m_l_z_3);
                }
                break;
        }
        
        // Tag id 0 means no tag. Otherwise the name comes from TagVO.tagMap, and getRandomBg
        // supplies a pair used as [background drawable, text color resource], so the colors can
        // change each time the row is rebound.
        int tag = news.getU_tag_id();
        holder.tv_tag.setVisibility(View.GONE);
        if (tag != 0)
        {
            TagVO.Tag vo = TagVO.tagMap.get(tag);
            holder.tv_tag.setText(vo.getName());
            int[] coloArray = TagVO.getRandomBg();
            holder.tv_tag.setTextColor(context.getResources().getColor(coloArray[1]));
            holder.tv_tag.setBackgroundResource(coloArray[0]);
            holder.tv_tag.setVisibility(View.VISIBLE);
        }
        
        
        holder.tv_create_date.setText(DateTimeConvertUtil.commentDateConvert(
                news.getNewsTime(), currentDate));
        
        final String content = news.getNewsContent();
        
        // Types 1 and 3 show text (3 also adds a link card) and type 2 shows the voice bar. Other
        // types fall through the switch without touching these body views.
        switch (news.getNewsType())
        {
            case 1:
            case 3:
                {
                    holder.rlVoice.setVisibility(View.GONE);
                    holder.tv_content.setVisibility(View.VISIBLE);
                    final SpannableString spannableString = ExpressionUtil
                            .getExpressionString(context, content, zhengze);
                    holder.tv_content.setMText(spannableString);
                    holder.tv_content.setTextSize(14);
                    holder.tv_content.setTextColor(context.getResources()
                            .getColor(R.color.text_color));
                    // This counts characters in the span, not lines. Over 130 characters the text
                    // is cut to its first 100 with a toggle: a 200-character post first shows 100
                    // characters, while a 130-character post is shown whole with no toggle.
                    final int lines = spannableString.length();
                    Log.d("===================","lines = "+lines);
                    if(lines >130){
                        holder.tvShow.setVisibility(View.VISIBLE);
                        holder.tvShow.setText("显示更多");
                        // A final copy is needed because holder is reassigned above, and the
                        // anonymous listener can only capture a final or effectively final local.
                        final ViewHolder holder1 =  holder;
                        holder.tvShow.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The branch is chosen by the toggle's current label. The choice
                                // is also saved through news.setShowAll, so the expanded or
                                // collapsed state survives recycling and is restored by the check
                                // below.
                                if(holder1.tvShow.getText().toString().equals("显示更多")){
                                    holder1.tv_content.setMText(spannableString);
                                    holder1.tvShow.setText("收起");
                                    news.setShowAll(true);
                                }else{
                                    holder1.tv_content.setMText(spannableString.subSequence(0, 100));
                                    holder1.tvShow.setText("显示更多");
                                    news.setShowAll(false);
                                }
                            }
                        });
                        // Restores the saved state when the row is rebound: an expanded post shows
                        // its full text with the collapse label.
                        if(news.isShowAll()){
                            holder.tv_content.setMText(spannableString);
                            holder.tvShow.setText("收起");
                        }else{
                            holder.tv_content.setMText(spannableString.subSequence(0, 100));
                        }
                    }else{
                        holder.tv_content.setMText(spannableString);
                        holder.tvShow.setVisibility(View.GONE);
                    }
                       
                    //链接文件           
                    if (news.getNewsType() == 3) {
                        holder.ll_dynamic_pic.setVisibility(View.VISIBLE);
                        holder.tv_dynamic_pic.setText(news.getShareTilte());
                        holder.ll_dynamic_pic.setOnClickListener(new OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                // The link opens in ActivityToFragment with fragId 8 and a Bundle
                                // under "data" holding the share URL and three false flags.
                                Intent intentWeb = new Intent(context, ActivityToFragment.class);
                                Bundle webArgs = new Bundle();
                                webArgs.putString("com.mb.tb.webUrl", news.getShareUrl());
                                webArgs.putBoolean("com.mb.tb.isNeedGps", false);
                                webArgs.putBoolean("com.mb.tb.isNeedUid", false);
                                webArgs.putBoolean("com.mb.tb.isShowTop", false);
                                intentWeb.putExtra("data", webArgs);
                                intentWeb.putExtra("fragId", 8);
                                context.startActivity(intentWeb);
                            }
                        });
                        ImageService.getInstance(context).setImage(holder.iv_dynamic_pic, news.getPicUriList().get(0).getUrl(),
                                R.drawable.lbxiangji, R.drawable.lbxiangji);
                    }else{
                        holder.ll_dynamic_pic.setVisibility(View.GONE);
                    }
                    break;
                }
            // For voice posts the content string is the clip reference handed to AudioService, and
            // the same string is what curAudio is compared against.
            case 2:
                {
                    holder.tv_content.setVisibility(View.GONE);
                    holder.ll_dynamic_pic.setVisibility(View.GONE);
                    holder.rlVoice.setVisibility(View.VISIBLE);
                    // The pause icon shows only when this post's clip is the one recorded as
                    // playing. Otherwise the play icon shows.
                    if (curAudio != null && curAudio.equals(content))
                    {
                        holder.ivPlay.setVisibility(View.GONE);
                        holder.ivPause.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.ivPlay.setVisibility(View.VISIBLE);
                        holder.ivPause.setVisibility(View.GONE);
                    }
                    final ViewHolder holder1 =  holder;
                    holder.ivPlay.setOnClickListener(new OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            // A play tap starts only when nothing is playing. While any other clip
                            // plays, this tap does nothing.
                            if (!isPlaying)
                            {//不在播放状态
                                setStartPlayingStatus(content);
                                // 播放
                                AudioService.getInstance().startPlay(content,MyNewsFragment.activityHandler);
                                holder1.ivPlay.setVisibility(View.GONE);
                                holder1.ivPause.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    
                    // Pause stops whatever AudioService is playing and clears the shared state,
                    // whichever clip it was.
                    holder.ivPause.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 停止播放
                            AudioService.getInstance().stopPlay();
                            clearAudioPlayingStatus();
                            
                            holder1.ivPlay.setVisibility(View.VISIBLE);
                            holder1.ivPause.setVisibility(View.GONE);
                        }
                    });
                    
                    // Duration in seconds from AudioService, shown with a '' suffix, so 12 reads
                    // as 12''.
                    int seconds = AudioService.getInstance().getSeconds(content);
                    holder.tv_voice_seconds.setText(seconds+"''");
                    break;
                }
        }
        // The view's hint serves as the format pattern for the total comment count, so the layout
        // hint must hold one placeholder that fits that count.
        holder.tv_comment
                .setText(String
                        .format(holder.tv_comment
                                .getHint()
                                .toString(),
                                news.getAllCommentCount()));
        // Opens the full comment list with the post id and the author's name as extras.
        holder.tv_comment.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context,AllCommentsActivity.class);
                intent.putExtra("com.news.newsId", news.getNewsId());
                intent.putExtra("com.comment.toName", news.getName());
                context.startActivity(intent);
            }
        });

        holder.ll_image_text.setVisibility(View.GONE);
        // Type 3 pictures belong to the link card, so the count is forced to 0 to keep the picture
        // grid hidden.
        int picCount = news.getPicUriList().size();
        if (news.getNewsType() == 3) {
            picCount = 0;
        }
        if (picCount > 0)
        {
            holder.ll_image_text.setVisibility(View.VISIBLE);
            holder.tv_total_upload_pic.setText("共上传"+picCount+"张图片");
            // One picture gets 1 column, two or four pictures get 2 (four becomes a 2x2 square),
            // and any other count gets 3. The grid width is always three item widths: five
            // pictures give 3 columns in two rows.
            column_num = 3;
            ViewGroup.LayoutParams lp = holder.gv_upload_pic.getLayoutParams();
            lp.width = PicGridViewAdapter.PER_PIC_ITEM_SIZE* 3;
            if (picCount == 1)
            {
                column_num = 1;
            }
            if (picCount == 2)
            {
                column_num = 2;
            }
            if (picCount == 4)
            {
                column_num = 2;
            }
            holder.gv_upload_pic.setLayoutParams(lp);

            holder.gv_upload_pic.setNumColumns(column_num);
            
            // Builds parallel URL and path lists from every PictureVO and passes the tapped index.
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when context is not an Activity.
            holder.gv_upload_pic.setOnItemClickListener(new OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    List<String> picUriList = new ArrayList<String>();
                    List<String> picPathList = new ArrayList<String>();
                    for(PictureVO pic : news.getPicUriList()){
                        picUriList.add(pic.getUrl());
                        picPathList.add(pic.getPath());
                    }
                
                    Intent intent = new Intent(context, PicShowActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.pp.picList", (Serializable) picPathList);
                    intent.putExtra("com.pp.picUrlList", (Serializable) picUriList);
                    intent.putExtra("com.pp.picIndex", position);
                    intent.putExtra("com.pp.isEdit", false);
                    context.startActivity(intent);
                }
            });
            
            // A recycled row already has a grid adapter, so only its list and item height are
            // swapped before notifyDataSetChanged. A new adapter is made only the first time.
            PicGridViewAdapter ad = (PicGridViewAdapter)holder.gv_upload_pic.getAdapter();
            if (ad == null) {
                ad = new PicGridViewAdapter(context,
                        news.getPicUriList(), holder.gv_upload_pic);
                // Grids with one or two columns use the taller maximum item height. Three-column
                // grids use the standard height.
                if(column_num == 1||column_num == 2){
                    ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
                }else{
                    ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
                }

                holder.gv_upload_pic.setAdapter(ad);
            }
            else {
                ad.setList(news.getPicUriList());
                if(column_num == 1||column_num == 2){
                    ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_MAX_HEIGHT);
                }else{
                    ad.setItemHeight(PicGridViewAdapter.PER_PIC_ITEM_HEIGHT);
                }
                ad.notifyDataSetChanged();
            }

        }
        
        // The icon shows whether the current user has already praised this post.
        if (news.isPraise())
        {// 是否为赞过按钮
            holder.v_praise.setBackgroundResource(R.drawable.news_praised);
        }
        else
        {
            holder.v_praise.setBackgroundResource(R.drawable.news_praise);
        }
        
        // news.isPraise() is read when the tap happens, so each tap sends the opposite of the
        // state at that moment: a cancel request if praised, a praise request if not.
        holder.ll_do_praise.setOnClickListener(new OnClickListener()
        { // 赞/取消赞

            @Override
            public void onClick(View v)
            {
                if (news.isPraise())
                {
                    new AsyncTask<Void, Void, UserPraiseCancelResponse>()
                    {
                        @Override
                        protected UserPraiseCancelResponse doInBackground(
                                Void... params)
                        {
                            // The request runs in doInBackground so the network call stays off the
                            // main thread. A null response is shown as a failure toast in
                            // onPostExecute.
                            UserPraiseCancelRequest request = new UserPraiseCancelRequest();
                            request.setNewID(news.getNewsId());
                            UserPraiseCancelResponse response = (UserPraiseCancelResponse) ConnectionService
                                    .sendNoLogicMessage(request);
                            return response;
                        }

                        @Override
                        protected void onPostExecute(UserPraiseCancelResponse result)
                        {
                            super.onPostExecute(result);
                            if (result == null)
                            {
                                CustomToast.makeText(context,
                                        "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Return codes: 1 means cancelled, 2 means not praised before, 3
                                // means the post was deleted. Any other value does nothing.
                                switch (result.getRet())
                                {
                                case 1: // 成功
                                    // The local NewsVO is changed to match the server, so the next
                                    // getView shows the lower count and the un-praised icon.
                                    news.setPraise(false);
                                    news.setAllPraiseCount(news.getAllPraiseCount() - 1);
                                    
                                    List<PraisePeopleVO> praises = news
                                            .getPraisePeopleList();
                                    // Drops the current user's entry, matched by username against
                                    // ConnectionService.myInfo().getName(), so their head leaves
                                    // the praiser grid.
                                    if (praises != null)
                                    {
                                        for (int i = 0; i < praises.size(); i++)
                                        {
                                            if (praises.get(i)
                                                    .getUsername()
                                                    .equals(
                                                            ConnectionService
                                                                    .myInfo()
                                                                    .getName()))
                                            {
                                                praises.remove(i);
                                            }
                                        }
                                    }
                                    // Redraws the list. The changes were made to the NewsVO object
                                    // itself, which getView reads again.
                                    notifyDataSetChanged();
                                    
                                    // Sends message 33 with status 1 and the changed NewsVO to
                                    // NewsFragment's handler so that screen can update the same
                                    // post. It is sent only while NewsFragment reports itself
                                    // alive.
                                    if (NewsFragment.isAcitvityAlive)
                                    {
                                        HandlerMessage hMsg = new HandlerMessage(
                                                33);
                                        Message toHandler = NewsFragment.activityHandler
                                                .obtainMessage();
                                        hMsg.setMessageStatus(1);
                                        hMsg.setObj(news);
                                        toHandler.obj = hMsg;
                                        NewsFragment.activityHandler
                                                .sendMessage(toHandler);
                                    }
                                    
                                    break;
                                case 2: // 没赞过该动态
                                    CustomToast.makeText(context,
                                            "没赞过该动态",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                case 3: // 该动态已删除
                                    CustomToast.makeText(context,
                                            "该动态已删除",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                }
                            }
                        }
                    }.execute();
                }
                else
                {
                    new AsyncTask<Void, Void, UserPraiseResponse>()
                    {
                        @Override
                        protected UserPraiseResponse doInBackground(
                                Void... params)
                        {
                            // Same pattern as the cancel task: the network call runs in the
                            // background and a null result means failure.
                            UserPraiseRequest request = new UserPraiseRequest();
                            request.setNewID(news.getNewsId());
                            UserPraiseResponse response = (UserPraiseResponse) ConnectionService
                                    .sendNoLogicMessage(request);
                            return response;
                        }

                        @Override
                        protected void onPostExecute(UserPraiseResponse result)
                        {
                            super.onPostExecute(result);
                            if (result == null)
                            {
                                CustomToast.makeText(context,
                                        "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Return codes: 1 means praised, 2 means already praised, 3 means
                                // the post was deleted. Any other value does nothing.
                                switch (result.getRet())
                                {
                                case 1: // 赞
                                    news.setPraise(true);
                                    news.setAllPraiseCount(news.getAllPraiseCount() + 1);
                                    
                                    List<PraisePeopleVO> praises = news
                                            .getPraisePeopleList();
                                    // A missing praiser list is created and stored back on the
                                    // NewsVO, so later binds and the handler receiver see the same
                                    // list.
                                    if (praises == null)
                                    {
                                        praises = new ArrayList<PraisePeopleVO>();
                                        news.setPraisePeopleList(praises);
                                    }
                                    PraisePeopleVO praiseVo = new PraisePeopleVO(
                                            ConnectionService.myInfo()
                                                    .getName(), ConnectionService
                                                    .myInfo().getUserInfo()
                                                    .getPhotoUrl());
                                    // The current user's entry goes to index 0, so their head
                                    // appears first in the grid.
                                    praises.add(0, praiseVo);
                                    notifyDataSetChanged();
                                    
                                    if (NewsFragment.isAcitvityAlive)
                                    {
                                        HandlerMessage hMsg = new HandlerMessage(
                                                33);
                                        Message toHandler = NewsFragment.activityHandler
                                                .obtainMessage();
                                        hMsg.setMessageStatus(1);
                                        hMsg.setObj(news);
                                        toHandler.obj = hMsg;
                                        NewsFragment.activityHandler
                                                .sendMessage(toHandler);
                                    }
                                    break;
                                case 2: // 已经赞过本条动态
                                    CustomToast.makeText(context,
                                            "已经赞过本条动态",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case 3: // 该动态已删除
                                    CustomToast.makeText(context,
                                            "该动态已删除",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    }.execute();
                }
            }
        });
        
        // The praiser grid shows only for a non-empty list. A recycled grid adapter gets the new
        // post id and list in place of a new adapter.
        holder.praiseHeadView.setVisibility(View.GONE);
        List<PraisePeopleVO> users = news.getPraisePeopleList();
        if (users != null && users.size() > 0)
        {
            holder.praiseHeadView.setVisibility(View.VISIBLE);
            PraisePersonHeadviewAdapter pHeadviewAdapter = (PraisePersonHeadviewAdapter) holder.praiseHeadView
                    .getAdapter();
            if (pHeadviewAdapter == null)
            {
                pHeadviewAdapter = new PraisePersonHeadviewAdapter(context,
                        users,news.getNewsId());
                holder.praiseHeadView.setAdapter(pHeadviewAdapter);
            }
            else
            {
                pHeadviewAdapter.setNewsId(news.getNewsId());
                pHeadviewAdapter.setList(users);
                pHeadviewAdapter.notifyDataSetChanged();
            }
        }
        // Like the comment count, the hint is the format pattern for the praise count.
        holder.tv_praise
                .setText(String
                        .format(holder.tv_praise
                                .getHint().toString(),
                                news.getAllPraiseCount()));
        
        
        String phoneModel = news.getPhoneModel();
        // Null and empty phone model both hide the field. Only a non-empty value is shown.
        if(phoneModel == null){
            holder.tv_phone_model.setVisibility(View.GONE);
        }else if (phoneModel.equals("")){
            holder.tv_phone_model.setVisibility(View.GONE);
        }else{
            holder.tv_phone_model.setText(phoneModel);
            holder.tv_phone_model.setVisibility(View.VISIBLE);
        }
        
        String address = news.getAddress();
        // Same rule as the phone model: a null or empty address hides the field.
        if(address == null){
            holder.tv_address.setVisibility(View.GONE);
        }else if (address.equals("")){
            holder.tv_address.setVisibility(View.GONE);
        }else{
            holder.tv_address.setText(address);
            holder.tv_address.setVisibility(View.VISIBLE);
        }
        
        // A non-zero preview count shows the comment block. The first comment is always tried, and
        // the second only when the count is exactly 2, so getCommentList must hold at least that
        // many entries.
        holder.ll_comments.setVisibility(View.GONE);
        int getCommentCount = news.getGetCommentCount();
        if(getCommentCount != 0){
            holder.ll_comments.setVisibility(View.VISIBLE);
            holder.ll_comment2.setVisibility(View.GONE);
            holder.ll_comment1.setVisibility(View.GONE);

            List<CommentVO> commentVOs = news.getCommentList();
            
            CommentVO commentVo1 = commentVOs.get(0);
            if (commentVo1 != null) {
                final String commentContent1 = commentVo1.getCommentContent();
                holder.ll_comment1.setVisibility(View.VISIBLE);
                // These comment views are found through findViewById on every bind rather than
                // kept in the ViewHolder.
                TextView tvName1=(TextView)convertView.findViewById(R.id.tv_comment1_name);
                TextView tvContent1=(TextView)convertView.findViewById(R.id.tv_comment1_content);
                FrameLayout fl_comment1_voice=(FrameLayout)convertView.findViewById(R.id.fl_comment1_voice);

                tvName1.setText(commentVo1.getSrcNickName());
                tvContent1.setVisibility(View.GONE);
                fl_comment1_voice.setVisibility(View.GONE);
                // Comment type 1 is text run through the same bracket regex as posts, type 2 is a
                // voice clip, and any other type gets a fallback notice.
                switch (commentVo1.getCommentType())
                {
                    case 1:
                        tvContent1.setVisibility(View.VISIBLE);
                        SpannableString spannableString = ExpressionUtil
                                .getExpressionString(context, commentVo1.getCommentContent(), zhengze);
                        tvContent1.setText(spannableString);
                        break;
                    case 2:
                    {
                        fl_comment1_voice.setVisibility(View.VISIBLE);
                        ImageView iv_comment1_voice_play=(ImageView)convertView.findViewById(R.id.iv_comment1_voice_play);
                        ImageView iv_comment1_voice_pause=(ImageView)convertView.findViewById(R.id.iv_comment1_voice_pause);
                        // The same curAudio comparison as for voice posts decides which icon this
                        // comment shows after a rebind.
                        if (curAudio != null && curAudio.equals(commentContent1))
                        {
                            iv_comment1_voice_pause.setVisibility(View.VISIBLE);
                            iv_comment1_voice_play.setVisibility(View.GONE);
                        }
                        else
                        {
                            iv_comment1_voice_play.setVisibility(View.VISIBLE);
                            iv_comment1_voice_pause.setVisibility(View.GONE);
                        }
                        // Two listener objects share the same icon pair. The true one acts as play
                        // and the false one as stop.
                        iv_comment1_voice_play.setOnClickListener(new voicOnClickListener(true,commentVo1,iv_comment1_voice_play,iv_comment1_voice_pause));
                        iv_comment1_voice_pause.setOnClickListener(new voicOnClickListener(false,commentVo1,iv_comment1_voice_play,iv_comment1_voice_pause));
                        break;
                    }
                    default:
                        tvContent1.setText("您的版本暂不支持该类型");
                }
              
            }
            // The second preview follows the same layout and rules as the first.
            if (getCommentCount == 2) {
                CommentVO commentVo2 = commentVOs.get(1);
                if (commentVo2 != null) {
                    final String commentContent2 = commentVo2.getCommentContent();
                    holder.ll_comment2.setVisibility(View.VISIBLE);
                    TextView tvName2=(TextView)convertView.findViewById(R.id.tv_comment2_name);
                    TextView tvContent2=(TextView)convertView.findViewById(R.id.tv_comment2_content);
                    FrameLayout fl_comment2_voice=(FrameLayout)convertView.findViewById(R.id.fl_comment2_voice);
                    tvName2.setText(commentVo2.getSrcNickName());
                    tvContent2.setVisibility(View.GONE);
                    fl_comment2_voice.setVisibility(View.GONE);
                  
                    switch (commentVo2.getCommentType())
                    {
                        case 1:
                            tvContent2.setVisibility(View.VISIBLE);
                            SpannableString spannableString = ExpressionUtil
                                    .getExpressionString(context, commentContent2, zhengze);
                            tvContent2.setText(spannableString);
                            break;
                        case 2:
                        {
                            fl_comment2_voice.setVisibility(View.VISIBLE);
                            ImageView iv_comment2_voice_play=(ImageView)convertView.findViewById(R.id.iv_comment2_voice_play);
                            ImageView iv_comment2_voice_pause=(ImageView)convertView.findViewById(R.id.iv_comment2_voice_pause);
                            if (curAudio != null && curAudio.equals(commentContent2))
                            {
                                iv_comment2_voice_pause.setVisibility(View.VISIBLE);
                                iv_comment2_voice_play.setVisibility(View.GONE);
                            }
                            else
                            {
                                iv_comment2_voice_play.setVisibility(View.VISIBLE);
                                iv_comment2_voice_pause.setVisibility(View.GONE);
                            }
                            iv_comment2_voice_play.setOnClickListener(new voicOnClickListener(true,commentVo2,iv_comment2_voice_play,iv_comment2_voice_pause));
                            iv_comment2_voice_pause.setOnClickListener(new voicOnClickListener(false,commentVo2,iv_comment2_voice_play,iv_comment2_voice_pause));
                            break;
                        }
                        default:
                            tvContent2.setText("您的版本暂不支持该评论");
                    }
                 }
            }
            // The all-comments line uses its hint as the format pattern for the total comment
            // count.
            TextView tv_all_comment = (TextView)convertView.findViewById(R.id.tv_all_comment);
            tv_all_comment.setText(String
                    .format(tv_all_comment
                            .getHint().toString(),
                            news.getAllCommentCount()));
        }
        
        // The divider shows only when the praiser grid or the comment block is visible.
        holder.v_other_content_spilt.setVisibility(View.GONE);
        if (holder.praiseHeadView.getVisibility() == View.VISIBLE || holder.ll_comments.getVisibility() == View.VISIBLE){
            holder.v_other_content_spilt.setVisibility(View.VISIBLE);
        }
        
        holder.tv_share.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Share opens PopupShareActivity with the NewsVO put in as a Serializable under
                // "share.object" and share type 1.
                Intent intent = new Intent(context, PopupShareActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("share.object", news);
                mBundle.putInt("share.type", 1);
                intent.putExtras(mBundle);
                context.startActivity(intent);
            }
        });
        
        return convertView;
    }
    
    /**
     * Holds every per-row view that getView sets on each bind. One instance is created per
     * inflated row and kept as its tag.
     */
    private static class ViewHolder
    {
        ImageView ivPlay;
        ImageView ivPause;
        ImageView iv_head;
        TextView tv_nick;
        ImageView iv_usertype;
        TextView tv_create_date;
        MTextView tv_content;
        
        RelativeLayout rlVoice;
        
        TextView tv_comment;
        View v_praise;

        LinearLayout ll_do_praise;

        TextView tv_praise;

        View v_other_content_spilt;
        GridView praiseHeadView;

        TextView tv_total_upload_pic;
        GridView gv_upload_pic;
        TextView tv_voice_seconds;
        TextView tvShow;
        LinearLayout ll_image_text;
        View v_u_t_m;
        View v_u_t_f;
        TextView tv_tag;
        TextView tv_age_sex;
        TextView tv_phone_model;
        TextView tv_address;
        TextView tv_share;
        
        LinearLayout ll_comments;
        LinearLayout ll_comment1;
        LinearLayout ll_comment2;

        LinearLayout ll_dynamic_pic;
        ImageView iv_dynamic_pic;
        TextView tv_dynamic_pic;
    }
    
    /**
     * Click handler for a voice comment's play or stop icon. isPlay selects the role, and both
     * roles toggle the same two icons and the shared playback state.
     */
    private class voicOnClickListener implements OnClickListener
    {
        
        private boolean isPlay;
        private CommentVO commentVo;
        private ImageView ivPlay;
        private ImageView ivPause;
        private int recId;

        private voicOnClickListener(boolean isPlay,CommentVO commentVo, ImageView ivPlay, ImageView ivPause)
        {
            super();
            this.isPlay = isPlay;
            this.commentVo = commentVo;
            this.ivPlay = ivPlay;
            this.ivPause = ivPause;
        }

        @Override
        public void onClick(View v)
        {
            // The comment content is either a local file path or a reference to download. After a
            // download it is replaced by the returned path.
            final String voicePath = commentVo.getCommentContent();
            
            if (isPlay)
            {
                // If any clip is playing, a play tap stops it instead of starting this one. With
                // another clip playing, the first tap stops it and a second tap starts this clip.
                if (isPlaying)
                {//在播放状态
                    AudioService.getInstance().stopPlay();
                    clearAudioPlayingStatus();
                    ivPlay.setVisibility(View.VISIBLE);
                    ivPause.setVisibility(View.GONE);
                }
                else
                {
                    // A local file plays at once. Otherwise the clip is downloaded first.
                    File file = new File(voicePath);
                    if (file.exists())
                    {
                        // 播放
                        setStartPlayingStatus(voicePath);
                        AudioService.getInstance().startPlay(voicePath, MyNewsFragment.activityHandler);
                        ivPause.setVisibility(View.VISIBLE);
                        ivPlay.setVisibility(View.GONE);
                    }
                    else
                    {
                        //异步下载语音
                        new AsyncTask<Void, Void, String>()
                        {
                            @Override
                            protected String doInBackground(Void... params)
                            {
                                // Runs on exec. The download's result is stored back into the
                                // CommentVO in onPostExecute, so the next tap finds a local path
                                // and plays without downloading.
                                return ConnectionService.downloadAvdio(commentVo.getCommentContent());
                            }
                            @Override
                            protected void onPostExecute(String result)
                            {
                                commentVo.setCommentContent(result);
                                setStartPlayingStatus(result);
                                AudioService.getInstance().startPlay(result, MyNewsFragment.activityHandler);
                                ivPause.setVisibility(View.VISIBLE);
                                ivPlay.setVisibility(View.GONE);
                            }
                        }.executeOnExecutor(exec);
                    }
                }
            }
            else
            {
                // 停止播放
                AudioService.getInstance().stopPlay();
                // The stop role halts playback and clears the shared state whichever clip was
                // playing.
                clearAudioPlayingStatus();
                ivPlay.setVisibility(View.VISIBLE);
                ivPause.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Measures a view with no size limit from its parent. Missing layout params become
     * MATCH_PARENT by WRAP_CONTENT. With a parent spec of 0 (UNSPECIFIED, size 0) and no padding,
     * an exact size such as 120 gives an EXACTLY 120 spec, while MATCH_PARENT or WRAP_CONTENT give
     * an UNSPECIFIED spec.
     */
    private void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Log.d("===================","p.w[%d] p.h[%d]",p.width,p.height);
        
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0+0,
                p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(0, 0+0,
                p.height);

        Log.d("===================","childWidthSpec[%d] childHeightSpec[%d]",childWidthSpec,childHeightSpec);
        child.measure(childWidthSpec, childHeightSpec);
    }

    
    /**
     * Takes the content TextView and the toggle TextView, in that order, and returns the content's
     * line count, or -1 unless exactly two views are passed.
     */
    private class MoreTextTask extends AsyncTask<TextView, Void, Integer>{

        private TextView tvContent;
        private TextView tvShow;
        
        @Override
        protected Integer doInBackground(TextView... params)
        {
            if(params.length!=2){
                return -1;
            }
            
            tvContent = params[0];
            tvShow = params[1];
            // 在这里拿到TextView的行数了
            return tvContent.getLineCount();
        }
        
        @Override
        protected void onPostExecute(final Integer lines)
        {
            // Five lines or fewer hide the toggle. Longer text is cut to 5 lines, and the toggle
            // switches between the full count and 5 by reading its own label, so a 9-line text
            // shows 5 lines and expands to 9.
            if(lines<=5){
                tvShow.setVisibility(View.GONE);
            }else{
                tvShow.setVisibility(View.VISIBLE);
                Log.d("===================","lines = "+lines);
                if (lines > 5)
                {
                    tvContent.setLines(5);
                    tvShow.setVisibility(View.VISIBLE);
                    tvShow.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(tvShow.getText().toString().equals("显示更多")){
                                tvContent.setLines(lines);
                                tvShow.setText("收起");
                            }else{
                                tvContent.setLines(5);
                                tvShow.setText("显示更多");
                            }
                        }
                    });
                }

            }
        }
    };
}
