/*
 * Wraps a platform AlertDialog around an inflated layout with a title, a message and two buttons.
 * The constructor builds the dialog and finds the views, chained setters fill them in, and show()
 * attaches the layout. Both buttons cancel the dialog until a caller replaces their listeners.
 */
package com.ixreria.util.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pengim.R;

public class MyAlertDialog {

	private TextView tv_title;
	private TextView tv_message;
	private Button btn_ok;
	private Button btn_cancel;
	private Context context;
	private AlertDialog ad;
	private View view;
	
	
	public void dismiss()
	{
		ad.dismiss();
	}
	
	public void cancel()
	{
		ad.cancel();
	}
	
	public MyAlertDialog(Context context) {
		this(context, true);
	}

	/**
	 * Both buttons start out cancelling the dialog, so it can be closed from its buttons even when
	 * isCancelable is false and the back key does not cancel it.
	 */
	public MyAlertDialog(Context context, boolean isCancelable) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(isCancelable);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.a_dialog, null);
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.cancel();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.cancel();
			}
		});
		
	}

	public void setCancelable(boolean isCancelable)
	{
		ad.setCancelable(isCancelable);
	}
	
	/**
	 * The content view is set after show() because the AlertDialog installs its own layout when it
	 * is first shown, which would replace a view set earlier.
	 */
	public void show() {
		ad.show();
		ad.setContentView(view);
	}

	public MyAlertDialog setTitle(String title) {
		tv_title.setText(title);
		return this;
	}

	public MyAlertDialog setMessage(String message) {
		tv_message.setText(message);
		return this;
	}

	/**
	 * A null text or listener keeps the current one; a non-null listener replaces the default
	 * cancel, so the dialog stays open unless that listener closes it. setBtn_cancel follows the
	 * same rules.
	 */
	public MyAlertDialog setBtn_ok(String text, View.OnClickListener listener) {
		if (text != null) {
			btn_ok.setText(text);
		}
		if (listener != null) {
			btn_ok.setOnClickListener(listener);
		}
		return this;
	}

	public MyAlertDialog setBtn_cancel(String text, View.OnClickListener listener) {
		if (text != null) {
			btn_cancel.setText(text);
		}
		if (listener != null) {
			btn_cancel.setOnClickListener(listener);
		}
		return this;
	}

}
