/*
 * Lets the user choose or photograph an image, crop it to 480×280, add an optional link, and post
 * both as the space advertisement for a store account. Tapping the ad area starts picture
 * selection in the base class. That leads to onPhotograph or onPhotoGallery, which point tmpPic at
 * a new temp file and start a crop that writes to it. onPhotoResoult previews the result. send
 * later reads tmpPic, Base64-encodes it, posts it on a background task and reports the outcome
 * with a toast.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.PictureService;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

public class BusinessSpaceAdManageActivity extends PictureActivity implements View.OnClickListener{
	private static final String mUrl=String.format(MyApp.getInstance().getString(R.string.bo_manager_url), MyApp.getHttpMainUrl());
	private Context context=null;
	public int storePengNum;
	private LinearLayout ll_space_ad=null;
	private RecyclingImageView iv_ad=null;
	private EditText et_ad_link=null;
	/**
	 * Fixed crop size handed to every crop request, so the uploaded image always has this shape.
	 */
	private static final int cutWidth=480;
	private static final int cutHeight=280;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_space_ad_manage);
		context=getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Without the intent extra, the ad is set for the signed-in user's own account number.
		storePengNum=getIntent().getIntExtra("extra.store.pengnum",ConnectionService.myInfo().getPengNum());
		iv_ad=(RecyclingImageView)findViewById(R.id.ib_img);
		et_ad_link=(EditText)findViewById(R.id.et_ad_link);
		ll_space_ad=(LinearLayout)findViewById(R.id.ll_space_ad);
		ll_space_ad.setOnClickListener(this);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		et_ad_link.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_ok){
			send();
		}else if(id==R.id.btn_back){
			finish();
		}else if(id==R.id.ll_space_ad){
			selectPicture("选择图片");
		}
	}
    
	private void send(){
		// tmpPic holds the cropped file; if it yields no bytes, nothing is sent and a toast asks
		// for an image.
		byte[] picBytes=PictureService.picUri2bytes(tmpPic);
		if(picBytes!=null&&picBytes.length>0){
			final String picContent = Base64.encodeToString(picBytes, Base64.DEFAULT);
			String tmpUrl=et_ad_link.getText().toString().replace("http://","");
			String link=(tmpUrl!=null&&!tmpUrl.equals(""))?(tmpUrl.startsWith("https://")?tmpUrl:"http://"+tmpUrl):"";	
			setProgressDialog("空间广告","发送中...",true);
			final String cUrl=link;
			new AsyncTask<Void,Void,Integer>(){
				private static final int RET_NET_ERROR=1;
				private static final int RET_SUC=2;
				private static final int RET_FAILED=3;
				protected Integer doInBackground(Void... params){
					String postUrl=mUrl+"?space_logo";
					Map<String,String> map=new HashMap<String,String>();
					map.put("space_logo",picContent);
					map.put("click_url",(cUrl!=null&&!cUrl.equals(""))?cUrl:"chat://"+ConnectionService.myInfo().getName());
					map.put("uid",storePengNum+"");
					String ret=HttpService.getDataPostWithString(postUrl,map);
					// A null reply counts as a network error; only the exact body "1" counts as
					// success.
					if(ret==null)return RET_NET_ERROR;
					return ret.equals("1")?RET_SUC:RET_FAILED;
				}
				
				protected void onPostExecute(Integer ret){
					BusinessSpaceAdManageActivity.this.cancelProgressDialog();
					String notice=null;
					switch(ret){
					case RET_NET_ERROR:notice="空间广告设置失败，请检查您的网络或稍后再试";break;
					case RET_SUC:
						notice="空间广告设置成功";
						// The toast below still shows after finishing because it uses the
						// application context.
						BusinessSpaceAdManageActivity.this.finish();
					break;
					case RET_FAILED:notice="空间广告设置失败";break;
					}
					if(notice!=null){
						CustomToast.makeText(BusinessSpaceAdManageActivity.this.context,notice,Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}else{
			CustomToast.makeText(context,"图片不能为空",Toast.LENGTH_SHORT).show();	
		}
	}

	@Override
	protected void onPhotograph() {
		// Crops the camera capture in currentPic into a fresh temp path.
		tmpPic=ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(Uri.fromFile(currentPic),cutWidth,cutHeight,this,tmpPic);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		tmpPic=ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(uri,cutWidth,cutHeight,this,tmpPic);
	}
	
	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		if(bitmap!=null){
			iv_ad.setImageBitmap(bitmap);
		}
	}
	
	@Override
	protected void onPhotoFilter(String savePath) {
	}
}
