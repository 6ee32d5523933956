package com.ixreria.util.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pengim.R;

import java.util.List;

/**
 * 横排操作项的小提示框（如“复制”“删除”），显示在被长按的控件上方。
 */
public class CustomHItemAlertDialog extends AlertDialog {

	public CustomHItemAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private List<String> items;
		private OnHCustomClickListener onClickListener;

		public interface OnHCustomClickListener {
			void OnClick(int which);
		}

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置横排的操作项，点击某项时回调其序号，然后关闭。
		 */
		public Builder setItems(List<String> items, OnHCustomClickListener onClickListener) {
			this.items = items;
			this.onClickListener = onClickListener;
			return this;
		}

		/**
		 * 创建并显示在 anchor 的上方（放不下时在其下方）。
		 *
		 * @param anchor the view the operations belong to
		 */
		public CustomHItemAlertDialog create(View anchor) {
			final CustomHItemAlertDialog dialog = new CustomHItemAlertDialog(context, R.style.MyAlertDialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.alert_item_h_dialog_common, null);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
			if (title != null) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}

			LinearLayout llContent = (LinearLayout) layout.findViewById(R.id.ll_content);
			llContent.removeAllViews();
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					final int which = i;
					View item = inflater.inflate(R.layout.alert__h_item_dialog_item, llContent, false);
					TextView tvItem = (TextView) item.findViewById(R.id.tv_item);
					tvItem.setText(items.get(i));
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onClickListener != null)
								onClickListener.OnClick(which);
							dialog.dismiss();
						}
					});
					llContent.addView(item);
				}
			}

			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			if (anchor != null) {
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				lp.x = location[0];
				int y = location[1] - layout.getMeasuredHeight();
				lp.y = y >= 0 ? y : location[1] + anchor.getHeight();
			}
			window.setAttributes(lp);
			// An AlertDialog installs its own content when first shown, so the layout is set
			// after show(); the returned dialog is already showing.
			dialog.show();
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
