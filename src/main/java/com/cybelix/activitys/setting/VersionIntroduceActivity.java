/*
 * Shows the app's release notes as a scrolling list, with the newest version first. onCreate calls
 * initData to build a fixed list, wraps that list in VersionAdapter and attaches the adapter to
 * the ListView. The back button finishes the activity. initData must run before the adapter is
 * built, because the adapter keeps the same list reference and reads its size and entries on every
 * layout pass.
 */
package com.cybelix.activitys.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class VersionIntroduceActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "=====VersionIntroduceActivity=====";
	private Context context;

	private ListView lv_version_info;
	private List<VersionObject> versionData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; Android throws if
		// this call comes after it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_introduction);
		context = this.getApplicationContext();
		findViewById(R.id.btn_back).setOnClickListener(this);
		lv_version_info = (ListView) findViewById(R.id.lv_version_info);
		// Fills versionData first, so the adapter never holds a null list; with a null list,
		// getCount would throw a NullPointerException on the first layout.
		initData();
		// The application context is used only to get the LayoutInflater inside the adapter.
		VersionAdapter adapter = new VersionAdapter(this.context, versionData);
		lv_version_info.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:

			break;

		default:
			break;
		}
	}

	/**
	 * Maps each VersionObject to one row that holds a version label and its release-note text.
	 */
	private class VersionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<VersionObject> list;

		private VersionAdapter(Context context, List<VersionObject> list) {
			this.context = context;
			this.list = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// After initData this is 12, one row per version.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView hands back scrolled-off rows as convertView, so a new row is inflated only
			// when none is available to reuse.
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.version_introduction_item, null);
			}
			TextView tv_version = (TextView) v.findViewById(R.id.tv_version);
			TextView tv_introduction = (TextView) v
					.findViewById(R.id.tv_introduction);
			VersionObject object = list.get(position);
			// Both text fields are overwritten on every call, because a recycled row still shows
			// the previous entry's text. For example, a row that showed Ver3.9 and is reused at
			// position 5 must switch to Ver3.4.
			tv_version.setText(object.getVersion());
			tv_introduction.setText(object.getVersion_introdution());
			return v;
		}

	}

	/**
	 * Pairs a version label with its release notes; the notes use \n so that each numbered item
	 * shows on its own line in the TextView.
	 */
	private class VersionObject {
		private String version;
		private String version_introdution;

		private VersionObject(String version, String version_introdution) {
			this.version = version;
			this.version_introdution = version_introdution;
		}

		private VersionObject() {
			super();
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getVersion_introdution() {
			return version_introdution;
		}

		public void setVersion_introdution(String version_introdution) {
			this.version_introdution = version_introdution;
		}

	}

	/**
	 * Creates the entries and fixes their display order through the order of the add calls. A new
	 * release should be built here and added before ver3_9 so that it becomes row 0.
	 */
	private void initData() {
		versionData = new ArrayList<VersionObject>();
		VersionObject ver2 = new VersionObject("Ver2",
				"更改动态、评论方式、增加点赞功能，让沟通更加便捷.");

		VersionObject ver2_1 = new VersionObject("Ver2.1",
				"1、 拳场放大金币数至一百万彰显你的土豪实力\n2、增加商品购物车及订单管理.");

		VersionObject ver3_0 = new VersionObject(
				"Ver3.0",
				"3.0版本，开启全新模式\n"
						+ "一次性能卓越的更新\n"
						+ "一次完美的华丽转身\n"
						+ "全新：主界面UI全新设计，简洁、明了、操作更方便更简单\n"
						+ "新增：按距离搜索并显示同城实体商户信息\n"
						+ "优化：商品预订功能，我的订单、购物车等\n"
						+ "其他：超过20项优化与改进，不要犹豫，推荐立即升级！");
		VersionObject ver3_1 = new VersionObject("Ver3.1",
				" 聊吧：新增语音发言让您畅所欲言，全新的界面让发言更加便捷.");
		VersionObject ver3_2 = new VersionObject("Ver3.2",
				"动态：好友动态、最新动态、热门动态一览无遗让您想评就评，想赞就赞，快来体验吧.");
		VersionObject ver3_3 = new VersionObject(
				"Ver3.3",
				"1、送礼、猜拳、举报功能统统收入到消息界面，使用更方便，交流更顺畅.\n"
						+ "2、全新的逛一逛界面，合理整合了软件里关于重要功能的展示.\n"
						+ "3、新增唤醒消息推送功能，离线也可以收到软件内最新讯息.\n"
						+ "4、提升优化性能，修复BUG.");
		VersionObject ver3_4 = new VersionObject(
				"Ver3.4",
				"1、简介、大方的个人主页，让所有的个人信息一目了然.\n"
						+ "2、新增群体-店主、店员，它是商家的好助手、淘友的好朋友。\n"
						+ "3、提示框、对话框、加载框统统改变，用细节提升品质。");

		VersionObject ver3_5 = new VersionObject(
				"Ver3.5",
				"1、改版相册，动态、聊吧、消息三处上传图片时可以同时多选图片进行上传.\n"
						+ "2、改良了动态、消息、个人相册界面查看图片时连续点击阅览的效果，用户体验更好.\n"
						+ "3、消息界面里去掉已读等状态，还原了用户的私密操作，更加人性化.\n 4、提升优化性能，修复BUG.");

		VersionObject ver3_6 = new VersionObject("Ver3.6",
				"1、全新虚拟礼物，效果更炫，体验更好.\n" + "2、商家新增智能查询，让你更快速便捷的找到你身边的商家.\n 3、提升优化性能，修复BUG.");

		VersionObject ver3_7 = new VersionObject("Ver3.7",
				"1、新增红包功能.\n" + "2、提升优化性能，修复BUG.");

		VersionObject ver3_8 = new VersionObject("Ver3.8",
				"1、新聊吧闪耀登场，全新开启社群功能.\n" + "2、新增抢红包功能，游戏娱乐两不误.\n" + "3、提升优化软件性能.\n"
						+ "4、修复已知BUG.");

		VersionObject ver3_9 = new VersionObject("Ver3.9",
				"1、新增积分功能.\n" + "2、新增图文精选、特刊等内容分享到动态功能.\n" + "3、提升优化软件性能.\n"
						+ "4、修复已知BUG.");

		// newest version first
		versionData.add(ver3_9);
		versionData.add(ver3_8);
		versionData.add(ver3_7);
		versionData.add(ver3_6);
		versionData.add(ver3_5);
		versionData.add(ver3_4);
		versionData.add(ver3_3);
		versionData.add(ver3_2);
		versionData.add(ver3_1);
		versionData.add(ver3_0);
		versionData.add(ver2_1);
		// Added last, so Ver2 is the bottom row, at position 11.
		versionData.add(ver2);
	}
}
