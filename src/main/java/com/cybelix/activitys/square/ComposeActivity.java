/*
 * Lets the user compose a square post as either text (type 1) or a filtered picture (type 2), then
 * send it to the server in the background. Text editing supports face images, which are stored in
 * the text as bracketed codes drawn with ImageSpans, @mentions kept in atNames, and a
 * 200-character limit enforced by a TextWatcher. The cursor position is tracked in the static
 * selection field, which the face panel's insert and delete callbacks use. On create, PriceTask
 * fetches the per-post price. Before sending, isChecked enforces a 10-second interval, rejects
 * content equal to the last post and compares the price with the balance. On success, SendTask
 * records the time and content in shared preferences, so the next attempt is checked against them.
 */
package com.cybelix.activitys.square;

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
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.square.AtVO;
import com.cybelix.net.messages.square.GetPriceRequest;
import com.cybelix.net.messages.square.GetPriceResponse;
import com.cybelix.net.messages.square.SendMessageRequest;
import com.cybelix.net.messages.square.SendMessageResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ComposeActivity extends PictureActivity implements View.OnClickListener{

	/**
	 * Preference keys used by the static helpers below to remember when the last post was sent and
	 * what it held.
	 */
	public static final String	SQUARE_LAST_TIME		= "square_last_time";
	public static final String	SQUARE_LAST_CONTENT		= "square_last_content";
	
	/**
	 * Optional intent extra. A non-empty value preloads one mention into the text when the screen
	 * opens.
	 */
	public static final String EXTRA_AT_NAME    = "com.square.compose.atName";
	
	private static final String TAG    			= "=====ComposeActivity=====";
	
	private InputMethodManager imm;
	private Context context;
	
	/**
	 * True while the face panel rl_bottom is shown. The smiley button toggles it, and a tap on the
	 * text field clears it.
	 */
	private boolean viewPagerIsShow 			= false;
	/**
	 * Static, so it outlives the instance; onCreate resets it to 0 for each new screen.
	 */
	private static int selection;// 光标位置
	private ImageButton btn_chat_footer_smiley;
	private RelativeLayout rl_bottom;
	private LinearLayout page_select ;
	
	private EditText etContent;
	private TextView tvSize;
	private RecyclingImageView ivPic;
	private RelativeLayout rl_btnbar;
	private ImageButton btnPic;
	private ImageButton btnAt;
	private ImageButton btnText;
	private LinearLayout ll_text_price;
	
	private TextView tvPrice;
	private TextView tvX;
	
	private int type					= 1;//1为文字 2为图片
	
	/**
	 * Per-post price from PriceTask. It stays 0 until a non-null response arrives, and isChecked
	 * compares it with the balance.
	 */
	private int price					= 0;
	
	/**
	 * Path of the filtered picture set by onPhotoFilter. It stays null until a picture is chosen,
	 * which sendPic rejects.
	 */
	private String picPath;
	private FaceGridView faceGridView;
	/**
	 * Runs PriceTask and SendTask where the custom executor is allowed.
	 */
	private Executor exec;
	
	/**
	 * Names mentioned in the current text, without duplicates. The watcher drops names whose nick
	 * leaves the text, and SendTask sends the rest.
	 */
	private List<String> atNames;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square_compose);
		
		context = getApplicationContext();
		imm = (InputMethodManager) getApplicationContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		// With the unbounded queue, tasks beyond the five core threads wait in the queue instead
		// of adding threads, and idle core threads end after 10 seconds.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		
		btnAt = (ImageButton)findViewById(R.id.btn_at);
		etContent = (EditText)findViewById(R.id.et_content);
		ivPic = (RecyclingImageView)findViewById(R.id.iv_pic);
		btnText = (ImageButton)findViewById(R.id.ib_text);
		tvSize = (TextView)findViewById(R.id.tv_size);
		tvPrice = (TextView)findViewById(R.id.tv_price);
		tvPrice.setVisibility(View.GONE);
		tvX = (TextView)findViewById(R.id.tvX);
		tvX.setVisibility(View.GONE);
		
		btnPic = (ImageButton)findViewById(R.id.btn_pic);
		
		rl_btnbar = (RelativeLayout) findViewById(R.id.rl_btnbar);
		ll_text_price = (LinearLayout) findViewById(R.id.ll_text_price);
		
		findViewById(R.id.btn_back).setOnClickListener(this);//返回
		findViewById(R.id.btn_send).setOnClickListener(this);//发送
		
		btnAt.setOnClickListener(this);
		btnPic.setOnClickListener(this);
		btnText.setOnClickListener(this);
		tvX.setOnClickListener(this);
		
		etContent.setOnClickListener(this);
		
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_chat_footer_smiley.setOnClickListener(this);
		
		// The cursor starts at 0 for an empty field, so insertions from the face panel begin at
		// the start.
		selection = 0;
		
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		SetFaceBg(rl_bottom);
		
		page_select = (LinearLayout)findViewById(R.id.page_select);
		
		initContentView();
		// The watcher is attached only after the initial layout, but before the preloaded mention,
		// so that insertion already updates selection and the counter.
		etContent.addTextChangedListener(mTextWatcher);
		
		atNames = new ArrayList<String>();
		// A preloaded name goes through the same list and insertion path as one returned from
		// AtActivity.
		String name = getIntent().getStringExtra(EXTRA_AT_NAME);
		if (name != null && !name.equals("")) {
			atNames.add(name);
			etAppendAt(name);
		}
		
		// Focuses the field and opens the keyboard shortly after the screen is created.
		InputTimer();
		
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);
		faceGridView.setAdapter();
		
		faceGridView.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick(){

			@Override
			public void onItemClick(Bitmap bitmap,String picName) {
				// Loads the face map on first use, so the lookup below can find the bracketed code
				// for the tapped image.
				if (FaceXml.emijMap == null)
					FaceXml.getInstance(context);
				String expressionDesc = FaceXml.emijMap.get(picName);//[微笑]
				if (expressionDesc != null && !expressionDesc.equals("") && bitmap != null){
					// The span covers the whole code, so the field shows the image while the text
					// still holds the code used for length, deletion and sending.
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					SpannableString spannableString = new SpannableString(expressionDesc);
					spannableString.setSpan(imageSpan, 0, expressionDesc.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Inserts at the tracked cursor rather than the EditText's own selection. The
					// watcher then advances selection by the inserted length.
					etContent.getText().insert(selection, spannableString);
				}
			}
			
		});
		
		faceGridView.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick(){

			@Override
			public void onDeleteItemClick() {
				
				String input = etContent.getText().toString();
				// Like the ib_backspace branch in onClick. If the character just before the
				// cursor is "]", at least 4 characters precede the cursor and a "[" precedes it,
				// everything from the last "[" to that "]" is removed as one face. Example: "hi[ab]" with
				// selection 6 deletes indices 2 to 5. Otherwise one character is removed.
				if (selection > 0) {
					String seleStr = input.substring(0, selection);
					if (seleStr.lastIndexOf("]") == selection - 1
							&& seleStr.length() >= 4
							&& seleStr.lastIndexOf("[") != -1) {
						int end = seleStr.lastIndexOf("]");
						int start = seleStr.lastIndexOf("[");
						etContent.getText().delete(start, end + 1);
					} else {
						etContent.getText().delete(selection - 1, selection);
					}
				}
			}
			
		});
		
		// Uses the shared pool when the executor is allowed, otherwise the default AsyncTask
		// execution.
		if(Util.isCanUseCustomExecutor()){
			new PriceTask().executeOnExecutor(exec);
		}else{
			new PriceTask().execute();
		}
		
	}
	
	public void InputTimer(){
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
		// The keyboard is requested 500 ms later from the Timer's thread, after focus was
		// requested above.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm.showSoftInput(etContent, 0);
			}
		}, 500);
	}

	/**
	 * Keeps the static cursor index, the 200-character limit, the remaining-count label and the
	 * mention list in step with every edit of etContent.
	 */
	private TextWatcher mTextWatcher = new TextWatcher(){
		
		// Snapshot of the text before each change, used to roll back an edit that passes the
		// limit.
		private String content = null;
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			content = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shifts the cursor by the net change. Example: selection 6 on "hi[ab]" with a
			// 4-character face deleted gives before 4, count 0, and 6 + (0 - 4) = 2.
			selection = selection + (count - before);
			selection = selection < 0 ? 0 : selection;
		}

		@Override
		public void afterTextChanged(Editable s) {
			int sStart = etContent.getSelectionStart();
			int sEnd = etContent.getSelectionEnd();
			Log.d(TAG, "s=[%s], content=[%s], ", s, content);
			Log.d(TAG, "sStart=[%d], sEnd=[%d], ", sStart, sEnd);
			// Over 200 characters, the pre-edit text is restored, with its bracketed codes turned
			// back into face spans. The setText runs this watcher again on the restored text.
			if (s.length() > 200) {
				CustomToast.makeText(context, "\u8d85\u51fa\u53d1\u9001\u6700\u957f\u9650\u5236\uff0c\u8bf7\u7b80\u8981\u8868\u8fbe\uff0c\u6700\u957f200\u4e2a\u5b57\u7b26", Toast.LENGTH_SHORT).show();
				// 超出长度时恢复为修改前的内容
				String zhengze = "\\[[^\\]]+\\]";
				SpannableString spannableString = ExpressionUtil
        				.getExpressionString(context, content, zhengze);
				etContent.setText(spannableString);
			}
			// The count is read after any rollback. Example: 185 characters show 15, and an empty
			// field shows 200 and hides the clear button tvX.
			String newStr = etContent.getText().toString();
			int size = 200 - newStr.length();
			tvSize.setText(size + "");
			if(size==200){
				tvX.setVisibility(View.GONE);
			}else{
				tvX.setVisibility(View.VISIBLE);
			}
			
			// A mention is kept only while its half-width nick is still in the text. After a
			// removal, i-- revisits the index that the next name shifted into.
			for (int i = 0; i < atNames.size(); i++) {
				String name = atNames.get(i);
				if (newStr.indexOf(DensityUtil.ToDBC(UserInfoVO.getActualNickByName(name))) == -1) {
					atNames.remove(name);
					i--;
				}
			}
		}
	};
	
	/**
	 * Switches the visible controls between text mode (type 1) and picture mode (type 2). Any
	 * other type changes nothing.
	 */
	private void initContentView() {
		switch (type) {
		case 1:
			etContent.setVisibility(View.VISIBLE);
			ivPic.setVisibility(View.GONE);

			btnText.setVisibility(View.GONE);
			btnPic.setVisibility(View.VISIBLE);

			tvSize.setVisibility(View.VISIBLE);
			
			btn_chat_footer_smiley.setVisibility(View.VISIBLE);
			btnAt.setVisibility(View.VISIBLE);

			if(etContent.getText().length()==0){
				tvX.setVisibility(View.GONE);
			}else{
				tvX.setVisibility(View.VISIBLE);
			}

			break;
		case 2:
			etContent.setVisibility(View.GONE);
			ivPic.setVisibility(View.VISIBLE);

			btnText.setVisibility(View.VISIBLE);
			ll_text_price.setVisibility(View.GONE);
			
			btnPic.setVisibility(View.GONE);

			tvSize.setVisibility(View.GONE);
			
			btn_chat_footer_smiley.setVisibility(View.GONE);
			btnAt.setVisibility(View.GONE);
			tvX.setVisibility(View.GONE);
			break;
		}
	}
	
	private void etAppendAt(String name) {

		String content = etContent.getText().toString();
		if (content == null) {
			content = "";
		}
		String at = "@" + UserInfoVO.getActualNickByName(name) + " ";
		int sStart = etContent.getSelectionStart();
		// The text is rebuilt as a plain string and re-parsed, because toString drops the face
		// spans. The regex turns each bracketed code back into an image.
		String c1 = content.substring(0, sStart);
		String c2 = content.substring(sStart, content.length());
		content = c1 + at + c2;
		
		String zhengze = "\\[[^\\]]+\\]";
		SpannableString spannableString = ExpressionUtil
				.getExpressionString(context, content, zhengze);
		etContent.setText(spannableString);
		// setText puts the cursor at the start, so it is moved to just after the inserted mention.
		etContent.setSelection(sStart+at.length());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startMoneyTask(null, false);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onPhotograph() {
		// The photo at currentPic goes to the filter with a freshly generated output path. The
		// result comes back through onPhotoFilter.
		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(currentPic.getPath(), this, savePicUri);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		// Gallery 选择发过来的uri路径可能不是在本地
		String path;
		// A file URI already holds the path. Any other scheme is resolved through the content
		// resolver's "_data" column.
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			ContentResolver cr = getContentResolver();
			// A null cursor, a missing "_data" column or an empty result ends the method without
			// filtering. The finally block closes the cursor on every path after the query.
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor == null) {
				return;
			}
			try {
				int column = cursor.getColumnIndex("_data");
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

	/**
	 * After filtering, the screen switches to picture mode, shows the image scaled to screen width
	 * and keeps the path that sendPic will upload.
	 */
	@Override
	protected void onPhotoFilter(String savePath) {
		type = 2;
		initContentView();
		ivPic.setImageBitmap(PictureService.getPicByUri(savePath,SMMainActivity.screenWidth,null));
		picPath = savePath;
		
	}
	
	/**
	 * Dispatches every click on this screen by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvX) {
			etContent.setText("");
		} else if (id == R.id.et_content) {
			// A tap on the field resyncs selection with the real cursor, since taps move it
			// without any text change, and closes the face panel.
			selection = etContent.getSelectionStart();
			if (viewPagerIsShow == true) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (id == R.id.btn_back) {
			HiddenSoftInput();
			finish();
		} else if (id == R.id.btn_send) {
			send();
		} else if (id == R.id.btn_at) {
			// Request code 1 is answered in onActivityResult, which accepts result code 2.
			Intent intent = new Intent(this, AtActivity.class);
			startActivityForResult(intent, 1);
		} else if (id == R.id.btn_pic) {
			selectPicture("\u9009\u62e9\u56fe\u7247");
		} else if (id == R.id.ib_text) {
			type = 1;
			initContentView();
		} else if (id == R.id.btn_chat_footer_smiley) {

			// Opening the face panel hides the keyboard. Closing it leaves the keyboard hidden.
			if (viewPagerIsShow == false) {
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow = true;
				HiddenSoftInput();
			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}

		} else if (id == R.id.ib_backspace) {
			String input = etContent.getText().toString();
			// Nothing is deleted at the start of the text. selection itself is then corrected by
			// the watcher, not here.
			if (selection > 0) {
				String seleStr = input.substring(0, selection);
				if (seleStr.lastIndexOf("]") == selection - 1
						&& seleStr.length() >= 4) {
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
	 * Sends according to the current mode. Switching modes does not clear the other mode's
	 * content, so only the visible mode's content is sent.
	 */
	private void send() {
		switch (type) {
		case 1:
			// 发文字
			sendText();
			break;
		case 2:
			// 发图片
			sendPic();
			break;
		}
	}

	/**
	 * Offers a path to WalletActivity when the balance is too low. Cancel just closes the dialog.
	 */
	private void showMoneyDialo() {
		CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
		bBuilder.setTitle("\u5e7f\u573a");
		bBuilder.setMessage("\u60a8\u7684\u8d26\u6237\u4f59\u989d\u4e0d\u8db3\uff0c\u8bf7\u5145\u503c\uff01");
		bBuilder.setPositiveButton("\u5145\u503c", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ComposeActivity.this, WalletActivity.class);
				startActivity(intent);
			}
		});
		
		bBuilder.setNegativeButton("\u53d6\u6d88",null);
		bBuilder.create().show();
	}
	
	/**
	 * Checks run in a fixed order, and only the first failure is reported: the send interval, then
	 * the same-as-last content, then the balance against price.
	 */
	private boolean isChecked(String content) {
		boolean result = false;
		if (isTimeLimit()) {
			CustomToast.makeText(context, "\u53d1\u8a00\u592a\u8fc7\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
		} else if (isLastSame(content)) {
			CustomToast.makeText(context, "\u4e0d\u80fd\u53d1\u9001\u4e0e\u4e0a\u4e00\u6b21\u53d1\u8a00\u76f8\u540c\u5185\u5bb9", Toast.LENGTH_SHORT).show();
		} else if (!isMoneyEngouh(price, cMoney)) {
			showMoneyDialo();
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * The stored picture path is the content, so a repeated upload of the same filtered file
	 * counts as identical content.
	 */
	private void sendPic() {
		String content = picPath;
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "\u56fe\u7247\u5904\u7406\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show(); 
			return;
		}
		if (isChecked(content)) {
			if(Util.isCanUseCustomExecutor()){
				new SendTask(content, 2).executeOnExecutor(exec);
			}else{
				new SendTask(content, 2).execute();
			}
		}
	}
	
	/**
	 * Empty text is refused before any check, so isLastSame never compares an empty string.
	 */
	private void sendText() {
		String content = etContent.getText().toString();
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "\u53d1\u9001\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isChecked(content)) {
			if(Util.isCanUseCustomExecutor()){
				new SendTask(content, 1).executeOnExecutor(exec);
			}else{
				new SendTask(content, 1).execute();
			}
		}
	}
	
	/**
	 * Its own type field shadows the activity's, which fixes the post kind when the task is
	 * created even if the mode changes later.
	 */
	private class SendTask extends AsyncTask<Void, Void, SendMessageResponse> {
	
		private String content;
		private int type;
		public SendTask(String content, int type) {
			this.content = content;
			this.type = type;
			
			// Shown by the constructor, which runs on the calling UI thread. onPostExecute cancels
			// it.
			setProgressDialog("\u804a\u5427", "\u53d1\u9001\u4e2d...", true);
		}

		@Override
	    protected SendMessageResponse doInBackground(Void... params) {
			Log.d(TAG, "send square message content=[%s] type=[%d]", content, type);
			// Each mentioned name is recorded through AtVO before the request goes out, for text
			// and picture posts alike.
			for (String at : atNames) {
				Log.d(TAG, "add at users into t_at [%s]", at);
				AtVO.add(at, ConnectionService.myInfo().getName());
			}
			SendMessageRequest req = new SendMessageRequest();
			byte[] bytes = null;
			switch (type) {
				case 1: {
					// Text is sent as UTF-8 bytes with the mention list. A picture is sent as
					// bytes read from its path, with no mentions.
					bytes = content.getBytes(Charset.forName("UTF-8"));
					req.setAtUsers(atNames);
					break;
				}
				case 2: {
					bytes = PictureService.picUri2bytes(content);
					break;
				}
			}
			
			req.setType(type);
			req.setContent(bytes);
			// The reply is cast to SendMessageResponse. A null result is shown as a send failure.
			SendMessageResponse resp 
				= (SendMessageResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
	    }
		
	    @Override
	    protected void onPostExecute(SendMessageResponse resp) {
	    	cancelProgressDialog();
			if (resp == null) {
				CustomToast.makeText(context, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
			} else {
				// 1 means success, which records the time and content for later checks and closes
				// the screen. 2 means too frequent, and 3 means insufficient balance. Any other
				// code only dismisses the progress dialog.
				switch (resp.getRet()) {
				case 1:
					HiddenSoftInput();
					CustomToast.makeText(context, "\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
					setLastTime(System.currentTimeMillis());
					setLastContent(content);
					finish();
					break;
				case 2:
					CustomToast.makeText(context, "\u53d1\u9001\u592a\u9891\u7e41\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					showMoneyDialo();
					break;
				}
			}
	    }
	}
	
	/**
	 * Fetches the post price once per onCreate and shows it when it is non-zero.
	 */
	private class PriceTask extends AsyncTask<Void, Void, GetPriceResponse> {

		@Override
	    protected GetPriceResponse doInBackground(Void... params) {
			GetPriceRequest req = new GetPriceRequest();
			GetPriceResponse resp = (GetPriceResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
	    }
		
	    @Override
	    protected void onPostExecute(GetPriceResponse resp) {
			if (resp != null) {
				price = resp.getPrice();
				if (price != 0) {
					// The view's hint serves as the format pattern, with price as its single
					// argument.
					tvPrice.setText(String.format(tvPrice.getHint().toString(), price));
					tvPrice.setVisibility(View.VISIBLE);
				}
			}
	    }
	}
	
	/**
	 * True when the last recorded send was at most 10,000 ms ago. Example: last 1,000,000 and now
	 * 1,008,000 give 8,000, so posting is blocked. With no record the default 0 makes the gap
	 * large, so posting is allowed.
	 */
	public static boolean isTimeLimit() {
		long lastTime = ConnectionService.getPreferences().getLong(SQUARE_LAST_TIME, 0);
		
		long cTime = System.currentTimeMillis();
		
		return (cTime - lastTime) <= 10 * 1000 ? true : false;
	}
	
	/***
	 * 发送时间间隔限制为2秒
	 * @return
	 */
	public static boolean isTimeLimit_newsquare() {
		// Reads the same preference key as isTimeLimit, so one recorded send counts for both
		// intervals.
		long lastTime = ConnectionService.getPreferences().getLong(SQUARE_LAST_TIME, 0);
		
		long cTime = System.currentTimeMillis();
		
		return (cTime - lastTime) <= 2 * 1000 ? true : false;
	}

	public static void setLastTime(long time) {
		SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
		editor.putLong(SQUARE_LAST_TIME, time);
		// commit writes synchronously, so the stored time is in place before the screen finishes.
		editor.commit();
	}
	
	public static boolean isLastSame(String content) {
		String lastContent = ConnectionService.getPreferences().
				getString(SQUARE_LAST_CONTENT, "");
		// Exact string comparison, so any change of a single character counts as new content.
		return content.equals(lastContent);
	}
	
	public static void setLastContent(String content) {
		SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
		editor.putString(SQUARE_LAST_CONTENT, content);
		editor.commit();
	}

	/**
	 * Compares the integer price with the balance string as exact decimals, so cMoney must parse
	 * as a number. Example: price 5 with "4.50" gives false, and with "5.00" gives true.
	 */
	public static boolean isMoneyEngouh(int price, String cMoney) {
		BigDecimal bPrice = new BigDecimal(price);
		BigDecimal bMoney = new BigDecimal(cMoney);
		return bMoney.compareTo(bPrice) >= 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 from the request-1 activity carries a name. A name already in atNames
		// shows a toast and is not inserted again.
		if (requestCode == 1 && resultCode == 2) {
			String name = data.getStringExtra("com.square.at.name");
			if (atNames.contains(name)) {
				CustomToast.makeText(
						context, 
						String.format("\u5df2\u7ecf@\u4e86[%s]", UserInfoVO.getNickByName(name)), 
						Toast.LENGTH_SHORT).show();
			} else {
				atNames.add(name);
				etAppendAt(name);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses etContent's window token, so it works while the field is attached.
	 */
	public void HiddenSoftInput()
	{
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); 
	} 
	
	/**
	 * Gives the face panel its gray background color.
	 */
	public void SetFaceBg(View view)
	{
		view.setBackgroundColor(context.getResources().getColor(R.color.face_gray));
	}
	
}
