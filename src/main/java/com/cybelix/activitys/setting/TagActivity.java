/*
 * Lets the user pick profile tags across parent categories and submit the chosen set to the
 * server, returning it to the caller on success. The upper grid shows the chosen tag ids in
 * topList, the lower grid shows the tags of the category at curPTagId in tagList, and the prev and
 * next buttons page through categories via switchPTag. Clicking a lower tag adds it, subject to a
 * per-category cap; clicking an upper tag removes it. On confirm, sendTag posts topList from a
 * background task and, on a non-null reply, returns it under EXTRA_TAG_HAS.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.tag.TagVO;
import com.cybelix.model.tag.TagVO.Tag;
import com.cybelix.net.messages.tag.SetTagRequest;
import com.cybelix.net.messages.tag.SetTagResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.widget.MyGridView;
import com.ixreria.util.widget.CustomToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心-标签
 */
public class TagActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Most tags that may be chosen from one parent category.
	 */
	public static final int CAN_SELECT_COUNT = 2;
	
	public static final int REQUEST_CODE_TAG = 8989;
	
	/*
	 * 选择标签后传过来的结果1:成功
	 */
	public static final int REQUEST_RESULT_OK = 1;
	public static final String EXTRA_TAG_HAS = "com.ixreria.tag.has";
	/**
	 * Parent category ids run from this value to P_TAG_INDEX_END inclusive, and paging is clamped
	 * to that range.
	 */
	public static final int P_TAG_INDEX_BEGIN = 1;
	public static final int P_TAG_INDEX_END = 6;
	
	private Context context;

	private MyGridView gv_top;
	private MyGridView gv_tag;
	private TopAdapter topAdapter;
	private TagAdapter tagAdapter;
	private List<Integer> topList;
	/**
	 * Snapshot of the tags the caller passed in, never changed afterward; sendTag uses it so a
	 * user who had tags may submit an empty list to clear them.
	 */
	private List<Integer> cloneList;

	/**
	 * Tag ids of the category currently shown in the lower grid, refilled by switchPTag.
	 */
	private List<Integer> tagList;

	private TextView tv_p_tag;
	private Button btn_pre;
	private Button btn_next;

	private int curPTagId = P_TAG_INDEX_BEGIN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_main);
		context = this.getApplicationContext();
		topList = new ArrayList<Integer>();
		cloneList = new ArrayList<Integer>();
		tagList = new ArrayList<Integer>();
		@SuppressWarnings("unchecked")
		List<Integer> list = (List<Integer>) getIntent().getSerializableExtra(
				EXTRA_TAG_HAS);
		if (list != null) {
			topList.addAll(list);
			cloneList.addAll(topList);
		}

		gv_top = (MyGridView) findViewById(R.id.gv_tag_has);
		gv_tag = (MyGridView) findViewById(R.id.gv_tag_select);
		topAdapter = new TopAdapter();
		tagAdapter = new TagAdapter();
		gv_top.setAdapter(topAdapter);
		gv_tag.setAdapter(tagAdapter);
		gv_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removing by position works because TopAdapter shows topList in the same order.
				topList.remove(position);
				topAdapter.notifyDataSetChanged();
			}
		});

		gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tag tag = TagVO.tagMap.get(tagList.get(position));
				if (!topList.contains(tag.getId())) {
					// Counts chosen tags sharing the clicked tag's parent and refuses once the
					// count reaches the cap; with two parent-3 tags already chosen, a third
					// parent-3 tag brings count to 2 and nothing is added.
					int count = 0;
					for (Integer tid : topList) {
						Tag vo = TagVO.tagMap.get(tid);
						if (tag.getPid() == vo.getPid()) {
							count++;
						}
						if (count >= CAN_SELECT_COUNT) {
							CustomToast.makeText(context,
									"每个分类最多选择" + CAN_SELECT_COUNT + "个标签",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					topList.add(tag.getId());
					topAdapter.notifyDataSetChanged();
				} else {
					CustomToast.makeText(context, "已经选择过此标签", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_p_tag = (TextView) findViewById(R.id.tv_p_tag);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.btn_ok).setOnClickListener(this);

		// Must run after the buttons and title view are found, since it sets their visibility and
		// text, and it fills the lower grid for the first time.
		switchPTag();
	}

	private void switchPTag() {
		if (curPTagId == P_TAG_INDEX_BEGIN) {
			btn_pre.setVisibility(View.GONE);
		} else {
			btn_pre.setVisibility(View.VISIBLE);
		}
		if (curPTagId == P_TAG_INDEX_END) {
			btn_next.setVisibility(View.GONE);
		} else {
			btn_next.setVisibility(View.VISIBLE);
		}
		// Relies on TagVO.pTagMap and TagVO.map holding an entry for every id from 1 to 6; a
		// missing one would throw here.
		tv_p_tag.setText(TagVO.pTagMap.get(curPTagId).getName());
		tagList.clear();
		tagList.addAll(TagVO.map.get(curPTagId));
		tagAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pre:
			// Clamped so curPTagId never drops below the first category.
			curPTagId--;
			if (curPTagId < P_TAG_INDEX_BEGIN) {
				curPTagId = P_TAG_INDEX_BEGIN;
			}
			switchPTag();
			break;
		case R.id.btn_next:
			curPTagId++;
			if (curPTagId > P_TAG_INDEX_END) {
				curPTagId = P_TAG_INDEX_END;
			}
			switchPTag();
			break;
		case R.id.btn_ok:
			sendTag();
			break;
		}
	}

	private static final int RET_SUC = 1;
	private static final int RET_NET_ERROR = RET_SUC * 2;

	/**
	 * 提交修改标签
	 */
	private void sendTag() {
		// Refuses only when the user ends with no tags and also started with none; an empty list
		// is still sent when tags existed before.
		if (topList.size() == 0 && cloneList.size() == 0) {
			CustomToast.makeText(context, "请至少选择一个标签",
					Toast.LENGTH_SHORT).show();
			return;
		}
		this.setProgressDialog("标签", "设置中...", true);
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the main thread; any non-null reply counts as success, and its contents
				// are not read.
				SetTagResponse resp = (SetTagResponse) ConnectionService
						.sendNoLogicMessage(new SetTagRequest(topList));
				if (resp == null) {
					return RET_NET_ERROR;
				}
				return RET_SUC;
			}

			@Override
			protected void onPostExecute(Integer result) {
				cancelProgressDialog();
				switch (result) {
				case RET_SUC:
					Intent data = new Intent();
					// The submitted list itself is returned as the result extra, with result code
					// 1 marking success.
					data.putExtra(EXTRA_TAG_HAS, (Serializable) topList);
					setResult(REQUEST_RESULT_OK, data);
					finish();
					break;
				case RET_NET_ERROR:
					CustomToast.makeText(context, "设置标签失败", Toast.LENGTH_SHORT).show();
					break;
				}
			};
		}.execute();
	}

	private class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return tagList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tag_select_show_item, null);
			Tag tag = TagVO.tagMap.get(tagList.get(position));
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(tag.getName());
			return view;
		}
	}

	private class TopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topList.size();
		}

		@Override
		public Object getItem(int position) {
			return topList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tag_select_top_item, null);
			Tag tag = TagVO.tagMap.get(topList.get(position));
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(tag.getName());
			// Each bind takes colors from TagVO.getRandomBg, using element 0 as a background
			// resource and element 1 as a color resource for the text.
			int[] coloArray = TagVO.getRandomBg();
			tv.setTextColor(getResources().getColor(coloArray[1]));
			tv.setBackgroundResource(coloArray[0]);
			return view;
		}
	}
}
