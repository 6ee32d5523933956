/*
 * Builds and shows a themed alert dialog whose body is a title plus one of three things: a
 * tappable list of strings, a view supplied by the caller, or nothing. Builder stores the
 * settings, and create() inflates the common layout and fills it, checking the list first, then
 * the custom view, then hiding the body. create() returns a dialog that is already showing.
 * ItemAdapter renders each string of the list into one inflated row.
 */
package com.ixreria.util.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pengim.R;

import java.util.List;

public class CustomVItemAlertDialog extends AlertDialog {

	public CustomVItemAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomVItemAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private List<String> message;
		private View contentView;
		/**
		 * Left null unless setItems is called; without it, list taps neither report nor dismiss.
		 */
		OnCustomClickListener onClickListener = null;

		public interface OnCustomClickListener {
			void OnClick(int position);
		}

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 给Item设置事件
		 */
		public Builder setItems(List<String> message, OnCustomClickListener onClickListener) {
			this.message = message;
			this.onClickListener = onClickListener;
			return this;
		}

		/**
		 * 设置Dialog标题 通过resId
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置Dialog标题
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置内容
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 创建CustomVItemAlertDialog对象
		 */
		public CustomVItemAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each create() call builds and shows a new dialog from the current Builder fields.
			final CustomVItemAlertDialog dialog = new CustomVItemAlertDialog(context, R.style.MyAlertDialog);
			// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
			View layout = inflater.inflate(R.layout.alert_item_dialog_common, null);

			// 加载标题
			((TextView) layout.findViewById(R.id.tv_title)).setText(title);

			// 判断是否设置了message
			if (message != null) { // 加载内容
				ListView lv = (ListView) layout.findViewById(R.id.lv_item);
				ItemAdapter adapter = new ItemAdapter(message, context);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Dismissal is tied to the listener: with no listener a tap does nothing
						// and the dialog stays open.
						if (onClickListener != null) {
							onClickListener.OnClick(position);
							dialog.dismiss();
						}
					}
				});
			} else if (contentView != null) { // 如果没设置message，判断是否手动设置了contentView
				// 清空容器
				((LinearLayout) layout.findViewById(R.id.ll_content)).removeAllViews();
				// 将自定义的布局添加进布局文件中
				((LinearLayout) layout.findViewById(R.id.ll_content)).addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				// 如果没设置message和contentView，则去掉该View
				((LinearLayout) layout.findViewById(R.id.ll_content)).setVisibility(View.GONE);
			}

			// show() runs before the layout is attached and the animation set, so create() returns
			// a visible dialog and callers need not call show() themselves.
			dialog.show();
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// 加载动画
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.dialog_anim);
			dialog.setContentView(layout);
			return dialog;
		}

	}

	/**
	 * Adapter for the list branch; its constructor is private, so only code inside
	 * CustomVItemAlertDialog can create one.
	 */
	public static class ItemAdapter extends BaseAdapter {
		private List<String> msg;
		private Context context;

		private ItemAdapter(List<String> msg, Context context) {
			this.msg = msg;
			this.context = context;
		}

		@Override
		public int getCount() {
			return msg.size();
		}

		@Override
		public String getItem(int position) {
			return msg.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions, so the id passed to item clicks equals the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when the ListView supplies none, and its
			// text is reset on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.alert_item_dialog_item, null);
			}

			TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			tv_item.setText(getItem(position));

			return convertView;
		}

	}

}
