/*
 * Shows a ranking screen that never loads data: onCreate inflates the layout, wires the back
 * button to finish, and turns the loading notice into a fixed empty-ranking message.
 */
package com.cybelix.activitys.twentyone;

import android.os.Bundle;
import android.view.View;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.util.widget.NoticeView;

/**
 * 二十一点排行榜。二十一点还没有对局记录（TwentyOneActivity 的“找人玩”只返回），
 * 服务器协议里也没有二十一点排行的命令，所以这里只显示“暂无排行”的提示。
 */
public class TwentyOneRankingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twenty_one_ranking_list);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The loading notice doubles as the empty-state text, and making it visible is what shows
		// the message, since nothing later changes it.
		NoticeView nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		nv_loading.setText("暂无二十一点排行");
		nv_loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
