/*
 * Promotion screen with two buttons. Share fills an SVO with a fixed title, description and
 * thumbnail plus the current user's name, puts it with a type code in a Bundle and opens
 * PopupShareActivity; close finishes the screen.
 */
package com.cybelix.activitys.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.SVO;
import com.cybelix.services.ConnectionService;

public class BusinessShFirstClickManageActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_sh_firstclick_manage);
		
		Button btn_share = (Button) findViewById(R.id.btn_share);
		Button btn_close = (Button) findViewById(R.id.btn_close);
		
		btn_share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessShFirstClickManageActivity.this, PopupShareActivity.class);
            	Bundle mBundle = new Bundle();
            	
            	//分享的业务数据
            	SVO share = new SVO();
            	// The signed-in user's name serves as the share id and also ends the link built
            	// below.
            	share.setId(ConnectionService.myInfo().getName());
            	share.setTitle("淘友汇—助力实体商户网络营销，让社交创造价值");
            	share.setPicUrl("http://img.shop.example/images/20151207145114.jpg");//分享缩略图
            	
            	share.setDesc("亲，关注我，关注我的店铺，优惠多多，特价多多！");
            	//分享的链接
            	share.setUrl(Constant.getShanghuShareUrl() + ConnectionService.myInfo().getName());
            	// Passed as a Serializable, so SVO must stay serializable for the extra to
            	// survive.
            	mBundle.putSerializable("share.object", share);
            	
            	//分享类型
            	mBundle.putInt("share.type", 5);
            	intent.putExtras(mBundle);
            	startActivity(intent);
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
