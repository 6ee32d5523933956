/*
 * Binds a list of UserVO entries to grid cells, each showing nickname, age, a sex icon, a photo
 * and a follow button. The button's label comes from FollowManager's local record of whether the
 * signed-in user follows that entry. A click opens a confirmation dialog whose positive button
 * runs an AsyncTask that sends an add or cancel following request through ConnectionService off
 * the UI thread. On success the task updates the local follow record in the background, then calls
 * notifyDataSetChanged on the UI thread so getView reads the record again and relabels the button.
 * The Activity passed in must be a BaseActivity, because the dialogs and progress dialog come from
 * it.
 */
package com.cybelix.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingRequest;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.friendmanage.FollowManager;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.List;

public class FindFriendGroupGridAdapter extends BaseAdapter
{
	/**
	 * Held by reference, so the caller's changes to the list show up after notifyDataSetChanged;
	 * getCount and getView read it directly.
	 */
	private List<UserVO> list = null;

	/**
	 * Used to inflate cells and also cast to BaseActivity in every click path, so passing any
	 * other Activity fails with ClassCastException only when a button is pressed.
	 */
	private Activity mContext;
	
	public FindFriendGroupGridAdapter(Activity context,List<UserVO> list)
	{
		mContext = context;
		this.list = list;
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
		// The position doubles as the id, so ids shift whenever the list changes order or size.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		// A recycled cell keeps the previous entry's text, icon and listener, so every value below
		// is set again on each call.
		if (convertView == null)
		{
			view = View.inflate(mContext, R.layout.find_friend_group_item, null);
		}
		else
		{
			view = convertView;
		}
		
		final RecyclingImageView iv_added_image = (RecyclingImageView)view.findViewById(R.id.main_pic);
		TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
		ImageView iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
		TextView tv_age = (TextView)view.findViewById(R.id.tv_age);
		Button btn_attention = (Button)view.findViewById(R.id.btn_attention);
		
		final UserVO vo = list.get(position);
		tv_name.setText(vo.getUserInfo().getNick());
		
    	// Turns the age number into its decimal text, for example 23 becomes "23".
    	tv_age.setText(new StringBuilder().append(vo.getUserInfo().getAge()).toString());
    	
        // 1 selects the boy icon and 2 the girl icon.
        switch (vo.getUserInfo().getSex())
        {
        case 1:
        	iv_sex.setImageResource(R.drawable.tab_icon_boy_2x);
        	break;
        case 2:
        	iv_sex.setImageResource(R.drawable.tab_icon_girl_2x);
        	break;
        }
        
        vo.getUserInfo().setImageViewOrg(iv_added_image, false);
        
        //设置关注按钮的状态
        final boolean isFollowing = FollowManager.getInstance().isFollowingExist(vo.getName(), ConnectionService.myInfo().getName());
        // The follow state is read once per bind and captured as a final by the click listener, so
        // the branch taken on click reflects the state at the last bind, not at click time.
        if(isFollowing)
        {
        	btn_attention.setText("取消");
        	btn_attention.setClickable(false);
        }
        else
        {
        	btn_attention.setText("关注");
        	btn_attention.setClickable(true);
        }
        
        //关注监听
        btn_attention.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		// Already following: confirm and then cancel.
        		if(isFollowing)
        		{
        			//取消
            		CustomAlertDialog.Builder aBuilder = ((BaseActivity)mContext).getMyAlertDialog();
    	        	aBuilder.setTitle("关注");
    	        	aBuilder.setMessage("您确定取消关注[" + vo.getUserInfo().getNick() + "]吗？");

    	        	aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    	        	{
    	        		@Override
    	        		public void onClick(DialogInterface dialog, int which)
    	        		{
    	        			((BaseActivity)mContext).setProgressDialog("关注", "取消关注", true);
    	        			
    	        			// The request runs in doInBackground on a worker thread; onPostExecute
    	        			// then runs on the UI thread, where dialogs, toasts and
    	        			// notifyDataSetChanged are allowed.
    	        			new AsyncTask<Void, Void, Integer>()
    	        			{
    	        				// Local result codes carried from doInBackground to onPostExecute.
    	        				private static final int RET_ERROR = 1;
    	        				private static final int RET_SUC = 2;
    	        				
    	        				@Override
    	        				protected Integer doInBackground(Void... params)
    	        				{
    	        					//取消关注
    	        					CancelFollowingRequest req = new CancelFollowingRequest();
    	        					req.setName(vo.getName());
    	        					CancelFollowingResponse resp = ConnectionService.cancelFollowing(req);
    	        					// A null response counts as failure and leaves the local
    	        					// record untouched, so the button keeps its current label;
    	        					// otherwise the record is deleted before returning so the
    	        					// rebind in onPostExecute sees the user as no longer followed.
    	        					if(resp == null)
    	        					{
    	        						return RET_ERROR;
    	        					}
    	        					else
    	        					{
    	        						//更新follow表
        	        					FollowManager.getInstance().deleteFollowing(vo.getName(), ConnectionService.myInfo().getName());
        	        					
        	        					return RET_SUC;
    	        					}
    	        				}
    	        				
    	        				@Override
    	        				protected void onPostExecute(Integer ret)
    	        				{
    	        					((BaseActivity)mContext).cancelProgressDialog();
    	        					
    	        					// Stays null when the result matches no case, in which case no
    	        					// toast is shown.
    	        					String notice = null;
    	        					
    	        					switch(ret)
    	        					{
    	        						case RET_SUC:
    	        							notice = "取消关注成功";
    	        							// Rebinding every cell recomputes isFollowing for this
    	        							// entry and switches its button back to "关注".
    	        							notifyDataSetChanged();
    	        							break;
    	        						case RET_ERROR:
    	        							notice = "取消关注失败，请稍候再试！";
    	        							break;
    	        					}
    	        					
    	        					if(notice != null)
    	        					{
    	        						CustomToast.makeText(mContext, notice, Toast.LENGTH_SHORT).show();
    	        					}
    	        				}
    	        			}.execute();
    	        		}
    	        	});
    	        	
    	        	aBuilder.setNegativeButton("取消", null);
    	        	
    	        	aBuilder.create().show();
        		}
        		else
        		{
        			//关注
        			CustomAlertDialog.Builder aBuilder = ((BaseActivity)mContext).getMyAlertDialog();
    	        	aBuilder.setTitle("关注");
    	        	aBuilder.setMessage("您确定关注[" + vo.getUserInfo().getNick() + "]吗？");

    	        	aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    	        	{
    	        		@Override
    	        		public void onClick(DialogInterface dialog, int which)
    	        		{
    	        			((BaseActivity)mContext).setProgressDialog("关注", "正在关注", true);
    	        			
    	        			// Not yet following: confirm and then send an add following request.
    	        			new AsyncTask<Void, Void, Integer>()
    	        			{
    	        				private static final int RET_ERROR = 1;
    	        				private static final int RET_SUC = 2;
    	        				// RET_ALREADY and RET_LIMIT mirror server codes 3 and 4;
    	        				// RET_WRONG_RET stands for any other server code.
    	        				private static final int RET_ALREADY = 3;
    	        				private static final int RET_LIMIT = 4;
    	        				private static final int RET_WRONG_RET = 5;
    	        				
    	        				@Override
    	        				protected Integer doInBackground(Void... params)
    	        				{
    	        					AddFollowingRequest req = new AddFollowingRequest();
    	        					req.setName(vo.getName());
    	        					AddFollowingResponse resp = ConnectionService.addFollowing(req);
    	        					if(resp == null)
    	        					{
    	        						return RET_ERROR;
    	        					}
    	        					else
    	        					{
    	        						//服务器返回码：2成功，3已关注，4达到上限
    	        						switch(resp.getRet())
    	        						{
    	        							// Server says the user is already followed, so the
    	        							// local record is written too, bringing it in line
    	        							// with the server before the cell is refreshed.
    	        							case 3:
    	        								//更新follow表
    	        	        					FollowManager.getInstance().addFollowing(vo.getName(), ConnectionService.myInfo().getName());
    	        								return RET_ALREADY;
    	        							// Limit reached: nothing is recorded locally.
    	        							case 4:
    	        								return RET_LIMIT;
    	        							case 2:
    	        								//更新follow表
    	        	        					FollowManager.getInstance().addFollowing(vo.getName(), ConnectionService.myInfo().getName());
    	        								return RET_SUC;
    	        							// For example a server code of 7 becomes
    	        							// RET_WRONG_RET, which no case in onPostExecute
    	        							// handles, so the user gets neither a toast nor a
    	        							// refresh.
    	        							default:
    	        								return RET_WRONG_RET;
    	        						}
    	        					}
    	        				}
    	        				
    	        				@Override
    	        				protected void onPostExecute(Integer ret)
    	        				{
    	        					((BaseActivity)mContext).cancelProgressDialog();
    	        					
    	        					String notice = null;
    	        					
    	        					switch(ret)
    	        					{
	        							case RET_SUC:
	        								notice = "关注成功";
	        								notifyDataSetChanged();
	        								break;
	        							// Refreshes as on success, since the local record was just
	        							// added.
	        							case RET_ALREADY:
	        								notice = "已经关注过此用户，无需再次关注！";
	        								notifyDataSetChanged();
	        								break;
	        							// No record change, so no refresh is needed.
	        							case RET_LIMIT:
	        								notice = "您可以关注的用户数已达上限！";
	        								break;
	        							case RET_ERROR:
	        								notice = "关注失败，请稍候再试！";
	        								break;
    	        					}
    	        					
    	        					if(notice != null)
    	        					{
    	        						CustomToast.makeText(mContext, notice, Toast.LENGTH_SHORT).show();
    	        					}
    	        				}
    	        			}.execute();
    	        		}
    	        	});
    	        	
    	        	aBuilder.setNegativeButton("取消", null);
    	        	
    	        	aBuilder.create().show();
        		}
        	}
        });
		
		return view;
	}
}
