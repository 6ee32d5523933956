/*
 * Binds a list of NewsRecVO records to rows showing the sender's head image and nickname, the
 * creation time, and the content rendered by comment type: 1 as text with bracketed expression
 * tokens, 2 as a voice play/pause control, 3 as plain text, and anything else as a fixed
 * unsupported notice. Voice playback state is static, so every instance and row shares one current
 * audio uri, one record id and one playing flag. The play listener sets that state and starts
 * AudioService with AboutMeActivity's handler, the pause listener stops playback and clears it,
 * and getView reads it to pick which button a row shows.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilia.util.DateTimeConvertUtil;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.AudioService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.news.other.AboutMeActivity;
import com.ixreria.util.DensityUtil;

import java.util.List;

public class AboutMeAdapter extends BaseAdapter {
	private static final int PER_PIC_ITEM_SIZE = DensityUtil.dip2px(MyApp.getInstance(), 40);
	//录音
	private static String curAudio;//当前录音时播放的语音
	/**
	 * While true, play taps are ignored; only a pause tap or clearAudioPlayingStatus resets it.
	 */
	private static boolean isPlaying = false;
	/**
	 * Kept with the uri so two records carrying the same audio path don't both show the pause
	 * button.
	 */
	private static int recId;
		
	//清除上次录音播放状态
	public static void clearAudioPlayingStatus(){
		recId = -1;
		// A null curAudio alone is enough to make every voice row show its play button on the next
		// bind.
		curAudio = null;
		isPlaying = false;
	}
	
	public static void setStartPlayingStatus(String audioUri, int id){
		isPlaying = true;
		curAudio = audioUri;
		recId = id;
	}
	
	private List<NewsRecVO> commentList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Captured once in the constructor, so row dates are formatted relative to the adapter's
	 * creation time, not the moment each row is bound.
	 */
	private String[] currentDate;
	
	
	public AboutMeAdapter(Context pContext, List<NewsRecVO> pList){
		context = pContext;
		commentList = pList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentDate = DateTimeConvertUtil.getCurrentDateArray();
	}
	
	/**
	 * Matches a '[' followed by one or more non-']' characters and a ']', e.g. "[abc]" in
	 * "hi[abc]". It is passed to ExpressionUtil to locate tokens in type 1 comments.
	 */
	private String zhengze="\\[[^\\]]+\\]";
	
	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return commentList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final NewsRecVO recVo = commentList.get(position);
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.news_about_me_item, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.fl_comment_voice = (FrameLayout) convertView.findViewById(R.id.fl_comment_voice);
			holder.iv_comment_voice_play = (ImageView) convertView.findViewById(R.id.iv_comment_voice_play);
			holder.iv_comment_voice_pause = (ImageView) convertView.findViewById(R.id.iv_comment_voice_pause);
			holder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);
			convertView.setTag(holder);
		}
		
		final UserVO userVo = UserVO.getUserByName(recVo.getName());
		holder.tv_nickname.setText(userVo.getUserInfo().getNick());
		ImageService.getInstance(context).setImage(holder.iv_head, userVo
				.getUserInfo().getPhotoUrl(), R.drawable.default_head, R.drawable.default_head);
		
		// A new listener per bind captures this row's user, so a recycled view never opens the
		// previous occupant's profile.
		holder.iv_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserVO.startActivityFromName(userVo.getName(), AboutMeAdapter.this.context, false);
			}
		});
		
		String commentContent = recVo.getContent();
		// Both content areas are hidden first because a recycled row may still show the text or
		// voice area of a different comment type.
		holder.tv_comment.setVisibility(View.GONE);
		holder.fl_comment_voice.setVisibility(View.GONE);
		switch (recVo.getCommentType()) {
		
		case	1:
			holder.tv_comment.setVisibility(View.VISIBLE);
			SpannableString spannableString = ExpressionUtil.getExpressionString(context, commentContent, zhengze);
			holder.tv_comment.setText(spannableString);
			break;
			
		case	2:
			holder.fl_comment_voice.setVisibility(View.VISIBLE);
			// The pause button shows only when this record's id and audio both match the shared
			// state. For example, recId 7 with uri u shows pause for record 7 but play for record
			// 8 with the same uri.
			if(null != curAudio && recId == recVo.get_id() && curAudio.equals(commentContent)){
				holder.iv_comment_voice_pause.setVisibility(View.VISIBLE);
				holder.iv_comment_voice_play.setVisibility(View.GONE);
			} else {
				holder.iv_comment_voice_play.setVisibility(View.VISIBLE);
				holder.iv_comment_voice_pause.setVisibility(View.GONE);				
			}
			// Both listeners are rebuilt on each bind so they carry this record's audio and id
			// rather than a recycled row's.
			holder.iv_comment_voice_play.setOnClickListener(new voicOnClickListener(true, commentContent, holder.iv_comment_voice_play, holder.iv_comment_voice_pause, recVo.get_id()));
			holder.iv_comment_voice_pause.setOnClickListener(new voicOnClickListener(false, commentContent, holder.iv_comment_voice_play, holder.iv_comment_voice_pause, recVo.get_id()));
			break;
			
		case 	3:
			holder.tv_comment.setVisibility(View.VISIBLE);
			holder.tv_comment.setText(commentContent);
			break;
			
		default:
			holder.tv_comment.setText("暂不支持该评论类型");
			holder.tv_comment.setVisibility(View.VISIBLE);
			holder.fl_comment_voice.setVisibility(View.GONE);
			break;
		}	
		
		holder.tv_create_date.setText(DateTimeConvertUtil.commentDateConvert(recVo.getTime(), currentDate));		
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView iv_head;
		TextView tv_nickname;
		TextView tv_comment;
		FrameLayout fl_comment_voice;
		ImageView iv_comment_voice_play;
		ImageView iv_comment_voice_pause;
		TextView tv_create_date;
	}
	
	/**
	 * Its recId field shadows the static one, so the play path passes this record's id into the
	 * shared state.
	 */
	private class voicOnClickListener implements View.OnClickListener {
		
		private boolean isPlay;
		private String voicePath;
		private ImageView ivPlay;
		private ImageView ivPause;
		private int recId;
		
		private voicOnClickListener(boolean isPlay, String voicePath, ImageView ivPlay, ImageView ivPause, int recId){
			this.isPlay = isPlay;
			this.voicePath = voicePath;
			this.ivPlay = ivPlay;
			this.ivPause = ivPause;
			this.recId = recId;
		}
		
		@Override
		public void onClick(View v) {
			if(isPlay){
				// If another voice is already flagged as playing, the tap does nothing and the row
				// keeps its play button.
				if(!isPlaying){
					setStartPlayingStatus(voicePath, recId);//当前播放的语音
					AudioService.getInstance().startPlay(voicePath, AboutMeActivity.activityHandler);
					ivPause.setVisibility(View.VISIBLE);
					ivPlay.setVisibility(View.GONE);
				}
			} else {
				// Any pause tap stops the single AudioService playback and clears the shared
				// state, whichever record started it.
				AudioService.getInstance().stopPlay();
				clearAudioPlayingStatus();
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}
		}
		
	}

}
