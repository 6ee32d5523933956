/*
 * Keeps one shared Toast. The first valid call builds it with CustomToast, long duration and
 * centred. Later calls only swap the text of its R.id.message view and return the same instance,
 * without showing it. A null context, or null or empty info, returns null.
 */
package com.cybelix;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.ixreria.util.widget.CustomToast;

public class ToastShow {
	private static Toast toast;
	
	
	public static synchronized Toast getToastShow(Context context,String info){
		Toast show = null;
		if( null == context || null == info || info.equals("")){
			show = null;
		}else{
			if(null != toast){
				View view = toast.getView();
				
		    	TextView message = (TextView) view.findViewById(R.id.message);
		    	message.setText(info);
				show = toast;
			}else{
				toast = CustomToast.makeText(context, info, Toast.LENGTH_LONG);
	    		toast.setGravity(Gravity.CENTER, 0, 0);
	    		show = toast;
			}
		}
		
		return show;
	}
}
