/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them pick, add, edit,
 * delete or mark one as default, then returns the picked address to the calling screen. Each
 * server call runs in an AsyncTask: doInBackground talks to AddrMessage, and onPostExecute updates
 * the shared list and defaultId and then calls notifyDataSetChanged so AddrAdapter redraws. The
 * row drawn as default is chosen by defaultId, not by each AddrVO's own flag, so the paths that
 * change the default also write defaultId. Adding and editing go through AddrPopupWindow, which
 * also opens by itself when the server reports no addresses or the last one is deleted.
 */
package com.cybelix.activitys.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.shopping.AddrVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.shopping.AddrMessage;
import com.ixreria.util.Log;
import com.ixreria.util.StringUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AddrManagerActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "=====AddrManagerActivity=====";
	public static final int REQUEST_SELECT_ADDR = 9001;
	public static final int RESULT_CODE_SELECT_ADDR = 0x01;

	/**
	 * Extra key for the ID of the address already chosen before this screen opened; onCreate reads
	 * it into preAddrId.
	 */
	public static final String EXTRA_HAS_ADDR = "addr_has_selected_in_pre";
	/**
	 * Result extras: EXTRA_NEED_CLEAR is set to true when leaving with no address to offer, and
	 * EXTRA_SELECTED_ADDR carries the chosen AddrVO otherwise.
	 */
	public static final String EXTRA_NEED_CLEAR = "addr_need_clear";
	public static final String EXTRA_SELECTED_ADDR = "addr_selected";

	private Context context;

	private PullToRefreshListView lv;
	private AddrAdapter adapter;
	/**
	 * Backing data for AddrAdapter; it is changed only from onPostExecute callbacks and click
	 * handlers, and each change is followed by notifyDataSetChanged.
	 */
	private List<AddrVO> list = new ArrayList<AddrVO>();

	private GetAllAddrTask allTask;

	/**
	 * Starts empty and is filled from the server's default address or from a successful add, edit
	 * or set-default; AddrAdapter compares each row's ID against it.
	 */
	private String defaultId = "";// 默认地址ID

	private Executor exec;// 线程池专用

	private String preAddrId;// 进入此页面前已经选中的地址ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_addr_manager);
		context = getApplicationContext();
		// Pool used by every task except the one in AddrPopupWindow; onDestroy shuts it down.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());

		preAddrId = getIntent().getStringExtra(EXTRA_HAS_ADDR);

		lv = (PullToRefreshListView) findViewById(R.id.lv);
		adapter = new AddrAdapter();
		lv.setAdapter(adapter);

		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling down cancels a load that is still running and starts a fresh
				// GetAllAddrTask, so two loads never race to fill the list.
				if (allTask != null
						&& allTask.getStatus() != AsyncTask.Status.FINISHED)
					allTask.cancel(true);

				allTask = new GetAllAddrTask();
				// Runs on exec when the helper allows it, and otherwise on execute()'s default
				// executor.
				if (Util.isCanUseCustomExecutor())
					allTask.executeOnExecutor(exec);
				else
					allTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});

		// 列表项被点击，即选中地址，设置返回结果，返回；
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one for the header row that the pull-to-refresh list view places ahead
				// of the items, so a click on position 1 picks list index 0.
				AddrVO vo = list.get(position - 1);
				Intent data = new Intent();
				data.putExtra(EXTRA_SELECTED_ADDR, vo);
				// Picking an address ends the screen with the same result code as the back button,
				// but always with EXTRA_SELECTED_ADDR set.
				setResult(RESULT_CODE_SELECT_ADDR, data);
				finish();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);

		if (allTask != null
				&& allTask.getStatus() != AsyncTask.Status.FINISHED)
			allTask.cancel(true);

		allTask = new GetAllAddrTask();
		// The progress dialog stays up until GetAllAddrTask reaches onPostExecute or onCancelled,
		// which both call cancelProgressDialog.
		setProgressDialog("地址管理", "加载中...", true);
		if (Util.isCanUseCustomExecutor())
			allTask.executeOnExecutor(exec);
		else
			allTask.execute();
	}

	private void showAddrMenu(AddrVO vo) {
		// A null vo opens the popup in add mode; a non-null vo pre-fills it for editing. It is
		// anchored to the bottom of the ll_all root view.
		AddrPopupWindow popupWindow = new AddrPopupWindow(this, vo);
		popupWindow.showAtLocation((View) this.findViewById(R.id.ll_all),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Saves a new address when addrVO is null, or updates addrVO in place otherwise, and on
	 * success dismisses the popup passed in as popW.
	 */
	public class AddAddress extends AsyncTask<Void, Void, AddrVO> {
		private AddrVO addrVO;
		private String name;
		private String phone;
		private String addr;
		private boolean isDefault;
		private PopupWindow popW;

		public AddAddress(AddrVO addrVO, String name, String phone,
				String addr, boolean isDefault, PopupWindow popW) {
			this.addrVO = addrVO;
			this.name = name;
			this.phone = phone;
			this.addr = addr;
			this.isDefault = isDefault;
			this.popW = popW;
		}

		@Override
		protected AddrVO doInBackground(Void... params) {
			AddrVO retVO;
			if (addrVO == null)
				retVO = new AddrVO();
			else
				retVO = addrVO;
			// 提交到服务器
			AddrMessage msg = AddrMessage.modifyAddr(ConnectionService
					.myInfo().getPengNum(), addrVO == null ? 1 : 2, name,
					phone, addr, isDefault,
					addrVO == null ? null : addrVO.getId());

			// 设置返回结果
			if (msg.getStatus() != 1) {
				retVO.setSuc(false);
				retVO.setNotice(msg.getInfo());
			} else {
				if (addrVO == null)
					retVO.setId(msg.getAdd_id());
				retVO.setSuc(true);
				retVO.setName(name);
				retVO.setPhone(phone);
				retVO.setAddr(addr);
				retVO.setDefault(isDefault);

				if (isDefault)
					defaultId = retVO.getId();
			}
			return retVO;
		}

		@Override
		protected void onPostExecute(AddrVO retVO) {
			cancelProgressDialog();
			if (!retVO.isSuc())
				CustomToast.makeText(context, retVO.getNotice(),
						Toast.LENGTH_SHORT).show();
			else {
				// An edited address is already in list and was changed in place, so only a new one
				// is inserted, at the top.
				if (addrVO == null)
					list.add(0, retVO);
				adapter.notifyDataSetChanged();
				popW.dismiss();
			}
		}

	}

	private class AddrAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AddrAdapter() {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are reused through the Holder stored as the view's tag, but the click listeners
		 * are bound again on every call because each one captures the vo for this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.order_addr_item, null);
			Holder h = (Holder) convertView.getTag();
			if (h == null) {
				h = new Holder();
				h.tv_default = (TextView) convertView
						.findViewById(R.id.tv_default);
				h.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
				h.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
				h.tv_name = (TextView) convertView
						.findViewById(R.id.tv_addr_name);
				h.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_addr_phone);
				h.tv_addr = (TextView) convertView
						.findViewById(R.id.tv_addr_addr);
				h.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(h);
			}

			final AddrVO vo = list.get(position);
			h.tv_name.setText(vo.getName());
			h.tv_phone.setText(vo.getPhone());
			h.tv_addr.setText(vo.getAddr());

			Log.d(TAG, "vo.getId()=[%s] defaultId=[%s]", vo.getId(), defaultId);
			// The default marker follows defaultId, so setting a new default only needs defaultId
			// changed and a redraw.
			if (vo.getId().equals(defaultId)) {
				h.tv_default.setText("默认地址");
				h.tv_default.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.check_dot_green_checked, 0, 0, 0);
			} else {
				h.tv_default.setText("设为默认地址");
				h.tv_default.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.check_dot_green_unchecked, 0, 0, 0);
			}

			// The add entry shows only on the first row, so it appears once at the top whatever
			// the list length.
			if (position == 0)
				h.tv_add.setVisibility(View.VISIBLE);
			else
				h.tv_add.setVisibility(View.GONE);

			// 设为默认地址
			h.tv_default.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the row that is already the default does nothing; no dialog and no
					// request.
					if (!defaultId.equals(vo.getId())) {
						setProgressDialog("地址管理", "正在处理", true);
						if (Util.isCanUseCustomExecutor())
							new SetDefaultAddress(vo).executeOnExecutor(exec);
						else
							new SetDefaultAddress(vo).execute();
					}
				}
			});

			// 点击添加
			h.tv_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAddrMenu(null);
				}
			});

			// 点击修改
			h.tv_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAddrMenu(vo);
				}
			});

			h.iv_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion is refused when only one address is left or when this address's own
					// default flag is set; otherwise a confirm dialog runs DeleteAddress.
					if (list.size() == 1) {// 这是最后一个地址
						CustomToast.makeText(context, "不能删除您的唯一地址！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (vo.isDefault()) {// 默认地址不能删除
						CustomToast.makeText(context, "不能删除您的默认地址！",
								Toast.LENGTH_SHORT).show();
						return;
					}

					CustomAlertDialog.Builder aBuilder = AddrManagerActivity.this
							.getMyAlertDialog();
					aBuilder.setTitle("删除");
					aBuilder.setMessage("您确定删除吗？");
					aBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setProgressDialog("地址管理", "正在删除", true);
									if (Util.isCanUseCustomExecutor())
										new DeleteAddress(vo)
												.executeOnExecutor(exec);
									else
										new DeleteAddress(vo).execute();
								}
							});
					aBuilder.setNegativeButton("取消", null);
					aBuilder.create().show();
				}
			});

			return convertView;
		}

		private class Holder {
			public TextView tv_default;
			public TextView tv_edit;
			public TextView tv_add;

			public TextView tv_name;
			public TextView tv_phone;
			public TextView tv_addr;

			public ImageView iv_delete;
		}

	}

	/**
	 * Loads every address for the current user; onPostExecute handles a null reply as a network
	 * failure, status 2 by showing the server text, and status 3 by opening the add popup.
	 */
	private class GetAllAddrTask extends AsyncTask<Void, Void, AddrMessage> {

		@Override
		protected AddrMessage doInBackground(Void... params) {
			return AddrMessage.getAllAddr(ConnectionService.myInfo()
					.getPengNum());
		}

		@Override
		protected void onPostExecute(AddrMessage msg) {
			cancelProgressDialog();
			lv.onRefreshComplete();
			if (msg == null)
				CustomToast.makeText(context, "获取数据失败，请检查您的网络或稍后再试！",
						Toast.LENGTH_SHORT).show();
			else if (msg.getStatus() == 2)
				CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT)
						.show();
			else if (msg.getStatus() == 3) {
				showAddrMenu(null);
				CustomToast.makeText(context, "您还没有地址信息，请添加！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Any other status replaces the whole list with the server's addresses and takes
				// defaultId from the server's default address when one is given.
				list.clear();
				list.addAll(msg.getAddrs());
				if (msg.getDefaultVO() != null)
					defaultId = msg.getDefaultVO().getId();
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * A cancelled load still has to close the dialog and stop the refresh spinner, since
		 * onPostExecute will not run.
		 */
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
			lv.onRefreshComplete();
		}

	}

	/**
	 * Sends the address's existing name, phone and text back with operation code 2, the default
	 * flag set to true and its ID, so only the default changes on the server.
	 */
	public class SetDefaultAddress extends AsyncTask<Void, Void, AddrMessage> {

		private AddrVO vo;

		public SetDefaultAddress(AddrVO vo) {
			this.vo = vo;
		}

		@Override
		protected AddrMessage doInBackground(Void... params) {

			return AddrMessage.modifyAddr(ConnectionService.myInfo()
					.getPengNum(), 2, vo.getName(), vo.getPhone(), vo.getAddr(),
					true, vo.getId());
		}

		@Override
		protected void onPostExecute(AddrMessage msg) {
			cancelProgressDialog();

			if (msg.getStatus() != 1)
				CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT)
						.show();
			else {
				// Clears every row's flag before setting this one, so at most one entry in list
				// has its default flag set afterwards.
				for (AddrVO a : list)
					a.setDefault(false);
				vo.setDefault(true);
				defaultId = vo.getId();
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class DeleteAddress extends AsyncTask<Void, Void, AddrMessage> {
		private AddrVO vo;

		public DeleteAddress(AddrVO vo) {
			this.vo = vo;
		}

		@Override
		protected AddrMessage doInBackground(Void... params) {
			return AddrMessage.deleteAddr(ConnectionService.myInfo()
					.getPengNum(), vo.getId());
		}

		@Override
		protected void onPostExecute(AddrMessage msg) {
			cancelProgressDialog();

			// A null reply shows a generic failure text; any other status than 1 shows the
			// server's own text.
			if (msg == null || msg.getStatus() != 1)
				CustomToast.makeText(context,
						msg == null ? "删除失败！" : msg.getInfo(),
						Toast.LENGTH_SHORT).show();
			else {
				// Removes the deleted address from list; if that empties the list, the add popup
				// opens at once so an address can be entered.
				list.remove(vo);
				adapter.notifyDataSetChanged();
				CustomToast.makeText(context, "删除成功！", Toast.LENGTH_SHORT)
						.show();

				if (list.size() == 0)
					showAddrMenu(null);
			}
		}

	}

	private class AddrPopupWindow extends PopupWindow {
		/**
		 * Holds the default choice the user is editing; it is sent with the form and starts from
		 * the edited address's flag.
		 */
		private boolean isDefault = false;

		public AddrPopupWindow(Activity context, final AddrVO addrVO) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.order_addr_pop, null);

			final TextView tv_default = (TextView) v
					.findViewById(R.id.tv_default);
			Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
			final EditText et_name = (EditText) v
					.findViewById(R.id.et_addr_name);
			final EditText et_phone = (EditText) v
					.findViewById(R.id.et_addr_phone);
			final EditText et_addr = (EditText) v
					.findViewById(R.id.et_addr_addr);

			et_phone.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

				}
			});

			if (addrVO != null) {
				et_name.setText(addrVO.getName());
				et_phone.setText(addrVO.getPhone());
				et_addr.setText(addrVO.getAddr());
				isDefault = addrVO.isDefault();
			}

			// With no addresses yet, the first one must be the default, so the choice is forced on
			// and the row is drawn checked.
			if (isDefault || list.size() == 0) {
				isDefault = true;
				tv_default.setText("默认地址");
				tv_default.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.check_dot_green_checked, 0, 0, 0);
			} else {
				tv_default.setText("设为默认地址");
				tv_default.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.check_dot_green_unchecked, 0, 0, 0);
			}

			tv_default.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle is locked on when editing the current default or when the list is
					// empty; otherwise each click flips isDefault and redraws its label and icon.
					if (addrVO != null && addrVO.isDefault()) {
						CustomToast.makeText(context, "不能取消您唯一的默认地址！",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (list.size() == 0) {
						CustomToast.makeText(context,
								"您还没有设置其他地址，此地址必须为默认地址！", Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						isDefault = isDefault ? false : true;
						if (isDefault) {
							tv_default.setText("默认地址");
							tv_default
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.check_dot_green_checked,
											0, 0, 0);
						} else {
							tv_default.setText("设为默认地址");
							tv_default
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.check_dot_green_unchecked,
											0, 0, 0);
						}
					}
				}
			});

			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final String name = et_name.getText().toString();
					final String phone = et_phone.getText().toString();
					final String addr = et_addr.getText().toString();
					// Checks run in order (name, phone, phone format) and stop at the first
					// failure, so the dialog and the request start only for a complete form.
					if (StringUtil.isEmpty(name)) {
						CustomToast.makeText(context, "收货人不能为空！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (StringUtil.isEmpty(phone)) {
						CustomToast.makeText(context, "电话不能为空！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!isValidMobileNo(phone)) {
						CustomToast.makeText(context, "请输入正确的手机或者座机(区号-号码)",
								Toast.LENGTH_SHORT).show();
						return;
					}

					setProgressDialog("地址管理", "正在处理", true);

					// Runs on AsyncTask's default executor rather than exec, and on success
					// dismisses this popup itself.
					new AsyncTask<Void, Void, AddrVO>() {

						@Override
						protected AddrVO doInBackground(Void... params) {
							AddrVO retVO;
							if (addrVO == null)
								retVO = new AddrVO();
							else
								retVO = addrVO;
							// 提交到服务器
							AddrMessage msg = AddrMessage.modifyAddr(
									ConnectionService.myInfo().getPengNum(),
									addrVO == null ? 1 : 2, name, phone, addr,
									isDefault,
									addrVO == null ? null : addrVO.getId());

							// 设置返回结果
							if (msg.getStatus() != 1) {
								retVO.setSuc(false);
								retVO.setNotice(msg.getInfo());
							} else {
								if (addrVO == null)
									retVO.setId(msg.getAdd_id());
								retVO.setSuc(true);
								retVO.setName(name);
								retVO.setPhone(phone);
								retVO.setAddr(addr);
								retVO.setDefault(isDefault);

								if (isDefault)
									defaultId = retVO.getId();
							}
							return retVO;
						}

						@Override
						protected void onPostExecute(AddrVO retVO) {
							cancelProgressDialog();
							if (!retVO.isSuc())
								CustomToast.makeText(context,
										retVO.getNotice(), Toast.LENGTH_SHORT)
										.show();
							else {
								// Compares by reference because retVO is the same object as the
								// edited entry in list, so every other entry loses its flag and
								// the saved one keeps it.
								if (retVO.isDefault())
									for (AddrVO a : list)
										if (a != retVO)
											a.setDefault(false);
								if (addrVO == null)
									list.add(0, retVO);
								adapter.notifyDataSetChanged();
								dismiss();
							}
						}

					}.execute();
				}
			});

			this.setContentView(v);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.popuStyle);
			// A half-transparent black background; 0x80 is the alpha byte of the ARGB value.
			ColorDrawable dw = new ColorDrawable(0x80000000);
			this.setBackgroundDrawable(dw);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// The empty area of the popup layout closes the popup without saving.
			v.findViewById(R.id.v_blank).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((ThreadPoolExecutor) exec).shutdown();
	}

	/**
	 * Accepts an optional 3–4 digit area code with a dash followed by 7–8 digits, or 11 digits
	 * starting with 1; matches() needs the whole string, so "010-12345678" and "13800138000" pass
	 * while "12345" fails.
	 */
	public static boolean isValidMobileNo(String mobileNo) {
		final String regPattern = "(^(\\d{3,4}-)?\\d{7,8})$|(1[0-9]{10})";
		// Null or empty input is rejected before the pattern is tried.
		return TextUtils.isEmpty(mobileNo) ? false : mobileNo.matches(regPattern);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Returns the address chosen before this screen opened if it is still in list, else
			// the first address, else a request to clear the selection.
			AddrVO temp = null;
			if (preAddrId != null) {
				for (AddrVO vo : list)
					if (vo.getId().equals(preAddrId)) {
						temp = vo;
						break;
					}
			}
			Intent data = new Intent();
			if (temp == null && list.size() > 0)
				temp = list.get(0);
			if (temp == null)
				data.putExtra(EXTRA_NEED_CLEAR, true);
			else
				data.putExtra(EXTRA_SELECTED_ADDR, temp);

			setResult(RESULT_CODE_SELECT_ADDR, data);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the latest text in keywords on each change; the other two callbacks do nothing.
	 */
	private class MyTextChangedListener implements TextWatcher {
		private String keywords = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			keywords = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {

		}
	}

}
