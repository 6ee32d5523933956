/*
 * Runs the daily sign-in post screen. The user writes up to 200 characters of text with inline
 * emoticon images, attaches up to nine pictures and picks at most one share target, then sends.
 * Sending first posts a sign-in request. Only when its status is success does the background task
 * publish the text as a news item and upload each picture against the returned news id. If a share
 * target is chosen, it also fetches share content and caches its image. On the main thread the
 * reward is stored per user name and shown in a dialog, then the chosen platform's share or auth
 * flow starts; the platform callbacks report outcomes as toasts.
 */
package com.cybelix.activitys.sign;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.ralrilia.util.ExpressionUtil;
import com.pengim.R;
import com.cybelix.activitys.base.Picture_ShareActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.adapter.GridImageAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.PictureVO;
import com.cybelix.model.SVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.model.sns.ShareVO;
import com.cybelix.net.messages.news.n.NUPublishNewsRequest;
import com.cybelix.net.messages.news.n.NUPublishNewsResponse;
import com.cybelix.net.messages.news.n.UPublishNewsPicRequest;
import com.cybelix.net.messages.news.n.UPublishNewsPicResponse;
import com.cybelix.net.messages.sign.SignRequest;
import com.cybelix.net.messages.sign.SignResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetNewShareMessage;
import com.cybelix.widget.MyGridView;
import com.cybelix.xml.FaceXml;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Uses picture-selection, progress-dialog and platform-share helpers it does not define itself,
 * and implements their callbacks. It is also the click listener for the buttons wired in onCreate.
 */
