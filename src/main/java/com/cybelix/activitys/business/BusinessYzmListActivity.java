/*
 * Lists the signed-in user's stored sale-code records and lets them send a numeric code to fetch a
 * new one. send() checks the input, then a background task asks the server; on success it builds a
 * record with status 1, stores it with SaleCodeVO.add and publishes it, then looks up the business
 * user and publishes the same object again at status 2. Progress updates add the row once and
 * scroll to the bottom, and onPostExecute clears the field on success or shows a notice.
 */
package com.cybelix.activitys.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.BusinessYzmListAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.SaleCodeVO;
import com.cybelix.net.messages.mb.GetCodeRequest;
import com.cybelix.net.messages.mb.GetCodeResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;

import java.util.List;

public class BusinessYzmListActivity extends BaseActivity implements
View.OnClickListener {

	private Context context;
	private ListView lv_yzm_list;
	private BusinessYzmListAdapter adapter;
	private EditText et_yzm;
	/**
	 * Same list object the adapter shows; loaded once in init and grown only in onProgressUpdate.
	 */
	private List<SaleCodeVO> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_yzm_list);
		context = getApplicationContext();
		init();
	}

	void init() {

		lv_yzm_list = (ListView) findViewById(R.id.lv_yzm_list);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);

		list = SaleCodeVO.getAll(ConnectionService.myInfo().getName());
		adapter = new BusinessYzmListAdapter(list, context);
		lv_yzm_list.setAdapter(adapter);
		// 刷新界面之后滚动到底部
		lv_yzm_list.post(new Runnable() {
			@Override
			public void run() {
				lv_yzm_list.setSelection(list.size());
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_send) {
			send();
		}
	}

	private void send() {
		final String content = et_yzm.getText().toString();
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		int num = 0;
		try {
			// Only integers pass; the request carries the parsed number while the stored record
			// keeps the typed text, so "007" is sent as 7 but saved as "007".
			num = Integer.parseInt(content);
		} catch (NumberFormatException e) {
			CustomToast.makeText(context, "发送内容不合法，请确认后再试", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// num is assigned twice, so the anonymous task cannot capture it; this final copy can.
		final int finalValue = num;
		setProgressDialog("优惠码", "获取中...", true);
		new AsyncTask<Void, SaleCodeVO, Integer>() {
			private static final int RET_SUC = 1;
			private static final int RET_NET_ERROR = 2;
			private static final int RET_NO_CODE = 3;

			@Override
			protected Integer doInBackground(Void... params) {
				GetCodeResponse resp = (GetCodeResponse) ConnectionService
						.sendNoLogicMessage(new GetCodeRequest(finalValue));
				if (resp == null) {
					return RET_NET_ERROR;
				}
				// 服务端返回 2 表示此商家没有优惠码
				if (resp.getRet() == 2) {
					return RET_NO_CODE;
				}

				SaleCodeVO vo = new SaleCodeVO();
				vo.setBoName(resp.getBoName());
				vo.setMyName(ConnectionService.myInfo().getName());
				vo.setSendCode(content);
				vo.setSendTime(DateTimeUtil.getDateTimeString());
				vo.setCode(resp.getCode());
				vo.setStatus(1);
				SaleCodeVO.add(vo);
				publishProgress(vo);

				// Fetches the business user's profile; the result is not kept, and status moves to
				// 2 once the call returns, whether or not a user came back.
				UserVO.getUserFromNet(vo.getBoName(), true);
				vo.setStatus(2);
				publishProgress(vo);
				return RET_SUC;
			}

			@Override
			protected void onProgressUpdate(SaleCodeVO... vos) {
				SaleCodeVO vo = vos[0];
				// The background thread may have moved the same object on to status 2 before this
				// first update runs, so the row is added once, whatever its status by then.
				if (!list.contains(vo)) {
					list.add(vo);
				}

				adapter.notifyDataSetChanged();
				// 滚动到底部
				lv_yzm_list.setSelection(list.size());
			}

			@Override
			protected void onPostExecute(Integer ret) {
				cancelProgressDialog();
				String notice = null;
				// Results other than these three leave notice null and show nothing.
				switch (ret) {
				case RET_SUC:
					// The input is cleared only after success, so a failed request keeps the code
					// for another try.
					et_yzm.setText("");
					break;
				case RET_NET_ERROR:
					notice = "获取失败，请您检查网络或稍后再试";
					break;
				case RET_NO_CODE:
					notice = "此商家没有优惠码";
					break;
				}
				if (notice != null) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();

	}
}
