/*
 * Dialog-style activity that loads its layout, fetches the input method manager and hides the soft
 * keyboard on each touch-down. The cancel button closes it, and the arrow button toggles the type
 * list between shown and gone, with isListViewShow tracking which state it is in.
 */
package com.cybelix.activitys.business;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.BusinessTypeListAdapter;

public class BusinessModifyInfoDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	public static final String EXTRA_TO_WHO = "com.peng0.fg.toWho";

	private EditText et_content;
	private EditText et_type;
	private TextView tv_title;
	private RelativeLayout rl_modify_text;
	private RelativeLayout rl_modify_item;
	private ImageButton ib_cancel;
	private ImageButton ib_ok;
	private ImageButton ib_arrow;

	private BusinessTypeListAdapter bAdapter;
	private ListView lv_type;
	private int itemid;

	InputMethodManager imm;

	/**
	 * Mirrors lv_type's visibility; it must flip together with each setVisibility call in onClick,
	 * or the arrow would toggle the wrong way.
	 */
	private boolean isListViewShow = false;

	/**
	 * Sixteen fixed category labels.
	 */
	private static String[] types = { "服装内衣", "鞋包配饰", "运动户外", "珠宝手表", "手机数码",
			"家电办公", "护肤彩妆", "母婴用品", "家纺居家", "家具建材", "美食特产", "日用百货", "汽车摩托",
			"文化娱乐", "本地生活", "虚拟服务" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_modify_info_dialog);
		context = getApplicationContext();
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		init();
	}

	void init() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_cancel) {
			finish();
		} else if (id == R.id.ib_arrow) {
			if (isListViewShow) {
				lv_type.setVisibility(View.GONE);
			} else {
				lv_type.setVisibility(View.VISIBLE);
			}
			isListViewShow = !isListViewShow;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press-down hides the keyboard; move and up add nothing.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: // 屏幕按下
			HiddenSoftInput(); // 隐藏键盘
			break;
		case MotionEvent.ACTION_MOVE: // 手指在屏幕上滑动
			break;
		case MotionEvent.ACTION_UP: // 手指离开屏幕
			break;
		}
		// Always returns the parent's dispatch result, so hiding the keyboard never consumes the
		// touch and views still receive it.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Does nothing while et_content is null, because its window token is what tells the input
	 * method which window to hide from.
	 */
	public void HiddenSoftInput() {
		if (et_content != null) {
			imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
		}
	}

	private class MyTextChangedListener implements TextWatcher {
		String pstr = "";
		String str = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Logs the edit's start, the count being replaced and the new length before each
			// change; the other two callbacks do nothing.
			Log.i("beforeTextChanged", "start = " + start + " count = " + count
					+ " after = " + after);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
