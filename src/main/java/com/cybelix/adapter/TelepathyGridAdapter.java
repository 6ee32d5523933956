/*
 * Fills each cell of a grid of users from the list shared with the owning activity, and inflates a
 * cell layout only when no recycled view is passed in. Each user's telepathy status picks which of
 * three overlays is visible. The two buttons in every cell call back into the activity: one opens
 * its success dialog, the other posts a message to its handler.
 */
package com.cybelix.adapter;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.telepathy.TelepathyActivity;
import com.cybelix.model.UserVO;
import com.ixreria.bitmapfun.util.RecyclingImageView;

import java.util.List;

public class TelepathyGridAdapter extends BaseAdapter {

	private TelepathyActivity mContext;
	private List<UserVO> list = null;

	public TelepathyGridAdapter(TelepathyActivity context, List<UserVO> list) {
		this.mContext = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View v, ViewGroup arg2) {
		if (v == null) {
			v = View.inflate(mContext, R.layout.telepathy_grid_item, null);
		}
		RecyclingImageView iv_tele_head = (RecyclingImageView) v
				.findViewById(R.id.iv_tele_head);
		LinearLayout ll_guess_wrong = (LinearLayout) v
				.findViewById(R.id.ll_guess_wrong);
		FrameLayout ll_guess_right = (FrameLayout) v
				.findViewById(R.id.ll_guess_right);

		ImageView tv_check_info = (ImageView) v.findViewById(R.id.tv_check_info);// 查看信息

		Button tv_next = (Button) v.findViewById(R.id.tv_next);// 下一步

		// The list is read directly by position, so it must hold at least getCount() items at the
		// time the grid draws.
		final UserVO user = list.get(position);

		tv_check_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mContext.showSucDialog();
			}
		});

		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The message does not depend on which cell was tapped: every cell's next button
				// posts the same HandlerMessage, code 30 with status 1, and the activity's handler
				// decides what follows.
				Message toHandler = mContext.myHandler
						.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(30);
				hMsg.setMessageStatus(1);
				toHandler.obj = hMsg;
				mContext.myHandler.sendMessage(toHandler);

			}
		});
		// Only statuses 1, 2 and 3 set visibility; any other value leaves the visibility that the
		// recycled view already had.
		switch (user.getUserInfo().getTelepathyStatus()) {
		case 1:
			iv_tele_head.setVisibility(View.VISIBLE);
			ll_guess_wrong.setVisibility(View.GONE);
			ll_guess_right.setVisibility(View.GONE);

			break;
		case 2:
			iv_tele_head.setVisibility(View.GONE);
			ll_guess_wrong.setVisibility(View.VISIBLE);
			ll_guess_right.setVisibility(View.GONE);

			break;

		case 3:
			iv_tele_head.setVisibility(View.GONE);
			ll_guess_wrong.setVisibility(View.GONE);
			ll_guess_right.setVisibility(View.VISIBLE);
			break;
		}
		// The round avatar is loaded for every status, including 2 and 3, where the image view has
		// just been hidden.
		user.getUserInfo().setImageViewRound(iv_tele_head, false);

		return v;

	}
}
