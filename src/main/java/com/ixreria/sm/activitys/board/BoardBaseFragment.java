/*
 * Abstract base fragment for the ranked user boards, which inflates a list plus a notice view and
 * shows rows from one list that it owns. Subclasses load rows, wrap each in IndexVO and pass them
 * to addItems, which appends them to that list and refreshes the adapter; they also supply the row
 * layout and the row binding. Tapping a row asks the subclass for the item's name through
 * getVOName and hands it to UserVO.startActivityFromName. Subclasses should check isStarted before
 * loading, because it turns true only in onActivityCreated, after onCreateView has built the
 * views.
 */
package com.ixreria.sm.activitys.board;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pengim.R;
import com.cybelix.model.UserVO;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜基类
 */
public abstract class BoardBaseFragment<T> extends Fragment {

	
	/**
	 * Row backgrounds cycle through these three by position modulo 3, so position 4 uses index 1,
	 * the second background.
	 */
	public static final int[] itemBgs = {R.drawable.board_item_bg_1,R.drawable.board_item_bg_2,R.drawable.board_item_bg_3};
	
	protected ListView lv;
	
	private NoticeView nv_loading;
	
	protected Context context;
	
	/**
	 * This same list instance is given to the adapter, so clearList and addItems change what the
	 * ListView shows once the adapter is notified.
	 */
	private List<T> list = new ArrayList<T>();
	
	/**
	 * The adapter is built during field setup, while the fragment is being constructed, so
	 * getLayoutId is called before any subclass field is set and must return a constant.
	 */
	private MyAdapter adapter = new MyAdapter(list);
	
	/**
	 * Set in onActivityCreated. Subclass reload methods only remember the filter and do no loading
	 * until this is true.
	 */
	protected boolean isStarted = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.board_base, null);
		context = getActivity();
		lv = (ListView) v.findViewById(R.id.lv);
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes the shared list directly, which works because the
				// adapter reads rows from that same list.
				String name = getVOName(list.get(position));
				UserVO.startActivityFromName(name, context, false);
			}
		});
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isStarted = true;
	}

	/**
	 * With isNotify false the list is emptied but the ListView keeps its old rows until the
	 * adapter is notified.
	 */
	protected void clearList(boolean isNotify){
		if(list != null){
			list.clear();
		}
		if(isNotify && adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only the wrapped item is kept, and the index is dropped. Items are appended in the order the
	 * calls arrive, with one adapter refresh per call.
	 */
	public void addItems(IndexVO... items){
		for(IndexVO vo : items){
			list.add( vo.getVo());
		}
		adapter.notifyDataSetChanged();
	}
	
	public void setVisibleNoticeView(int visibility){
		nv_loading.setVisibility(visibility);
	}
	
	public void setVisibleNoticeView(int visibility,String msg){
		nv_loading.setText(msg);
		nv_loading.setVisibility(visibility);
	}

	public abstract void reload(int filter);
	
	public abstract String getVOName(T vo) ;
	
	@Deprecated
	public abstract void cancelTask();
	
	protected abstract int getLayoutId() ;

	protected class MyAdapter extends BaseAdapter {

		public List<T> list;

		private int layoutId;

		public MyAdapter(List<T> list) {
			this.list = list;
			// The layout id is read once, and every new row is inflated from it.
			layoutId = getLayoutId();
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
			View view = null;
			// A recycled convertView still carries the previous row's state, so getMyView must set
			// or reset every part it changes.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutId, null);	
			}else{
				view = convertView;
			}
			return getMyView(position,view,parent,list.get(position));
		}

	}
	
	protected abstract View getMyView(int position, View v, ViewGroup parent, T vo);
	
	/**
	 * Pairs a row with its position in the server response so the pair can pass through
	 * AsyncTask.publishProgress as one value.
	 */
	protected class IndexVO{
		
		private int index;
		
		private T vo;
		
		public IndexVO(int index, T vo){
			this.index = index;
			this.vo = vo;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public T getVo() {
			return vo;
		}

		public void setVo(T vo) {
			this.vo = vo;
		}
	}
}
