/*
 * Builds the rows of a chat room member list and picks one of three layouts by member level. It
 * implements SectionIndexer so that rows are grouped under catalog headers keyed by the first
 * character of each member's sort letters. getView calls getSectionForPosition and
 * getPositionForSection to decide whether a row is the first of its section and so shows a header.
 * A new view and holder are created on every call, so passed-in views are never reused.
 */
package com.cybelix.adapter.chatroommember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.model.chatroommember.NewsquVO;
import com.cybelix.services.volley.ImageService;

import java.util.List;

public class ChatroomMemberListAdapter extends BaseAdapter implements
		SectionIndexer {

	private List<NewsquVO> list = null;
	private Context context;
	private LayoutInflater inflater;
	private int type;

	public ChatroomMemberListAdapter(List<NewsquVO> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public View getView(int position, View view, ViewGroup parent) {
		NewsquVO person = list.get(position);
		ViewHolder holder = new ViewHolder();

		// 如果是群主的布局
		if (person.getLevel() == 1) {
			view = inflater.inflate(R.layout.chatroom_member_bazhu, null);
			holder.iv_bazhu_lag = (ImageView) view
					.findViewById(R.id.iv_bazhu_lag);
		} else if (person.getLevel() == 2) {
			view = inflater.inflate(R.layout.chatroom_member_manager, null);
			holder.iv_bazhu_lag = (ImageView) view
					.findViewById(R.id.iv_bazhu_lag);
		} else {
			view = inflater.inflate(R.layout.chatroom_member_user, null);
		}

		holder.gender = (ImageView) view.findViewById(R.id.iv_sex_img);
		holder.headUrl = (ImageView) view.findViewById(R.id.ib_head_img);
		holder.nickname = (TextView) view.findViewById(R.id.tv_user_name);
		holder.tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);

		// The section is the first sort character as an int. A row shows the header only when it
		// is the first row with that character: for sort letters A, A, B the headers appear on
		// rows 0 and 2.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tv_catalog.setVisibility(View.VISIBLE);
			// For level 1 and 2 header rows, iv_bazhu_lag is made visible and the catalog text is
			// not set; other header rows show the sort letters.
			if (person.getLevel() < 3) {
				holder.iv_bazhu_lag.setVisibility(View.VISIBLE);
			} else
				holder.tv_catalog.setText(person.getSortLetters());
		} else {
			if (person.getLevel() < 3) {
				holder.iv_bazhu_lag.setVisibility(View.GONE);
			}
			holder.tv_catalog.setVisibility(View.GONE);
		}

		holder.nickname.setText(person.getNickname());

		if (person.getLevel() != 1) {
			person.getLevel();
		}
		// Each of the two gender values picks its own icon; any other value, null included, hides
		// the icon.
		if ("男".equals(person.getGender())) {
			holder.gender.setVisibility(View.VISIBLE);
			holder.gender.setImageResource(R.drawable.chat_room_nan);
		} else if ("女".equals(person.getGender())) {
			holder.gender.setVisibility(View.VISIBLE);
			holder.gender.setImageResource(R.drawable.chat_room_nv);
		} else {
			holder.gender.setVisibility(View.GONE);
		}

		// The head image is loaded through the shared ImageService, with the default head drawable
		// passed as both fallback arguments.
		ImageService.getInstance(context).setImage(holder.headUrl,
				person.getHeadUrl(), R.drawable.default_head_2x,
				R.drawable.default_head_2x);
		return view;

	}

	static final class ViewHolder {

		TextView nickname;
		TextView level;
		ImageView gender;
		TextView shenfen;
		TextView tv_catalog;
		ImageView headUrl;
		ImageView iv_bazhu_lag;

	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top, so cost grows with the list. It returns the first index whose
		// upper-cased first sort character equals the section, or -1 if there is none. Every
		// member needs a non-empty sort string, or charAt(0) throws.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first character of the sort letters as an int, with no case folding; an
		// empty sort string throws.
		return list.get(position).getSortLetters().charAt(0);
	}

}
