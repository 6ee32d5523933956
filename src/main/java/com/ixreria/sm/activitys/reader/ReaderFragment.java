/*
 * Shows an article built from a JSON string argument. setArguments caches the string, and
 * onCreateView parses it into a ReaderVO, which fills the ll_reader container. If the JSON cannot
 * be parsed, the whole view is hidden.
 */
package com.ixreria.sm.activitys.reader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.reader.ReaderVO;

import org.json.JSONException;

/**
 * 1、显示滚动文章
 */
public class ReaderFragment extends Fragment {

	/**
	 * Bundle key under which a caller must put the JSON content before the fragment is shown.
	 */
	public static final String EXTRA_CONTENT = "com.mb.content";
	private BaseActivity parent;
	private String content;
	private Context context;
	
	@Override
	public void setArguments(Bundle bundle) {
		// Content is read straight from the bundle when arguments are set; on recreation
		// onCreateView reads it back from getArguments() before parsing.
		super.setArguments(bundle);
		content = bundle.getString(EXTRA_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		parent = (BaseActivity) getActivity();
		context = parent.getApplicationContext();
		
		
		View v = inflater.inflate(R.layout.reader_fragment, null);
		// Reads the string from the arguments only when setArguments did not already fill the
		// field on this instance.
		if (content == null && getArguments() != null) {
			content = getArguments().getString(EXTRA_CONTENT);
		}
		ReaderVO vo;
		try {
			vo = ReaderVO.genVOByJsonString(content);
			vo.genView(inflater, (LinearLayout) v.findViewById(R.id.ll_reader), getActivity());
		} catch (JSONException e) {
			// The inflated view is still returned, but as GONE, so a bad JSON string leaves the
			// fragment with no visible space.
			v.setVisibility(View.GONE);
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
}
