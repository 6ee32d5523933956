package com.ixreria.util.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;

/**
 * 自定义样式的 Toast：用 custom_toast_view 布局显示文字，其中的文字控件 id 为 message
 * （ToastShow 复用同一 Toast 时按此 id 更换文字）。
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_view, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
