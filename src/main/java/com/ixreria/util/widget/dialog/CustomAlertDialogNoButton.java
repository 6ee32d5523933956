package com.ixreria.util.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.pengim.R;

/**
 * 无按钮的提示框：标题和内容，点外面或返回键关闭（可取消时）。
 */
public class CustomAlertDialogNoButton extends Dialog {

	public CustomAlertDialogNoButton(Context context, int theme) {
		super(context, theme);
	}

	public static CustomAlertDialogNoButton createDialog(Context context) {
		CustomAlertDialogNoButton dialog = new CustomAlertDialogNoButton(context, R.style.MyAlertDialog);
		dialog.setContentView(R.layout.custompromatdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 设置标题
	 */
	public CustomAlertDialogNoButton setTitile(String title) {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
		return this;
	}

	/**
	 * 设置提示内容
	 */
	public CustomAlertDialogNoButton setMessage(String message) {
		TextView tvMsg = (TextView) findViewById(R.id.tv_message);
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
		return this;
	}
}