public class SignActivity_v2 extends Picture_ShareActivity implements
		OnClickListener {
	private static final String TAG = "=====BusinessComposeActivity=====";

	private Context context;

	private static final int TYPE_BUSINESS = 1;
	private static final int TYPE_USER = 2;

	private RelativeLayout rl_bottom;
	private ImageButton btnPic, btnText, btn_chat_footer_smiley;
	private EditText etContent;
	/**
	 * True while the emoticon panel rl_bottom is visible; the smiley button and taps on the text
	 * field flip it.
	 */
	private boolean viewPagerIsShow = false;
	private InputMethodManager imm;
	private TextView tvSize, tvX;
	private MyGridView gv_image;
	/**
	 * Index list fed to the picture grid adapter, kept the same length as picList; every add or
	 * reload updates both together.
	 */
	private List<Integer> list;
	private GridImageAdapter gvAdapter;
	private FaceGridView faceGridView;
	/**
	 * Caret position tracked by this screen rather than read from the view. It is static, so every
	 * instance shares it, which is why onCreate resets it to 0. The text watcher moves it by each
	 * edit's net change, taps on the field resync it, and emoticon inserts and deletes use it as
	 * the edit point.
	 */
	private static int selection;
	private String picPath;

	/**
	 * Selected share target code from shareType, or -999 when the user deselects the current item;
	 * the initial 2 preselects the first grid item.
	 */
	private int shareChoice = 2;
	/**
	 * Keeps selection in step with edits and enforces the 200-character limit by reverting to the
	 * text captured before the change.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private String content = null;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 // Moves the tracked caret by the net length change, clamped at 0 on the next line.
			 // Typing 3 chars gives count 3 and before 0, so +3; deleting 2 gives -2.
			 selection = selection + (count-before);
			 selection = selection < 0 ? 0 : selection;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Snapshot of the text before this edit, used by afterTextChanged to roll back an edit
			// that exceeds the limit.
			content = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			int sStart = etContent.getSelectionStart();
			int sEnd = etContent.getSelectionEnd();
			Log.d(TAG, "s=[%s], content=[%s], ", s, content);
			Log.d(TAG, "sStart=[%d], sEnd=[%d], ", sStart, sEnd);
			// Over the limit the whole edit is undone rather than truncated: the previous text is
			// re-rendered so bracketed tokens matching the pattern show as emoticon images again.
			// For example, 195 chars plus a pasted 10 gives 205, so the field returns to the
			// 195-char text. setText fires this watcher again, and that nested pass updates the
			// counter.
			if (s.length() > 200) {
				CustomToast.makeText(context, "超出发送最长限制，请简要表达，最长200个字符", Toast.LENGTH_SHORT).show();
				String zhengze = "\\[[^\\]]+\\]";
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(context, content, zhengze);
				etContent.setText(spannableString);
			}
			String newStr = etContent.getText().toString();
			// Remaining allowance shown to the user; 200 means the field is empty, which hides the
			// clear button tvX.
			int size = 200 - newStr.length();
			tvSize.setText(size + "");

			if (size == 200) {
				tvX.setVisibility(View.GONE);
			} else {
				tvX.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_main_v2);

		// The application context serves toasts, resources and emoticon spans; dialogs are built
		// with the activity instead.
		context = getApplicationContext();
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				INPUT_METHOD_SERVICE);
		picList = new ArrayList<String>();
		list = new ArrayList<Integer>();
		gvAdapter = new GridImageAdapter(this, list);
		etContent = (EditText) findViewById(R.id.et_content);
		gv_image = (MyGridView) findViewById(R.id.gv_image);
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btnPic = (ImageButton) findViewById(R.id.btn_pic);
		btnText = (ImageButton) findViewById(R.id.ib_text);
		tvSize = (TextView) findViewById(R.id.tv_size);
		tvX = (TextView) findViewById(R.id.tvX);
		gv_share = (MyGridView) findViewById(R.id.gv_share);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);

		faceGridView.setAdapter();
		faceGridView
				.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {
					@Override
					public void onItemClick(Bitmap bitmap, String picName) {
						// The emoticon map is loaded on first use. A name with no description, an
						// empty description or a missing bitmap inserts nothing.
						if (FaceXml.emijMap == null)
							FaceXml.getInstance(context);
						String expressionDesc = FaceXml.emijMap.get(picName);
						if (expressionDesc == null || expressionDesc.equals("")
								|| bitmap == null) {
							return;
						}
						// The image span covers the whole description, so the field stores the
						// description text while showing the image, and the 200-character limit
						// counts that text's length.
						ImageSpan imageSpan = new ImageSpan(context, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionDesc);
						spannableString.setSpan(imageSpan, 0,
								expressionDesc.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// 若要把本字符串追加到EditText中的光标位置时，需要用下面办法插入，不要getText().append()

						etContent.getText().insert(selection,
								spannableString);
					}

				});
		faceGridView
				.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {
					@Override
					public void onDeleteItemClick() {
						int iCursorStart, iCursorEnd;
						String input = etContent.getText().toString();
						// At caret 0 there is nothing before it to remove.
						if (selection > 0) {
							String seleStr = input.substring(0, selection);
							// When the char just before the caret is ']', a '[' precedes it and at
							// least 4 chars precede the caret, the text from the last '[' through that ']' is
							// removed in one step. For example, "hi[ab]" with the caret at 6
							// deletes indices 2 to 6 and leaves "hi". Otherwise only the one char
							// before the caret is removed.
							if (seleStr.lastIndexOf("]") == (selection - 1)
									&& seleStr.length() >= 4
									&& seleStr.lastIndexOf("[") >= 0) {
								iCursorEnd = seleStr.lastIndexOf("]");
								iCursorStart = seleStr.lastIndexOf("[");
								etContent
										.getText()
										.delete(iCursorStart, iCursorEnd + 1);
							} else {
								etContent
										.getText()
										.delete( selection - 1,
												selection  );
							}
						}
					}
				});

		gv_share.setAdapter(sAdapter);
		gv_share.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the selected target clears the choice to -999, meaning no sharing; any
				// other tap replaces it, so at most one target is active. The adapter redraw then
				// swaps the icons.
				if (shareChoice == shareType[position]) {
					shareChoice = -999;
				} else {
					shareChoice = shareType[position];
				}
				sAdapter.notifyDataSetChanged();
			}
		});
		gv_image.setAdapter(gvAdapter);
		gv_image.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the picture viewer in edit mode on the tapped picture; request code 98 is
				// matched in onActivityResult to reload the edited list.
				Intent intent = new Intent(context, PicShowActivity.class);
				intent.putExtra("com.pp.picList", (Serializable) picList);
				intent.putExtra("com.pp.picIndex", position);
				intent.putExtra("com.pp.isEdit", true);
				startActivityForResult(intent, 98);

			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);

		btnPic.setOnClickListener(this);
		etContent.setOnClickListener(this);
		btnText.setOnClickListener(this);
		tvX.setOnClickListener(this);

		btn_chat_footer_smiley.setOnClickListener(this);

		selection = 0;
		etContent.addTextChangedListener(mTextWatcher);
		InputTimer();
	}

	/**
	 * Focuses the text field, then asks for the keyboard 500 ms later from a one-shot Timer task,
	 * which runs on the Timer's own background thread.
	 */
	public void InputTimer() {
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				imm.showSoftInput(etContent, 0);
			}
		}, 500);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		picList.clear();
	}
	@Override
	protected void onPhotograph() {
		// A camera shot takes the same path as a gallery pick, using the file of currentPic.
		onPhotoFilter(currentPic.getPath());
	}
	
	@Override
	protected void onPhotoGallery(Uri uri) {
		String path;
		// A file URI carries the path directly; a content URI is resolved through the media
		// store's DATA column. A null cursor, a missing column or an empty result abandons the
		// pick without adding a picture.
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor == null)
				return;
			int dataIndex = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (dataIndex < 0 || !cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			path = cursor.getString(dataIndex);
			cursor.close();
		}
		onPhotoFilter(path);
	}
	@Override
	protected void onPhotoResoult(Bitmap bm) {
	}
	@Override
	protected void onPhotoFilter(String path) {
		
		// The index is taken before the path is appended so it names the new entry. With 2
		// pictures, index 2 is added and the path lands at picList position 2.
		list.add(picList.size());
		picList.add(path);
		gvAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvX:
			etContent.setText("");
			break;
		case R.id.et_content:
			 // Tapping the field resyncs the tracked caret with the real one and closes the
			 // emoticon panel if it is open.
			 selection = etContent.getSelectionStart();
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			break;
		case R.id.btn_back:
			HiddenSoftInput();

			finish();
			break;
		case R.id.btn_send:
			send();
			break;

		case R.id.btn_pic:
			// Caps attachments at nine and passes the remaining room to the picker; 4 attached
			// gives maxPic 5.
			if (gv_image.getCount() < 9) {
				HiddenSoftInput();
				maxPic = 9 - gv_image.getCount();
				selectPicture("选择图片");
			} else {
				CustomToast.makeText(context, "最多上传九张照片", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.btn_chat_footer_smiley:
			// Toggles the emoticon panel; opening it also hides the keyboard.
			if (!viewPagerIsShow) {
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow = true;
				HiddenSoftInput();
			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			break;
		case R.id.ib_text:
			break;
		// Deletes before the caret like the emoticon panel's delete button: a trailing bracketed
		// token goes in one step, otherwise one char.
		case R.id.ib_backspace:
			int iCursorStart, iCursorEnd;
			String input = etContent.getText().toString();
			if (selection > 0) {
				String seleStr = input.substring(0, selection);
				if (seleStr.lastIndexOf("]") == (selection - 1)
						&& seleStr.length() >= 4) {
					iCursorEnd = seleStr.lastIndexOf("]");
					iCursorStart = seleStr.lastIndexOf("[");
					etContent.getText().delete(iCursorStart, iCursorEnd + 1);
				} else {
					etContent.getText().delete(selection - 1,
							selection );
				}
			}
			break;
		}

	}

	/**
	 * Validates before any network work: the text must contain non-whitespace and at least one
	 * picture must be attached.
	 */
	private void send() {
		final String content = etContent.getText().toString();

		if (content == null || etContent.getText().toString().trim().equals("")) {
			cancelProgressDialog();
			CustomToast.makeText(context, "签到信息不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (picList.size() == 0) {
			cancelProgressDialog();
			CustomToast.makeText(context, "必须发送图片", Toast.LENGTH_SHORT).show();
			return;
		}

		// The user's account type picks the value passed as sendSign's type: types 1, 3 and 4 pass
		// 2, and type 2 passes 1. Any other type sends nothing and gives no feedback.
		switch (ConnectionService.myInfo().getType()) {
		case 1:
		case 3:
			sendSign(content, 2);
			break;
		case 2:
			sendSign(content, 1);
			break;
		case 4:
			sendSign(content, 2);
			break;
		}
	}

	/**
	 * SignResponse status values: 1 is success and 2 means already signed today.
	 */
	private static final int STATUS_ALREADY = 2; // 已签到
	private static final int RESULT_SUC = 1;
	private static final int RESULT_FAIL = 0;

	private void sendSign(final String content, int type) {

		setProgressDialog("签到", "发送中...", true);
		// Network steps run in order in doInBackground. A null result means the sign-in or publish
		// reply was missing; any other result carries the sign-in status to onPostExecute.
		new AsyncTask<Void, Void, SignResponse>() {

			@Override
			protected SignResponse doInBackground(Void... params) {

				SignResponse resp = (SignResponse) ConnectionService
						.sendNoLogicMessage(new SignRequest());
				if (resp == null)
					return null;

				resp.getStatus();
				// Only a successful sign-in publishes the post. For any other status the response
				// is returned as is, so no news, pictures or share data are sent.
				if (resp.getStatus() != RESULT_SUC)
					return resp;

				// Text is sent as bytes in the protocol's configured charset. The picture count is
				// declared on the post, then each picture is uploaded separately with the returned
				// news id.
				byte[] contentBytes = content.getBytes(Charset
						.forName(Constant.STRING_MSG_FORMAT));
				NUPublishNewsRequest pnReq = new NUPublishNewsRequest();
				pnReq.setType(1);
				pnReq.setData(contentBytes);
				pnReq.setPhoneModel("");
				pnReq.setAddress("");
				if (picList.size() > 0)
					pnReq.setPicSize(picList.size());
				else
					pnReq.setPicSize(0);
				NUPublishNewsResponse pnResp = (NUPublishNewsResponse) ConnectionService
						.sendNoLogicMessage(pnReq);
				if (pnResp == null)
					return null;

				// Pictures are uploaded only when publishing returns ret 1, one request per path
				// in list order; a null reply skips that picture and moves on.
				if (pnResp.getRet() == 1) {
					String newsId = pnResp.getNewsId();
					List<PictureVO> pics = new ArrayList<PictureVO>();
					for (String picUri : picList) {
						UPublishNewsPicRequest pnpReq = new UPublishNewsPicRequest();
						pnpReq.setNewsId(newsId);
						pnpReq.setPicData(PictureService.picUri2bytes(picUri));
						UPublishNewsPicResponse pnpResp = (UPublishNewsPicResponse) ConnectionService
								.sendNoLogicMessage(pnpReq);
						if (pnpResp == null)
							continue;
						PictureVO pic = new PictureVO();
						pic.setPicUrl(pnpResp.getPicUrl());
						pics.add(pic);
					}
				}

				/**
				 * 分享 ==================================================>>>>
				 */
				if (shareChoice < 0)
					return resp;

				// 获取新的分享
				GetNewShareMessage msg = GetNewShareMessage.getMessage(
						String.valueOf(ConnectionService.myInfo().getPengNum()),
						"sign");
				// The share content fetched just above, requested with the user's number and
				// "sign", must report status 1, or the task returns without building share.
				if (msg == null || msg.getStatus() != RESULT_SUC)
					return resp;

				// share is an activity field because the platform auth callbacks below read it
				// again later.
				share = new SVO();
				share.setId(msg.getId());
				share.setTitle(msg.getTitle());
				share.setPicUrl(msg.getImgurl());
				share.setDesc(msg.getContent());
				share.setUrl(msg.getLinks());

				// 检查图片是否存在
				if (!new File(share.genPicPath()).exists() // 对应路径的图片不存在
						&& (HttpDownloader.downLoadFile(msg.getImgurl(),
								share.genPicPath()) != 0)) { // 并且下载失败
					// The share image must exist on disk at genPicPath. When it is absent and the
					// download returns non-zero, share is cleared so no share starts without its
					// image.
					share = null; // 下载失败
				}
				/**
				 * <<<<<=================================================
				 */

				return resp;
			}

			@Override
			protected void onPostExecute(SignResponse result) {
				// On success the reward is saved first, so isSigned sees today's sign-in, and the
				// reward dialog opens before any share starts.
				cancelProgressDialog();
				if (result == null) {
					CustomToast.makeText(context, "签到失败，请检查您的网络或稍后再试",
							Toast.LENGTH_SHORT).show();
					return;
				}

				switch (result.getStatus()) {
				case RESULT_SUC:
					signDate(result.getMoney());
					showOkDialog(result.getTimes(),result.getMoney());
					// With a positive choice and no share data the user is told and no share
					// starts; a choice of -999 skips both.
					if (share == null && shareChoice > 0) {
						CustomToast.makeText(context, "分享数据获取失败，不能进行分享！", Toast.LENGTH_SHORT).show();
						return;
					}

					// Codes 1 and 2 share a web page to WeChat with scene 0 or 1, and 3 and 4
					// share to QQ with mode 0 or 1. Codes 5 and 6 only start Sina Weibo or QQ
					// auth; the share itself runs from the auth callbacks. The grid offers only 2,
					// 4, 5 and 6.
					switch (shareChoice) {
					case 1:
						wxSendWebpage(share.getUrl(), share.getTitle(),
								share.getDesc(), share.genPicPath(), 0);
						break;
					case 2:
						wxSendWebpage(share.getUrl(), share.getTitle(),
								share.getDesc(), share.genPicPath(), 1);
						break;
					case 3:
						share2QQ(share.getUrl(), share.getTitle(),
								share.getDesc(), share.getPicUrl(), 0);
						break;
					case 4:
						share2QQ(share.getUrl(), share.getTitle(),
								share.getDesc(), share.getPicUrl(), 1);
						break;
					case 5:
						authSinaWeibo();
						break;
					case 6: // 腾讯微博
						authQQ();
						break;
					default:
						break;
					}

					break;
				// Already signed today only shows a toast; other statuses, including RESULT_FAIL,
				// show nothing.
				case STATUS_ALREADY:
					CustomToast.makeText(context, "今日您已经签到过了，不能再次签到", Toast.LENGTH_SHORT)
							.show();
					break;
				}

			};
		}.execute();
	}
	
	/**
	 * The dialog is shown before its content view is set, with a transparent background, and the
	 * first part of SIGN_NOTICE is formatted with the coin count. Its OK button also finishes this
	 * screen; cancelling with back leaves the screen open.
	 */
	private void showOkDialog(int times,int money) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.sign_dialog, null);
		final Dialog builder = new Dialog(this);
		builder.setCancelable(true);
		builder.show();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		builder.getWindow().setContentView(view);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_money.setText(String.format(SIGN_NOTICE.split("split")[0],money));

		view.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
						SignActivity_v2.this.finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a code-201 result from the picture viewer is applied. The returned list replaces
		// picList and the index list is rebuilt as 0 to n-1, so 3 paths give 0, 1, 2.
		if (requestCode != 98 || resultCode != 201)
			return;

		// 重新获取图片集合
		picList = (List<String>) data.getSerializableExtra("com.pp.picList");
		list.clear();
		for (int i = 0; i < picList.size(); i++)
			list.add(i);
		gvAdapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏系统键盘 *
	 * */
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	/**
	 * 设置表情面板背景色 *
	 * */
	public void SetFaceBg(GridView gView) {
		gView.setBackgroundColor((context.getResources()
				.getColor(R.color.face_gray)));
	}


	/** 定义签到信息key */
	public final static String SIGN_DATE_TAG = "sign_date";

	public final static String SIGN_MONEY_TAG = "sign_money";
	/**
	 * 存储签到日期和奖励信息
	 * 
	 * @param money
	 *            签到奖励
	 */
	private static void signDate(int money) {
		// Records today's date string and the coin reward under keys suffixed with the current
		// user's name, so each account keeps its own sign-in state; commit writes synchronously.
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences(
				"com.pengim.userInfo", Context.MODE_PRIVATE);
		String date = DateTimeUtil.getDateString();

		// 存储签到
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SIGN_DATE_TAG + ConnectionService.myInfo().getName(),
				date);
		editor.putInt(SIGN_MONEY_TAG + ConnectionService.myInfo().getName(),
				money);
		editor.commit();
	}

	/**
	 * 检查今日是否已经签到
	 * 
	 * @return -1 没有签到，否则返回签到的金币数
	 */
	public static int isSigned() {
		// Returns the stored coins only when the stored date string equals today's, otherwise -1;
		// a missing entry reads as the text null. Signed yesterday with 10 coins gives -1 today,
		// while signed today gives 10.
		String date = DateTimeUtil.getDateString();
		SharedPreferences pref = MyApp.getInstance().getSharedPreferences(
				"com.pengim.userInfo", Context.MODE_PRIVATE);
		String signDate = pref.getString(SIGN_DATE_TAG
				+ ConnectionService.myInfo().getName(), "null");

		// 已经签到
		if (date.equals(signDate))
			return pref.getInt(SIGN_MONEY_TAG
					+ ConnectionService.myInfo().getName(), -1);
		return -1;
	}

	@Override
	public void onWXReqForActivity(BaseReq req) {
	}

	@Override
	public void onWXRespForActivity(BaseResp resp) {
		// Maps each WeChat error code to a toast, appending errStr for failures that carry a
		// reason. Every branch sets notice, so a toast is always shown.
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		String notice = null;
		switch (resp.errCode) {
		// 分享成功
		case BaseResp.ErrCode.ERR_OK:
			notice = "分享成功";
			break;
		// 分享失败[原因由反馈值str描述]
		case BaseResp.ErrCode.ERR_COMM:
			notice = "分享失败 " + resp.errStr;
			break;
		// 用户取消分享
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			notice = "您取消了分享!";
			break;
		// 分享失败[原因由反馈值str描述]
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			notice = "分享失败 " + resp.errStr;
			break;
		// 微信版本不支持[原因由反馈值str描述]
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			notice = "您的微信版本不支持分享 " + resp.errStr;
			break;
		// 被微信拒绝[原因由反馈值str描述]
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			notice = "分享被微信拒绝 " + resp.errStr;
			break;
		default:
			notice = "未知错误，分享失败";
			break;
		}

		if (notice != null)
			CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQShareComplete(JSONObject resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// optInt returns 0 when ret is missing, so a reply without ret counts as success.
		int ret = resp.optInt("ret");
		if (ret == 0) {
			CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onQQShareError(UiError e) {
		String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage,
				e.errorDetail);
		CustomToast.makeText(context, String.format("分享失败,%s", desc), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaRespForActivity(BaseResponse resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		String notice = null;
		// Maps Sina Weibo result codes to toasts, appending errMsg on failure.
		switch (resp.errCode) {
		// 分享成功
		case WBConstants.ErrorCode.ERR_OK:
			notice = "分享成功";
			break;
		// 用户取消分享
		case WBConstants.ErrorCode.ERR_CANCEL:
			notice = "您取消了分享!";
			break;
		// 分享失败[原因由反馈值errMsg描述]
		case WBConstants.ErrorCode.ERR_FAIL:
			notice = "分享失败 " + resp.errMsg;
			break;
		default:
			notice = "未知错误，分享失败";
			break;
		}

		if (notice != null)
			CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthComplete(Bundle values) {
		// The Weibo share starts only with a valid token and uses the cached local image; an
		// invalid session shows nothing.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			share2SinaWeibo(share.getUrl(), share.getTitle(), share.getDesc(),
					share.genPicPath());
		}
	}

	@Override
	public void onSinaAuthCancel() {
		CustomToast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthException(WeiboException e) {
		CustomToast.makeText(context,
				String.format("授权失败 [%s]", e.getMessage()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRenrenAuthSucForActivity() {
		// Once Renren auth succeeds, shares with the remote picture URL, not the cached file.
		share2Renren(share.getUrl(), share.getTitle(), share.getDesc(),
				share.getPicUrl());
	}

	@Override
	public void onRenrenCancelLoginForActivity() {
	}

	@Override
	public void onRenrenSucForActivity(RennResponse response) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRenrenFaultForActivity(String errorCode, String errorMessage) {
		CustomToast.makeText(context,
				String.format("分享失败 [errCode=%s, errorMsg=%s]", errorCode,
						errorMessage), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthError(UiError error) {
		CustomToast.makeText(
				context,
				String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]",
						error.errorCode, error.errorMessage, error.errorDetail),
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onQQAuthComplete(Object resp) {
		// Only a JSONObject reply whose ret is 0 continues to share2TWeibo with the cached image;
		// a missing ret also reads as 0.
		JSONObject json = null;
		if (resp instanceof JSONObject)
			json = (JSONObject) resp;
		if (json == null) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			return;
		}

		int ret = json.optInt("ret");
		if (ret != 0) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			return;
		}

		share2TWeibo(share.getUrl(), share.getTitle(), share.getDesc(),
				share.genPicPath());
	}

	@Override
	public void onQQAuthCancel() {
	}

	@Override
	public void onTWeiboComplete(JSONObject json) {
		if (json == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// The same ret rule as the QQ callbacks: 0 or missing means success.
		int ret = json.optInt("ret");
		if (ret != 0) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTWeiboException(Exception e) {
		e.printStackTrace();
		Log.e("=====Exception=====", e.toString());
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBAuthSuc(DBAccessToken at) {
		// Shares with the remote picture URL once DB auth succeeds.
		share2DB(share.getUrl(), share.getTitle(), share.getDesc(),
				share.getPicUrl());
	}

	@Override
	public void onDBAuthFail() {
		CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareSuc(JSONObject json) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {
		// Duration 0 is the value of Toast.LENGTH_SHORT.
		CustomToast
				.makeText(
						context,
						String.format("分享失败[errorCode=%s, errorMessage=%s]",
								errorCode, errorMessage), 0).show();
	}
	
	/**
	 * 显示今日已签到提示
	 */
	public static void showOkDialog(Context context,int money) {
		// Static variant for any context. It formats the second part of SIGN_NOTICE with the coin
		// count, and its OK button only dismisses the dialog.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.sign_dialog, null);
		final Dialog builder = new Dialog(context);
		builder.setCancelable(true);
		builder.show();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		builder.getWindow().setContentView(view);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_money.setText(String.format(SIGN_NOTICE.split("split")[1],money));

		view.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();

					}
				});
	}
	
	
	/**
	 * Two message templates joined by the literal word split: part 0 is the new sign-in text and
	 * part 1 the already-signed text, each with one %d for the coins. The space after split stays
	 * at the start of part 1.
	 */
	public final static String SIGN_NOTICE = "恭喜签到成功\n系统奖励您%d金币\n明天继续哦！split 您今天已签到过\n系统已奖励您%d金币\n明天再来哦！";
	
	
	
	/**
	 * Share target codes offered in the grid, in display order; each is handled by the share
	 * switch in onPostExecute.
	 */
	private int []shareType = new int[]{2,4,5,6};

	private ShareAdapter sAdapter = new ShareAdapter();
	private SVO share = null;
	private MyGridView gv_share;

	/**
	 * Draws one icon per share code, gray unless it equals shareChoice; notifyDataSetChanged after
	 * a tap redraws the highlight.
	 */
	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shareType.length;
		}

		@Override
		public Object getItem(int position) {
			return shareType[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on each call, and the icon is forced to a 40 dp square.
			View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sign_share_item, null);				

			ShareVO vo = new ShareVO(shareType[position]);
			RecyclingImageView iv = (RecyclingImageView) view
					.findViewById(R.id.iv_photo);
			int size = DensityUtil.dip2px(context, 40);
			iv.getLayoutParams().width = size;
			iv.getLayoutParams().height = size;
			// The gray icon is set first and replaced by the colored one for the selected code.
			iv.setImageResource(vo.getBSDrawableSourceGray());
			if(vo.getShare_type() == shareChoice) {
				iv.setImageResource(vo.getBSDrawableSource());
			} 
			return view;
		}
	}
}
