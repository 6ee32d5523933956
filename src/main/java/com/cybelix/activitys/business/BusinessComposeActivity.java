/*
 * Composes and sends a text post, optionally with one picture, to a merchant's square. The
 * merchant is named by the EXTRA_BO_NAME intent extra, and an @-mention comes from EXTRA_AT_NAME.
 * The screen tracks the caret in the static selection field, which the text watcher, the emoticon
 * panel and the backspace handlers all share, and it caps input at 200 characters. Sending follows
 * one of two paths. A pinned post goes through an HTTP form post. A normal post first passes
 * isChecked, which checks a 10-second cooldown, repeated content and balance; then SendTask sends
 * it and maps the server's result code to a toast or dialog. After a successful normal send, the
 * time and content are saved per merchant so later checks can use them.
 */
package com.cybelix.activitys.business;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.AtVO;
import com.cybelix.net.messages.mb.SendBOMessageRequest;
import com.cybelix.net.messages.mb.SendBOMessageResponse;
import com.cybelix.net.messages.square.GetPriceRequest;
import com.cybelix.net.messages.square.GetPriceResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.LikeStoreMessage;
import com.cybelix.xml.FaceXml;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 商家广场发言
 */
public class BusinessComposeActivity extends PictureActivity implements
		View.OnClickListener {
	private static final String TAG = "=====BusinessComposeActivity=====";
	/** 广场@人 **/
	public static final String EXTRA_AT_NAME = "com.business.square.compose.atName";
	/** 将要发送的BO **/
	public static final String EXTRA_BO_NAME = "com.business.square.compose.boName";

	/** 广场当前登陆用户的最后发言时间 **/
	public static final String SQUARE_LAST_TIME = "square_last_time";
	/** 广场当前登陆用户的最后发言内容 **/
	public static final String SQUARE_LAST_CONTENT = "square_last_content";

	/**
	 * Application context rather than the activity, used for toasts, ImageSpans and resource
	 * lookups.
	 */
	private Context context;
	private ImageButton btn_chat_footer_smiley;
	private LinearLayout page_select;
	/**
	 * True while the emoticon panel rl_bottom is shown. The smiley button toggles it, and tapping
	 * either input field hides the panel and clears it.
	 */
	private boolean viewPagerIsShow = false;
	private FaceGridView faceGridView;
	private RelativeLayout rl_bottom;
	private Executor exec;
	private InputMethodManager imm;
	private RecyclingImageView ivPic;
	private ImageButton btnPic, btnText;
	private TextView tvSize;
	private TextView tvX;
	/** 发送到广场的价格 **/
	private TextView tvPrice;
	/**
	 * Path of the filtered picture to attach. onPhotoFilter sets it and the ib_text button clears
	 * it; initContentView shows the preview only when it is non-empty.
	 */
	private String picPath;
	/** 置顶信息 开关 按钮 */
	private ToggleButton togbtn_is_top;
	/** 置顶的链接 所在的LinearLayout */
	private LinearLayout ll_top_link;
	/** 选择为置顶的 所在的 LinearLayout */
	private LinearLayout ll_is_top;
	/** 置顶的链接 去向的EditText */
	private EditText et_top_link;

	/**
	 * Login name of the mentioned user. The text watcher resets it to null once that user's
	 * nickname no longer appears in the text, so SendTask only tags a mention that is still
	 * present.
	 */
	private String atName;

	/** 是否为置顶发言 */
	private boolean isTop = false;
	/** 按钮栏 */
	private RelativeLayout rl_btnbar;
	/** 文字和价格的显示 */
	private LinearLayout ll_text_price;

	/** 发言类型 */
	private int type = 1;
	/** 商家的名称 */
	private String boName;
	/** 本次要发送的信息所需要的费用 , 由服务器传到客户端 */
	private int price = 0;

	/**
	 * Static, so it is shared by every instance of this screen; onCreate resets it to 0 before the
	 * text watcher starts adjusting it.
	 */
	private static int selection;
	private EditText etContent;

	/**
	 * Built once, when the class loads, by filling the bo_manager_url resource pattern with the
	 * main HTTP URL; the pinned-post request appends its query to it.
	 */
	private static final String mUrl = String.format(MyApp.getInstance().getString(R.string.bo_manager_url), MyApp.getHttpMainUrl());

	/**
	 * Preference keys have boName appended, so each merchant has its own cooldown. With no stored
	 * time the default 0 makes the difference huge and returns false; a post stored at t and
	 * checked at t+9000 ms gives 9000 <= 10000, so it is blocked.
	 */
	private boolean isTimeLimit() {
		long lastTime = ConnectionService.getPreferences().getLong(
				SQUARE_LAST_TIME + boName, 0);
		long cTime = System.currentTimeMillis();
		return (cTime - lastTime <= 10 * 1000); // 短时间内已经发送过
	}

	/**
	 * commit() writes synchronously, so the next isTimeLimit call sees the new value.
	 */
	private void setLastTime(long time) {
		SharedPreferences.Editor editor = ConnectionService.getPreferences()
				.edit();
		editor.putLong(SQUARE_LAST_TIME + boName, time);
		editor.commit();
	}

	/**
	 * Compares the whole text, emoticon tokens included, with the last successful post to this
	 * merchant; an empty stored value never matches, because sendText rejects empty text first.
	 */
	private boolean isLastSame(String content) {
		String lastContent = ConnectionService.getPreferences().getString(
				SQUARE_LAST_CONTENT + boName, "");
		return content.equals(lastContent);
	}

	private void setLastContent(String content) {
		SharedPreferences.Editor editor = ConnectionService.getPreferences()
				.edit();
		editor.putString(SQUARE_LAST_CONTENT + boName, content);
		editor.commit();
	}

	/**
	 * BigDecimal comparison of price against cMoney; passes when the balance is equal to or
	 * greater than the price, so a price of 0 passes for any non-negative balance.
	 */
	private boolean isMoneyEngouh() {
		BigDecimal bPrice = new BigDecimal(price);
		BigDecimal bMoney = new BigDecimal(cMoney);
		return (bMoney.compareTo(bPrice) >= 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_square_compose);
		context = getApplicationContext();
		// With an unbounded LinkedBlockingQueue the pool never grows past its 10 core threads.
		// allowCoreThreadTimeOut lets even those end after 10 idle seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				INPUT_METHOD_SERVICE);

		etContent = (EditText) findViewById(R.id.et_content);
		ivPic = (RecyclingImageView) findViewById(R.id.iv_pic);
		btnText = (ImageButton) findViewById(R.id.ib_text);
		tvSize = (TextView) findViewById(R.id.tv_size);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvPrice.setVisibility(View.GONE);
		tvX = (TextView) findViewById(R.id.tvX);
		togbtn_is_top = (ToggleButton) findViewById(R.id.togbtn_is_top);
		ll_is_top = (LinearLayout) findViewById(R.id.ll_is_top);
		ll_top_link = (LinearLayout) findViewById(R.id.ll_top_link);
		tvX.setVisibility(View.GONE);
		btnPic = (ImageButton) findViewById(R.id.btn_pic);
		rl_btnbar = (RelativeLayout) findViewById(R.id.rl_btnbar);
		ll_text_price = (LinearLayout) findViewById(R.id.ll_text_price);

		et_top_link = (EditText) findViewById(R.id.et_top_link);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		btnPic.setOnClickListener(this);
		btnText.setOnClickListener(this);
		tvX.setOnClickListener(this);
		etContent.setOnClickListener(this);

		// 置顶信息
		// 设置默认情况下的信息 为 否
		togbtn_is_top.setChecked(false);
		isTop = false;

		// Returning false leaves the touch to the EditText, so it still takes focus; the emoticon
		// panel is just hidden on the press.
		et_top_link.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v.findViewById(R.id.et_top_link).isFocusable()) {
						rl_bottom.setVisibility(View.GONE);
						viewPagerIsShow = false;
					}
				}
				return false;
			}

		});

		// The pin switch only shows or hides the link field and sets isTop; sendText reads isTop
		// to pick the send path.
		togbtn_is_top
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {// 是否置顶信息
							ll_top_link.setVisibility(View.VISIBLE);
							isTop = true;
						} else {
							ll_top_link.setVisibility(View.GONE);
							isTop = false;
						}
					}
				});

		// 做表情的初始化工作
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_chat_footer_smiley.setOnClickListener(this);
		// Caret bookkeeping starts at 0; the text watcher and etAppendAt below keep it in step
		// from here.
		selection = 0;
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);

		initContentView();
		// The watcher is attached before etAppendAt so the inserted mention also updates the
		// counter, the clear button and selection.
		etContent.addTextChangedListener(mTextWatcher);
		String name = getIntent().getStringExtra(EXTRA_AT_NAME);
		if (name != null && !name.equals("")) {
			atName = name;
			etAppendAt(atName);
		}
		boName = getIntent().getStringExtra(EXTRA_BO_NAME);

		if (ConnectionService.myInfo().getName().equals(boName)) {
			ll_is_top.setVisibility(View.GONE);
		} else {
			ll_is_top.setVisibility(View.GONE);
		}

		// Requests focus now and opens the keyboard after a delay.
		InputTimer();

		// 表情显示
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);
		faceGridView.setAdapter();

		faceGridView
				.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {

					@Override
					public void onItemClick(Bitmap bitmap, String picName) {
						// FaceXml.getInstance is called only to fill the static emijMap on first
						// use.
						if (FaceXml.emijMap == null) {
							FaceXml.getInstance(context);
						}
						String expressionDesc = FaceXml.emijMap.get(picName);
						if (expressionDesc == null
								|| expressionDesc.equals("") || bitmap == null) {
							return;
						}
						// The image covers every character of the text token, so the field stores
						// the token while showing the picture.
						ImageSpan imageSpan = new ImageSpan(context, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionDesc);
						spannableString.setSpan(imageSpan, 0,
								expressionDesc.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// 插入表情
						etContent.getText().insert(selection, spannableString);
					}

				});

		/**
		 * 监听 faceGridView 的删除按钮点击事件
		 */
		faceGridView
				.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {
					@Override
					public void onDeleteItemClick() {
						String input = etContent.getText().toString();

						// Removes a whole emoticon token when the caret sits right after "]".
						// Example: text "ab[smile]" with selection 9 gives "]" at index 8, so
						// delete(2, 9) removes "[smile]". Otherwise one character is deleted;
						// nothing happens at position 0.
						if (selection > 0) {
							String seleStr = input.substring(0, selection);

							// 光标前是否为表情的结尾"]"，是则整体删除表情
							if (((seleStr.lastIndexOf("]")) == (selection - 1))
									&& (seleStr.length() >= 4)
									&& (seleStr.lastIndexOf("[") >= 0)) {
								int end = seleStr.lastIndexOf("]");
								int start = seleStr.lastIndexOf("[");
								etContent.getText().delete(start, end + 1);
							} else {
								etContent.getText().delete(selection - 1,
										selection);
							}
						}
					}
				}); // end of 监听 faceGridView 的删除按钮点击事件...

	}// end of onCreate();

	/**
	 * 获取输入框焦点，并延迟打开软键盘
	 */
	public void InputTimer() {
		// Focus must be granted before showSoftInput can attach the keyboard. The Timer runs the
		// call 500 ms later on its own background thread.
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
		// 打开软键盘的时间定时器 ...
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm.showSoftInput(etContent, 0);
			}

		}, 500);
	}

	/**
	 * Syncs the clear button with the text and the preview and remove-picture button with picPath;
	 * it is called again after each picture change.
	 */
	private void initContentView() {
		if (etContent.getText().length() == 0) {
			tvX.setVisibility(View.GONE);
		} else {
			tvX.setVisibility(View.VISIBLE);
		}

		if (picPath != null && !picPath.equals("")) {
			ivPic.setVisibility(View.VISIBLE);
			btnText.setVisibility(View.VISIBLE);
		} else {
			ivPic.setVisibility(View.GONE);
			btnText.setVisibility(View.GONE);
		}
	}

	private void etAppendAt(String name) {
		String content = etContent.getText().toString();
		if (content == null) {
			content = "";
		}
		String at = "@" + UserInfoVO.getNickByName(name) + " ";

		int sStart;
		sStart = etContent.getSelectionStart();

		String c1 = content.substring(0, sStart);
		String c2 = content.substring(sStart, content.length());
		content = c1 + at + c2;

		// Matches bracketed tokens such as "[smile]": a "[", one or more non-"]" characters, then
		// "]".
		String zhengze = "\\[[^\\]]+\\]";
		SpannableString spannableString = ExpressionUtil
				.getExpressionString(context, content, zhengze);
		etContent.setText(spannableString);

		etContent.setSelection(sStart + at.length());
	}

	/**
	 * Fetches the posting price in the background and stores it in price, which isMoneyEngouh
	 * reads.
	 */
	private class PriceTask extends
			AsyncTask<Void, Void, GetPriceResponse> {

		@Override
		protected GetPriceResponse doInBackground(Void... params) {
			GetPriceRequest req = new GetPriceRequest();
			GetPriceResponse resp = (GetPriceResponse) ConnectionService
					.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(GetPriceResponse resp) {
			if (resp != null) {
				price = resp.getPrice();
				if (price != 0) {
					// The price label's hint acts as the format pattern. The label stays hidden
					// when the price is 0.
					tvPrice.setText(String.format(tvPrice.getHint().toString(),
							price));
					tvPrice.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Keeps the shared caret position, the remaining-character counter, the clear button and
	 * atName in step with every edit.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		private String content = null;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Snapshot of the text before the edit, restored when an edit pushes the length past
			// the limit.
			content = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shifts the caret by the net change. Typing 3 characters (count 3, before 0) adds 3;
			// deleting 2 (count 0, before 2) subtracts 2, and the result is clamped at 0.
			selection += count - before;
			selection = (selection < 0) ? 0 : selection;
		}

		@Override
		public void afterTextChanged(Editable s) {

			int sStart, sEnd;
			sStart = etContent.getSelectionStart();
			sEnd = etContent.getSelectionEnd();

			Log.d(TAG, "s=[%s], content=[%s], ", s, content);
			Log.d(TAG, "sStart=[%d], sEnd=[%d], ", sStart, sEnd);

			// An edit over 200 characters is undone by replacing the text with the pre-edit
			// snapshot, re-rendered with emoticon images.
			if (s.length() > 200) {
				// 错误提示 ,超出发送最长限制
				CustomToast.makeText(context,
						"超出发送最长限制，请简要表达，最长200个字符", Toast.LENGTH_SHORT)
						.show();

				String zhengze = "\\[[^\\]]+\\]";
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(context, content, zhengze);
				etContent.setText(spannableString);
			}
			String newStr = etContent.getText().toString();

			// Shows the characters left. For example, 185 characters shows 15; an empty field
			// shows 200 and hides the clear button.
			int size = 200 - newStr.length();
			tvSize.setText(size + "");
			if (size == 200) {
				tvX.setVisibility(View.GONE);
			} else {
				tvX.setVisibility(View.VISIBLE);
			}
			// Drops the mention once the nickname text is gone, so deleting "@nick" also cancels
			// the tag.
			if (atName != null
					&& !atName.equals("")) {
				if (newStr.indexOf(UserInfoVO.getNickByName(atName)) == -1) {
					atName = null;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after the wallet screen opened from
		// showMoneyDialo.
		startMoneyTask(null, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPhotograph() {
		// Camera and gallery pictures both go through PictureService.startFilter with a freshly
		// generated save path.
		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(currentPic.getPath(), this, savePicUri);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		String path;
		// A file URI already holds the path; other URIs are resolved through the MediaStore DATA
		// column.
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor == null) {
				return;
			}
			try {
				int column = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// A missing column or an empty cursor quietly abandons the pick; the finally block
				// still closes the cursor.
				if (column < 0 || !cursor.moveToFirst()) {
					return;
				}
				path = cursor.getString(column);
			} finally {
				cursor.close();
			}
		}
		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(path, this, savePicUri);
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {

	}

	@Override
	protected void onPhotoFilter(String savePath) {
		// Shows a scaled preview with 180 as the size argument, then records the path and shows
		// the preview views.
		ivPic.setImageBitmap(PictureService.getPicByUri(savePath, 180));
		picPath = savePath;
		initContentView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Dispatches by view id.
		if (id == R.id.tvX) {
			// 清除按钮
			etContent.setText("");
		} else if (id == R.id.et_content) {
			// 命中输入框
			selection = etContent.getSelectionStart();
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (id == R.id.btn_back) {
			HiddenSoftInput();
			finish();
		} else if (id == R.id.btn_send) {
			// 提交
			send();
		} else if (id == R.id.btn_at) {
			// at键，不做处理
		} else if (id == R.id.btn_pic) {
			// 添加图片
			selectPicture("选择图片");
		} else if (id == R.id.ib_text) {
			// 删除图片
			type = 1;
			// Removing the picture also resets the send type to 1, the plain text-and-picture type
			// that SendTask builds.
			picPath = null;
			initContentView();
		} else if (id == R.id.btn_chat_footer_smiley) {
			// 表情ICON
			if (!viewPagerIsShow) {
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow = true;
				HiddenSoftInput();
			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;

			}
		} else if (id == R.id.ib_backspace) {
			String input = etContent.getText().toString();
			// Same whole-token deletion as the emoticon panel's delete button, using the shared
			// selection.
			if (selection > 0) {
				String seleStr = input.substring(0, selection);

				// 光标前是否为表情的结尾"]"，是则整体删除表情
				if (((seleStr.lastIndexOf("]")) == (selection - 1))
						&& (seleStr.length() >= 4)
						&& (seleStr.lastIndexOf("[") >= 0)) {
					int end = seleStr.lastIndexOf("]");
					int start = seleStr.lastIndexOf("[");
					etContent.getText().delete(start, end + 1);
				} else {
					etContent.getText().delete(selection - 1, selection);
				}
			}
		}
	}

	/**
	 * 点击了发送
	 */
	private void send() {
		sendText();
	}

	/**
	 * Offers a shortcut to WalletActivity. It is used both by the local balance check and by
	 * server result 3.
	 */
	private void showMoneyDialo() {
		CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
		bBuilder.setTitle("广场");
		bBuilder.setMessage("您的账户余额不足，请充值！");
		bBuilder.setPositiveButton("充值",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 充值
						Intent intent = new Intent(BusinessComposeActivity.this,
								WalletActivity.class);
						startActivity(intent);

					}
				});
		bBuilder.setNegativeButton("取消", null);
		bBuilder.create().show();
	}

	/**
	 * Shown for server result 4; the confirm button sends a like-store request for boName from the
	 * current user, in the background.
	 */
	private void showNotInDialog() {
		CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
		bBuilder.setTitle("广场");
		bBuilder.setMessage("您还未收藏本商家，不能发言，是否收藏？");
		bBuilder.setPositiveButton("收藏", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				new AsyncTask<Void, Void, LikeStoreMessage>() {

					@Override
					protected LikeStoreMessage doInBackground(
							Void... params) {
						return LikeStoreMessage.like(ConnectionService.myInfo()
								.getPengNum(), ConnectionService.myInfo()
								.getName(), UserVO.getUserByName(boName)
								.getPengNum(), boName);
					}

					@Override
					protected void onPostExecute(LikeStoreMessage msg) {
						// With no response the dialog stays open; it is dismissed only after a
						// status is received, where 1 means success.
						if (msg == null) {
							CustomToast.makeText(context,
									"收藏失败，请稍后再试", Toast.LENGTH_SHORT).show();
						} else {
							int ret = msg.getStatus();
							String notice;
							if (ret == 1) {
								notice = "收藏成功";

							} else {
								notice = "收藏失败（" + msg.getInfo() + "）";
							}
							if (notice != null) {
								CustomToast.makeText(context, notice,
										Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					}

				}.execute();
			}
		});
		bBuilder.setNegativeButton("取消", null);
		bBuilder.create().show();
	}

	/**
	 * 检测的内容
	 * 
	 * 1. 限制时间内 2. 是否与上次相同 3. 余额
	 * 
	 * @return true 表示检测通过
	 */
	private boolean isChecked(String content) {
		// Checks run in order: cooldown, same content, then balance. The first failure shows its
		// message and returns false.
		if (isTimeLimit()) {
			CustomToast.makeText(context, "发言太过频繁，请稍后再试！", Toast.LENGTH_SHORT)
					.show();
		} else if (isLastSame(content)) {
			CustomToast.makeText(context, "不能发送与上一次发言相同内容",
					Toast.LENGTH_SHORT).show();
		} else if (!isMoneyEngouh()) {
			showMoneyDialo();
		} else {
			return true;
		}
		return false;
	}

	private void sendText() {
		final String content = etContent.getText().toString();
		// Empty text is rejected before either send path, which also keeps isLastSame from
		// comparing against an empty stored value.
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "发送信息不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// A pinned post asks for confirmation and then posts only the text and link. It does not
		// go through isChecked or SendTask.
		if (isTop) {
			CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
			aBuilder.setTitle("置顶信息");
			aBuilder.setMessage("您确定发送置顶信息吗？\n说明：置顶信息将只发送文字部分，图片将被忽略！");
			aBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							final String cUrl = et_top_link.getText().toString();

							setProgressDialog("广场置顶信息", "发送中...", true);

							new AsyncTask<Void, Void, Integer>() {
								private static final int RET_NET_ERROR = 1;
								private static final int RET_SUC = 2;
								private static final int RET_FAILED = 3;

								@Override
								protected Integer doInBackground(
										Void... params) {
									// 请求置顶信息
									String postUrl = mUrl
											+ "?square_message";
									Map<String, String> map = new HashMap<String, String>();
									map.put("message", content);
									map.put("clickUrl", cUrl == null ? ""
											: cUrl);
									map.put("uid", ConnectionService
											.myInfo().getPengNum() + "");
									String ret = HttpService
											.getDataPostWithString(postUrl,
													map);
									// null means no network reply, "1" means success, and any
									// other body means failure.
									return (ret == null) ? RET_NET_ERROR
											: ret.equals("1") ? RET_SUC
													: RET_FAILED;
								}

								@Override
								protected void onPostExecute(Integer ret) {
									cancelProgressDialog();
									String notice = null;
									switch (ret) {
									case RET_NET_ERROR:
										notice = "广场置顶信息设置失败，请检查您的网络或稍后再试";
										break;
									case RET_SUC:
										notice = "广场置顶信息设置成功";
										// Hands result code 8001 to the caller before closing on
										// success.
										setResult(8001, null);
										finish();
										break;
									case RET_FAILED:
										notice = "广场置顶信息设置失败";
										break;
									}
									if (notice != null) {
										CustomToast.makeText(context,
												notice,
												Toast.LENGTH_SHORT)
												.show();
									}
								}

							}.execute();
						}
					});
			aBuilder.setNegativeButton("取消", null);
			aBuilder.create().show();

		} else {
			//普通发言，商务型
			if (isChecked(content)) {
				// Uses the local pool where Util allows a custom executor; otherwise it falls back
				// to AsyncTask's default execute().
				if (Util.isCanUseCustomExecutor())
					new SendTask(content, picPath, type)
							.executeOnExecutor(exec);
				else
					new SendTask(content, picPath, type)
							.execute();

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends a merchant square message. It copies the text, picture path and type when built, so
	 * later edits to the screen don't change a send in progress.
	 */
	private class SendTask extends
			AsyncTask<Void, Void, SendBOMessageResponse> {
		private int type;
		private String content, picPath;

		public SendTask(String content, String picPath, int type) {
			this.content = content;
			this.type = type;
			this.picPath = picPath;
			// Built on the UI thread, so the progress dialog opens before the task starts;
			// onPostExecute closes it.
			setProgressDialog("广场", "发送中...", true);
		}

		@Override
		protected SendBOMessageResponse doInBackground(
				Void... params) {
			Log.d(TAG, "send business square message content=[%s] type=[%d]",
					content, type);
			//@了别人的广场消息
			if (atName != null
					&& !atName.equals("")) {
				AtVO.add(atName, ConnectionService.myInfo().getName());
			}

			SendBOMessageRequest req = new SendBOMessageRequest();
			byte[] bytes = null;
			switch (type) {
			case 1:
				// The text, emoticon tokens included, is sent as UTF-8 bytes.
				bytes = content.getBytes(Charset.forName("UTF-8"));
				if (atName != null
						&& !atName.equals("")) {
					req.setAtName(atName);
				}
				req.setBoName(boName);
				req.setContent(bytes);
				req.setType(1);

				// The picture is attached only when the path yields non-empty bytes.
				byte[] pic = PictureService.picUri2bytes(picPath);
				if (pic != null && pic.length > 0) {

					req.setPic(pic);
				}
				break;
			default:
				break;
			}
			// For type 1 these repeat the values set above.
			req.setType(type);
			req.setContent(bytes);

			SendBOMessageResponse resp = (SendBOMessageResponse) ConnectionService
					.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(SendBOMessageResponse resp) {
			cancelProgressDialog();
			if (resp == null) {
				CustomToast.makeText(context,
						"发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				// 1 saves the time and content (per merchant) for the next isTimeLimit and
				// isLastSame checks, then closes the screen. 2 means too frequent, 3 means
				// insufficient balance, 4 means the store is not favorited, and 5 means the
				// merchant circle has expired. Other codes show nothing.
				switch (resp.getRet()) {
				case 1: // 发送成功
					HiddenSoftInput();
					CustomToast.makeText(context,
							"发送成功", Toast.LENGTH_SHORT).show();
					setLastTime(System.currentTimeMillis());
					setLastContent(content);
					finish();
					resp.getSeq();
					break;
				case 2: // 发送太频繁，请稍候再试
					CustomToast.makeText(context,
							"发送太频繁，请稍候再试", Toast.LENGTH_SHORT).show();
					break;
				case 3: // 金额不足
					showMoneyDialo();
					break;
				case 4: // 还未收藏本商家
					showNotInDialog();
					break;
				case 5:
					CustomToast.makeText(context, "本商圈已过期，不能发送信息",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	/**
	 * Uses the text field's window token, so it works whichever field has focus.
	 */
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	/**
	 * Paints the given grid with the face_gray color resource.
	 */
	public void SetFaceBg(GridView gView) {
		gView.setBackgroundColor(context.getResources().getColor(
				R.color.face_gray));
	}

}
