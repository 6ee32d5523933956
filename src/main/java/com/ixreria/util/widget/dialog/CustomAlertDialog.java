package com.ixreria.util.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pengim.R;

/**
 * 自定义样式的提示框（标题、内容、确定/取消按钮），由 {@link Builder} 创建。
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private Bitmap logo;
		private int positiveButtonColor;
		private boolean hasPositiveButtonColor;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 内容下方显示的图片（如要发送的图片的预览）
		 */
		public Builder setLogo(Bitmap logo) {
			this.logo = logo;
			return this;
		}

		/**
		 * 确定按钮的文字颜色
		 */
		public Builder setPositiveButtonColor(int color) {
			this.positiveButtonColor = color;
			this.hasPositiveButtonColor = true;
			return this;
		}

		/**
		 * Whether back or a tap outside closes the dialog (default true).
		 */
		public Builder setcancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * A null listener still shows the button; a tap then only closes the dialog.
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Builds the dialog. A button is shown only when its text was set; a tap runs its listener
		 * (if any) and then dismisses the dialog.
		 */
		public CustomAlertDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.MyAlertDialog);
			View layout = inflater.inflate(R.layout.alert_dialog_common, null);

			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
			if (title != null) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
			TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
			if (message != null) {
				tvMessage.setText(message);
			} else {
				tvMessage.setVisibility(View.GONE);
			}

			ImageView ivLogo = (ImageView) layout.findViewById(R.id.iv_logo);
			if (logo != null) {
				ivLogo.setImageBitmap(logo);
			} else {
				ivLogo.setVisibility(View.GONE);
			}

			Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
			if (positiveButtonText != null) {
				btnOk.setText(positiveButtonText);
				if (hasPositiveButtonColor)
					btnOk.setTextColor(positiveButtonColor);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClickListener != null)
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						dialog.dismiss();
					}
				});
			} else {
				btnOk.setVisibility(View.GONE);
			}

			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			if (negativeButtonText != null) {
				btnCancel.setText(negativeButtonText);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null)
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
					}
				});
			} else {
				btnCancel.setVisibility(View.GONE);
			}

			dialog.setCancelable(cancelable);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
