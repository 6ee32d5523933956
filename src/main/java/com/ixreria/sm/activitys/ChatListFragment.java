/*
 * Lists the current user's conversations from ChatingVO.getChatingList and refreshes the list on
 * every resume. chatList is the same list object the adapter draws from, so each change to it is
 * followed by notifyDataSetChanged and hasMsg, which swaps between the empty-state icon and the
 * settings button. Tapping a row opens ChatMainActivity for that chat name, and a long press
 * deletes one conversation after the user confirms. The settings popup offers clearing all
 * messages or marking all as read. Both are refused with a toast when the list is empty. Other
 * code can ask for a reload through sendMessage(WHAT_LOAD_CHAT_LIST).
 */
package com.ixreria.sm.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.adapter.ChatListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.popup.CustomPopupWindow;
import com.ixreria.util.widget.popup.CustomPopupWindow.OnItemtClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment implements OnClickListener{

	/**
	 * The only message code that myHandler acts on; other codes are ignored.
	 */
	public static final int WHAT_LOAD_CHAT_LIST = 1;
	
	/**
	 * 与当前登录用户相关的聊天的列表
	 */
	private List<ChatingVO> chatList;
	
	/**
	 * Built around the chatList instance, so the list is refilled in place and never swapped for a
	 * new one.
	 */
	private ChatListAdapter chatListAdapter;
	
	private CustomPopupWindow pop;
	
	/**
	 * popupWindow 的选项
	 */
	private String[] Oprea = {"清空消息",  "全部标记为已读"};

	/**
	 * 顶级布局的根节点
	 */
	private LinearLayout ll_container;
	
	private Button btn_back;
	private Button btn_setting;
	private ListView lv_chat_list;
	private ImageView iv_no_msg;
	
	/**
	 * 可以通过handler抛消息的方式进行某些功能
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_CHAT_LIST:
				loadChatList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts rather than calls, so the reload happens later on the handler's thread and not inside
	 * the caller.
	 */
	public void sendMessage(int what) {
		myHandler.sendEmptyMessage(what);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_tab_chat, null);
		btn_back = (Button) v.findViewById(R.id.btn_back);
		btn_setting = (Button) v.findViewById(R.id.btn_setting);
		lv_chat_list = (ListView) v.findViewById(R.id.lv_chat_list);
		ll_container = (LinearLayout) v.findViewById(R.id.ll_container);

		btn_back.setOnClickListener(this);
		btn_setting.setOnClickListener(this);

		// The back button is shown only in sliding-menu mode; otherwise it is hidden.
		if (!Constant.isSlidingMenu) {
			v.findViewById(R.id.btn_back).setVisibility(View.GONE);
		}
		
		// 点击item进入对应的聊天界面
		lv_chat_list.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(getActivity(), ChatMainActivity.class);
				// 传递chatName过去 显示与这个人的聊天记录
				intent.putExtra("com.pengim.chat.name", chatList.get(position).getChatName());
				startActivity(intent);
			}
		});
		
		// 长按item删除一条聊天记录
		lv_chat_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// The entry is captured now so the confirm handler removes it by object, not by a
				// position that could be stale.
				final ChatingVO target = chatList.get(position);
				final CustomAlertDialog.Builder aBuilder = ((BaseActivity)getActivity()).getMyAlertDialog();
				aBuilder.setTitle("删除");
				aBuilder.setMessage("您确定要删除此聊天记录吗？");
				
				aBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Removes the entry from the in-memory list and deletes its stored
								// messages, then refreshes the view and the empty state.
								chatList.remove(target);
								ChatingVO.deleteAllMsgByName(ConnectionService.myInfo().getName(), target.getChatName());
								chatListAdapter.notifyDataSetChanged();
								hasMsg();
							}
						});
				
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
				
				// Returning true consumes the long press, so it is not also handled as a click.
				return true;
			}
		});

		// Starts empty; onResume fills it through loadChatList.
		chatList = new ArrayList<ChatingVO>();

		chatListAdapter = new ChatListAdapter(chatList, getActivity());

		lv_chat_list.setAdapter(chatListAdapter);

		iv_no_msg = (ImageView) v.findViewById(R.id.iv_no_msg);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on each resume shows changes made in the chat screen when the user returns.
		loadChatList();

		/**
		 * 清除状态栏通知
		 */
		NotifyManager.getInstance(getActivity()).clearMyNofity();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			if (getActivity() instanceof SMMainActivity) { // 侧滑状态
				((SMMainActivity) getActivity()).toggle();
			} else {
				getActivity().finish();
			}
		} else if (id == R.id.btn_setting) { // 出现设置菜单
			showSettingPop();
		}
	}

	/**
	 * 加载聊天列表
	 */
	public void loadChatList() {
		String myName = ConnectionService.myInfo().getName();
		// Cleared rather than replaced, so the adapter keeps pointing at the list it displays.
		if (chatList != null) {
			chatList.clear();
		} else {
			chatList = new ArrayList<ChatingVO>();
		}
		
		chatList.addAll(ChatingVO.getChatingList(myName));
		chatListAdapter.notifyDataSetChanged();
		hasMsg();
	}

	/**
	 * 根据是否有聊天记录切换无消息图标和设置按钮
	 */
	public void hasMsg() {
		// An empty list shows the no-message icon and hides the settings button, so the clear and
		// mark-read menu cannot be opened.
		if (chatList.size() == 0) { // 咱们没有跟人家聊过
			/** 当前没有聊天，显示无消息图标和说明 **/
			iv_no_msg.setVisibility(View.VISIBLE);
			
			/** 消息列表为空，隐藏设置菜单 **/
			btn_setting.setVisibility(View.GONE);
		} else {
			iv_no_msg.setVisibility(View.GONE);
			btn_setting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示消息设置菜单
	 */
	private void showSettingPop() {
		
		// The menu is built once and reused, and it is shown at the bottom centre of ll_container.
		if (pop == null) {
			SettingPop();
		}
		
		pop.showAtLocation(ll_container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 创建消息设置菜单
	 */
	private void SettingPop() {
		pop = new CustomPopupWindow(getActivity());

		pop.setTitle("消息设置");
		pop.setItems(Oprea);
		pop.setOnItemClickListener(new OnItemtClickListener() {
			@Override
			public void OnClick(int which) {
				// which is an index into Oprea: 0 clears all messages and 1 marks all as read.
				switch (which) {
				case 0:
					// With no chats, a toast is shown and the menu closes without asking.
					if (chatList.size() == 0) {
						CustomToast
								.makeText(getActivity(),
										"（● ε ●） 您还没有聊天记录，快去找附近的人聊聊吧",
										0).show();
						pop.dismiss();
						return;
					}
					CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity())
							.getMyAlertDialog();
					aBuilder.setTitle("操作");
					aBuilder.setMessage("是否清空所有消息");
					aBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes every stored message for the current user, then
									// empties the list locally instead of reloading it.
									ChatingVO.deleteChatMessageOfMe(ConnectionService.myInfo().getName());
									// 清空对应的chatList相关的内容
									chatList.clear();
									chatListAdapter.notifyDataSetChanged();
									hasMsg();
									// The menu closes only on confirm; choosing cancel leaves it
									// open.
									pop.dismiss();
								}
							});

					aBuilder.setNegativeButton("取消", null);
					aBuilder.create().show();

					break;
				case 1:
					if (chatList.size() == 0) {
						CustomToast
								.makeText(getActivity(), "〒_〒 您还没有聊天记录，快去找附近的人聊聊吧",
										0).show();
						pop.dismiss();
						return;
					}
					final CustomAlertDialog.Builder bBuilder = ((BaseActivity) getActivity())
							.getMyAlertDialog();
					bBuilder.setTitle("操作");
					bBuilder.setMessage("是否将所有消息标记为已读");
					bBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A result of 1 means success and 2 means nothing was unread;
									// anything else shows a failure toast. The list is reloaded in
									// every case so the read states update.
									int result = ChatingVO.setMsgStatusReaded(ConnectionService.myInfo().getName());
									if (result == 1) {
										CustomToast.makeText(getActivity(),
												"操作成功", Toast.LENGTH_SHORT)
												.show();
									} else if (result == 2) {
										CustomToast.makeText(getActivity(),
												"当前没有未读消息",
												Toast.LENGTH_SHORT).show();
									} else {
										CustomToast.makeText(getActivity(),
												"操作失败", Toast.LENGTH_SHORT)
												.show();
									}
									loadChatList();
									hasMsg();
									pop.dismiss();
								}
							});

					bBuilder.setNegativeButton("取消", null);
					bBuilder.create().show();

					break;
				}

			}
		});
	}

}
