/*
 * Manages the current user's pinned square message. onCreate fetches the existing text banner for
 * the user's own pengNum in the background and fills the text and link boxes if one exists. The OK
 * button validates the text and normalizes the link in send. It then posts message, clickUrl and
 * uid in the background and closes the screen only on success. Both network calls run off the UI
 * thread, and the send is wrapped in a progress dialog that is cancelled for every outcome.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.business.AdVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;
import com.ixreria.util.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 置顶广场信息: the text (and optional link) pinned at the top of the business's own square.
 * The current one is read as the user's text banner, a new one is posted to ?square_message,
 * the same call the square compose screen uses for a top message.
 */
public class BusinessTopSquareInfoManageActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Built once when the class loads, by formatting the bo_manager_url string with
	 * MyApp.getHttpMainUrl().
	 */
	private static final String mUrl=String.format(MyApp.getInstance().getString(R.string.bo_manager_url), MyApp.getHttpMainUrl());
	private Context context=null;
	private EditText et_top_msg=null;
	private EditText et_top_link=null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_top_square_info_manage);
		context=getApplicationContext();
		et_top_msg=(EditText)findViewById(R.id.et_top_msg);
		et_top_link=(EditText)findViewById(R.id.et_top_link);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// The current top text fills the boxes once loaded; nothing is shown when there is none.
		new AsyncTask<Void,Void,AdVO.TextAd>(){
			protected AdVO.TextAd doInBackground(Void... params){
				return AdVO.geTextAdFromNet(ConnectionService.myInfo().getPengNum()+"");
			}

			protected void onPostExecute(AdVO.TextAd ad){
				// Skipped when the user has already left the screen or no banner exists, leaving
				// the boxes empty.
				if(ad!=null&&!isFinishing()){
					et_top_msg.setText(ad.getText());
					et_top_link.setText(ad.getUrl());
				}
			}
		}.execute();
	}

	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_ok){
			send();
		}else if(id==R.id.btn_back){
			finish();
		}
	}

	private void send(){
		final String content=et_top_msg.getText().toString();
		// Only an exactly empty text is rejected; whitespace passes and is sent as typed.
		if(content.equals("")){
			CustomToast.makeText(context,"置顶信息不能为空",Toast.LENGTH_SHORT).show();
			return;
		}
		String tmpUrl=et_top_link.getText().toString().replace("http://","");
		final String cUrl=!tmpUrl.equals("")?(tmpUrl.startsWith("https://")?tmpUrl:"http://"+tmpUrl):"";
		setProgressDialog("广场置顶信息","发送中...",true);
		new AsyncTask<Void,Void,Integer>(){
			// Codes local to this task, mapped to messages in onPostExecute.
			private static final int RET_NET_ERROR=1;
			private static final int RET_SUC=2;
			private static final int RET_FAILED=3;
			protected Integer doInBackground(Void... params){
				String postUrl=mUrl+"?square_message";
				Map<String,String> map=new HashMap<String,String>();
				map.put("message",content);
				map.put("clickUrl",cUrl);
				map.put("uid",ConnectionService.myInfo().getPengNum()+"");
				String ret=HttpService.getDataPostWithString(postUrl,map);
				if(ret==null)return RET_NET_ERROR;
				// Only the exact reply "1" counts as success.
				return ret.equals("1")?RET_SUC:RET_FAILED;
			}

			protected void onPostExecute(Integer ret){
				// A toast is shown for every outcome; success also closes the screen, and the
				// application context lets the toast outlive it.
				BusinessTopSquareInfoManageActivity.this.cancelProgressDialog();
				String notice=null;
				switch(ret){
				case RET_NET_ERROR:notice="广场置顶信息设置失败，请检查您的网络或稍后再试";break;
				case RET_SUC:
					notice="广场置顶信息设置成功";
					BusinessTopSquareInfoManageActivity.this.finish();
					break;
				case RET_FAILED:notice="广场置顶信息设置失败";break;
				}
				if(notice!=null){
					CustomToast.makeText(BusinessTopSquareInfoManageActivity.this.context,notice,Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
