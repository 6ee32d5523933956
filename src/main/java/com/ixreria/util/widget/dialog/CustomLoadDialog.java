package com.ixreria.util.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.pengim.R;

/**
 * 加载中提示框：转圈加一行文字。
 */
public class CustomLoadDialog extends Dialog {

	public CustomLoadDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomLoadDialog createDialog(Context context) {
		CustomLoadDialog dialog = new CustomLoadDialog(context, R.style.MyAlertDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * 设置提示文字
	 */
	public CustomLoadDialog setMessage(String message) {
		TextView tvMsg = (TextView) findViewById(R.id.tv_message);
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
		return this;
	}
}
