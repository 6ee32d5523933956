/*
 * Binds the replies under one parent comment to rows showing the source and destination nicknames,
 * with the reply shown as expression text (type 1) or as a voice play/pause control (type 2).
 * Tapping either nickname posts a HandlerMessage of type 40, status 2 to AllCommentsActivity's
 * handler, carrying the tapped user's name and the parent id. Voice taps start or stop
 * AudioService with that same handler and update AllCommentsActivity's playback state, while
 * getView reads this class's static curAudio to choose which button to show.
 * setListViewHeightBasedOnChildren lets a ListView that uses this adapter be sized to its full
 * content.
 */
package com.cybelix.adapter.news;

import android.content.Context;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.model.news.CommentVO;
import com.cybelix.services.AudioService;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;

import java.util.List;

public class ChildCommentAdapter extends BaseAdapter {
	//录音
	private static String curAudio;//当前录音时播放的语音
	/**
	 * Play taps read this flag and do nothing while it is true; it is static, so it covers every
	 * instance.
	 */
	private static boolean isPlaying = false;
		
	//清除上次录音播放状态
	public static void clearAudioPlayingStatus(){
		curAudio = null;
		isPlaying = false;
	}
	
	public static void setStartPlayingStatus(String audioUri){
		isPlaying = true;
		curAudio = audioUri;
	}
	
	private List<CommentVO> commentList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Sent as the second element of every nickname-tap payload.
	 */
	private String parentCommentId;  //父级评论id
	
