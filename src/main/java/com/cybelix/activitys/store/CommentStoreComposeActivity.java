/*
 * Lets the user write a text comment with a star rating for the item whose id arrives in the
 * intent, then sends it in the background. Tapping the star at position p sets the rating to p +
 * 1, which starts at 5. Send rejects empty text and shows a progress dialog while the request
 * runs. On status 1 it sets the result to RESULT_OK and finishes, so the caller can reload.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.StoreCommentMessage;
import com.cybelix.widget.MyGridView;
import com.ixreria.util.widget.CustomToast;

public class CommentStoreComposeActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Intent key for the target id; a missing extra leaves cId at -1.
	 */
	public final static String EXTRA_ID = "com.ixreria.store.comment.id";
	
	public final static int REQUEST_CODE = 124;
	/**
	 * Inside this class this hides Activity.RESULT_OK, so setResult passes 1, and callers must
	 * compare against this constant.
	 */
	public final static int RESULT_OK = 1;
	
	private int cId;
	private EditText et;
	private MyGridView gv_star;
	private Context context;
	private StarAdapter sa;

	private int stars = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_send_comment);
		
		context = getApplicationContext();
		
		cId = getIntent().getIntExtra(EXTRA_ID, -1);
		
		gv_star = (MyGridView) findViewById(R.id.gv_star);
		sa = new StarAdapter(this, 5, 20);
		gv_star.setAdapter(sa);
		gv_star.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 means one star; the adapter is told the new count and redrawn.
				stars = position + 1;
				sa.setStars(stars);
				sa.notifyDataSetChanged();
			}
		});
		
		et = (EditText) findViewById(R.id.et_content);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			final String message = et.getText().toString();
			if (message == null || message.equals("")) {
				CustomToast.makeText(context, "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				return;
			}
			setProgressDialog("\u8bc4\u8bba", "\u53d1\u9001\u4e2d...", true);
			
			AsyncTask<Void, Void, StoreCommentMessage> send
					= new AsyncTask<Void, Void, StoreCommentMessage>() {

				@Override
				protected StoreCommentMessage doInBackground(Void... params) {
					// Sends the current user's number, name and nick with the target id, text and
					// rating; a null reply is treated as a network failure.
					return StoreCommentMessage.send(ConnectionService.myInfo().getPengNum(),
							ConnectionService.myInfo().getName(),
							ConnectionService.myInfo().getUserInfo().getNick(),
							cId, message, stars);
				}
				
				@Override
				protected void onPostExecute(StoreCommentMessage msg) {
					cancelProgressDialog();
					if (msg == null) {
						CustomToast.makeText(context, "\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u6216\u7a0d\u540e\u518d\u8bd5\uff01",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Only status 1 sets a result. On any other status the server's info text is
					// shown and the screen stays open for another try.
					if (msg.getStatus() == 1 ) {
						setResult(RESULT_OK);
						CustomToast.makeText(context, "\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT).show();
						finish();
						
					} else {
						CustomToast.makeText(context, "\u53d1\u9001\u5931\u8d25\uff08" 
								+ msg.getInfo() + "\uff09", Toast.LENGTH_SHORT).show();
					}
				}
				
			};
			
			send.execute();
			break;
		}
	}


}