	public ChildCommentAdapter(Context pContext, List<CommentVO> pList, String parentCommentId){
		context = pContext;
		commentList = pList;
		this.parentCommentId = parentCommentId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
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
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.news_child_comment_item, null);
			holder = new ViewHolder();
			holder.tv_src = (TextView) convertView.findViewById(R.id.tv_src);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.fl_comment_voice = (FrameLayout) convertView.findViewById(R.id.fl_comment_voice);
			holder.iv_comment_voice_play = (ImageView) convertView.findViewById(R.id.iv_comment_voice_play);
			holder.iv_comment_voice_pause = (ImageView) convertView.findViewById(R.id.iv_comment_voice_pause);
			convertView.setTag(holder);
		}
		
		final CommentVO childCommentVO = commentList.get(position);
		holder.tv_src.setText(childCommentVO.getSrcNickName());
		holder.tv_desc.setText(childCommentVO.getDestNickName());
		
		//点击昵称跳转
		holder.tv_src.setOnClickListener(new onClickNickListner(new String[] {childCommentVO.getSrcName(), parentCommentId}));
		// Each nickname tap sends a two-element array: the user name first, then parentCommentId
		// as it stands at bind time.
		holder.tv_desc.setOnClickListener(new onClickNickListner(new String[] {childCommentVO.getDestName(), parentCommentId}));
		
		// Hidden first because a recycled row may have been a voice row; only type 2 shows it
		// again.
		holder.fl_comment_voice.setVisibility(View.GONE);
		String commentContent = childCommentVO.getCommentContent();
		switch (childCommentVO.getCommentType()) {
		
		case	1:
			holder.tv_comment.setVisibility(View.VISIBLE);
			String zhengze="\\[[^\\]]+\\]";
			SpannableString spannableString = ExpressionUtil.getExpressionString(context, commentContent, zhengze);
			holder.tv_comment.setText(spannableString);
			break;
			
		case	2:
			holder.fl_comment_voice.setVisibility(View.VISIBLE);
			// Matches on audio content only, so every row with the same uri as the playing one
			// shows pause.
			if(null != curAudio && curAudio.equals(commentContent)){
				holder.iv_comment_voice_pause.setVisibility(View.VISIBLE);
				holder.iv_comment_voice_play.setVisibility(View.GONE);
			} else {
				holder.iv_comment_voice_play.setVisibility(View.VISIBLE);
				holder.iv_comment_voice_pause.setVisibility(View.GONE);				
			}
			// Rebuilt on each bind so a recycled row's buttons act on this reply's audio.
			holder.iv_comment_voice_play.setOnClickListener(new voicOnClickListener(true, commentContent, holder.iv_comment_voice_play, holder.iv_comment_voice_pause));
			holder.iv_comment_voice_pause.setOnClickListener(new voicOnClickListener(false, commentContent, holder.iv_comment_voice_play, holder.iv_comment_voice_pause));
			break;
			
		case 	3:
			break;
		}	
		
		return convertView;
	}
	
	/**
	 * Only swaps the reference; nothing here notifies observers, and getCount reads the new list
	 * from then on.
	 */
	public void setCommentList(List<CommentVO> list){
		this.commentList = list;
	}

	/**
	 * @return the parentCommentId
	 */
	public String getParentCommentId() {
		return parentCommentId;
	}
	
	/**
	 * @param parentCommentId the parentCommentId to set
	 */
	public void setParentCommentId(String parentCommentId) {
		this.parentCommentId = parentCommentId;
	}
	
	/**
	 * This sets the ListView's height to the sum of all its rows plus dividers, so it can sit
	 * inside a scrolling parent at full size. For example, three rows of 50 px with 2 px dividers
	 * give 150 + 2*2 = 154. With no rows the result is zero.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter the method returns and the current height stays as it is.
		if (listAdapter == null) {
		// pre-condition
		return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// A null convertView makes the adapter inflate and bind a fresh row each time, so this
			// runs the full getView path for every item.
			View listItem = listAdapter.getView(i, null, listView);
		// Both dimensions are unspecified, so each row reports its natural height without being
		// limited by the ListView's width.
		listItem.measure(
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence the count minus one, floored at zero for an empty
		// list.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		}
	
	private class ViewHolder {
		TextView tv_src;
		TextView tv_desc;
		TextView tv_comment;
		FrameLayout fl_comment_voice;
		ImageView iv_comment_voice_play;
		ImageView iv_comment_voice_pause;
	}
	
	/**
	 * Play taps start audio only when nothing is flagged as playing; pause taps always stop
	 * playback and clear the state.
	 */
	private class voicOnClickListener implements View.OnClickListener {
		
		private boolean isPlay;
		private String voicePath;
		private ImageView ivPlay;
		private ImageView ivPause;
		
		private voicOnClickListener(boolean isPlay, String voicePath, ImageView ivPlay, ImageView ivPause){
			this.isPlay = isPlay;
			this.voicePath = voicePath;
			this.ivPlay = ivPlay;
			this.ivPause = ivPause;
		}
		
		@Override
		public void onClick(View v) {
			if(isPlay){
				if(!isPlaying){
					AllCommentsActivity.setStartPlayingStatus(voicePath);//当前播放的语音
					AudioService.getInstance().startPlay(voicePath, AllCommentsActivity.activityHandler);
					ivPause.setVisibility(View.VISIBLE);
					ivPlay.setVisibility(View.GONE);
				}
			} else {
				// Stops whatever AudioService is playing, regardless of which row started it.
				AudioService.getInstance().stopPlay();
				AllCommentsActivity.clearAudioPlayingStatus();
				ivPlay.setVisibility(View.VISIBLE);
				ivPause.setVisibility(View.GONE);
			}
		}
		
	}
	

/**
 * Holds any payload and posts it to AllCommentsActivity's handler as a type 40, status 2
 * HandlerMessage.
 */
private class onClickNickListner implements View.OnClickListener {
		
		private Object obj;
		
		private onClickNickListner(Object obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			HandlerMessage msg = new HandlerMessage(40);		
				// The Message comes from the handler's own obtainMessage, so it is already
				// targeted at that handler before sendMessage.
				Message toHandler = AllCommentsActivity.activityHandler
						.obtainMessage();
				msg.setMessageStatus(2);
				msg.setObj(obj);
				toHandler.obj = msg;
				AllCommentsActivity.activityHandler.sendMessage(toHandler);	
		}
		
	}
}
