/*
 * Runs a chat room search screen shown inside the host activity's container view. The user types a
 * numeric room id, a background search fills the list with the matching rooms, and tapping a room
 * asks the server to enter it; on success the room activity starts and this fragment leaves the
 * back stack. While resumed, a repeating runnable on a Handler loads a broadcast message into the
 * top marquee. Network calls run on a thread pool made in onCreateView, and their results are
 * applied on the UI thread.
 */
package com.cybelix.activitys.square;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.fingerguess.FingerSideActivity;
import com.cybelix.adapter.ChatRoomAdapter;
import com.cybelix.model.square.ChatRoomVO;
import com.cybelix.net.messages.square.EnterChatRoomRequest;
import com.cybelix.net.messages.square.EnterChatRoomResponse;
import com.cybelix.net.messages.square.SearchChatRoomRequest;
import com.cybelix.net.messages.square.SearchChatRoomResponse;
import com.cybelix.services.ConnectionService;
import com.caldetra.util.task.GetSquareBroadcastTask;
import com.ixreria.application.MyApp;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.AlwaysMarqueeTextView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ChatRoomSearchFragment extends Fragment implements OnClickListener {

	private static final String TAG = "=====ChatRoomSearchFragment=====";
	
	private Context context;
	private Executor exec;
	private FrameLayout container;

	private EditText search_chatroom;
	private ImageButton ib_logo, ib_into_finger_side;
	private LinearLayout ll_search_container;
	
	private ListView crLv;
	private ChatRoomAdapter crAdapter;
	/**
	 * The adapter is built on this list, and onPostExecute swaps in the list from the response and
	 * passes it to the adapter with setList, so a row position indexes the same rooms the list
	 * shows.
	 */
	private List<ChatRoomVO> rooms = new ArrayList<ChatRoomVO>();
	
	private SearchChatRoomTask searchChatRoomTask;
	private GetSquareBroadcastTask boxTask;
	private AlwaysMarqueeTextView tv_top_msg;
	private Handler handler;
	private RecyclingGifDrawable horn;
	private ImageView iv_search;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chatroom_search, null);
		// The parent view group is cast to FrameLayout and shown here; both cancel and a
		// successful room entry hide it again before popping the back stack.
		container = (FrameLayout) viewContainer;
		container.setVisibility(View.VISIBLE);
		context = getActivity();
		// Each call to onCreateView makes a new cached pool, shared by the search task, the
		// broadcast task and enterChatRoom.
		exec = ThreadPoolUtil.newCachedThreadPool();
		search_chatroom = (EditText) v.findViewById(R.id.search_chatroom);
		search_chatroom.setOnKeyListener(searchFriendOnKeyDownlistenter);
		tv_top_msg = (AlwaysMarqueeTextView) v.findViewById(R.id.tv_top_msg);
		ib_logo = (ImageButton) v.findViewById(R.id.ib_logo);
		ib_into_finger_side = (ImageButton) v.findViewById(R.id.ib_into_finger_side);
		v.findViewById(R.id.ib_cancel).setOnClickListener(this);
		v.findViewById(R.id.iv_search).setOnClickListener(this);
		ib_into_finger_side.setOnClickListener(this);
		crLv = (ListView) v.findViewById(R.id.lv_list);
		crAdapter = new ChatRoomAdapter(rooms, context);
		crLv.setAdapter(crAdapter);
		crLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				enterChatRoom(rooms.get(position));
			}
		});
		return v;
	}

	/**
	 * Called from a list click on the UI thread. The request runs on exec and the response is
	 * handled back on the UI thread, and a result of 1 is the only value that opens the room.
	 */
	private void enterChatRoom(final ChatRoomVO vo) {
		((BaseActivity)getActivity()).setProgressDialog("提示","正在进入...",true);
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// This is a blocking call on a pool thread; the response may be null, which the
				// UI-side check below treats as a refusal.
				final EnterChatRoomResponse resp =(EnterChatRoomResponse) ConnectionService.sendNoLogicMessage(new EnterChatRoomRequest(vo.getId()));
				// Posting through the list view moves the response handling back onto the UI
				// thread, where views and dialogs may be touched.
				crLv.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached while the request ran; with no
						// activity the dialog, toast and startActivity calls would fail, so
						// nothing is done.
						if (getActivity() == null) {
							return;
						}
						((BaseActivity)getActivity()).cancelProgressDialog();
						if (resp != null && resp.getResult()==1) {
							Intent intent = new Intent(context, ChatRoomActivity.class);
							Bundle bundle = new Bundle();
							// The room's owner and admin names come only from this response, so
							// they are copied into the value object before it is serialized into
							// the extras.
							vo.setBz_name(resp.getBz_uname());
							vo.setMg_names(resp.getMg_unames());
							bundle.putSerializable("com.cybelix.activitys.square.crac.vo",vo);
							bundle.putLong("com.cybelix.activitys.square.crac.seq",resp.getMsgReq());
							bundle.putShort("com.cybelix.activitys.square.crac.power", resp.getPower());
							intent.putExtras(bundle);
							startActivity(intent);
							container.setVisibility(View.GONE);
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							CustomToast.makeText(context, "此聊吧无法进入!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 切换Fragment的时候会调用方法
	 */
	@Override
	public void onPause() {
		super.onPause();
		// removeCallbacks drops every pending post of the broadcast runnable, and clearing the
		// handler lets onResume tell that it must build a new one.
		handler.removeCallbacks(runnable);
		handler = null;
		// cancel(true) may interrupt the worker thread; a task that has already finished is left
		// alone.
		if (boxTask != null && boxTask.getStatus() == Status.RUNNING) {
			boxTask.cancel(true);
		}
		if (searchChatRoomTask!=null&&searchChatRoomTask.getStatus()==Status.RUNNING) {
			searchChatRoomTask.cancel(true);
		}
	}

	/**
	 * 切换Fragment的时候会调用方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		ib_logo.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The horn GIF is decoded from assets only once and reused on later resumes;
					// if reading it fails the trace is printed and the button keeps its old image.
					if (horn==null) {
						horn = new RecyclingGifDrawable(MyApp.getInstance().getAssets(), "newhorn.gif");
					}
					ib_logo.setImageDrawable(horn);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		if (handler == null) {
			handler = new Handler();
			// The broadcast runnable is scheduled both now and after 100000 ms, and each run
			// schedules itself again 100000 ms later.
			handler.postDelayed(runnable, 100000);
			handler.post(runnable);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hides the soft keyboard opened for the search field once the fragment is no longer
		// visible.
		imm.hideSoftInputFromWindow(search_chatroom.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ib_cancel) {
			container.setVisibility(View.GONE);
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (viewId == R.id.ib_into_finger_side) {
			// 跳转猜拳侧边栏
			Intent intent =  new Intent(context, FingerSideActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.iv_search) {
			searchChatroom();
		}
	}
	
	private void searchChatroom(){
		String ppNum = search_chatroom.getText().toString();
		// The pattern accepts only a string made entirely of digits, so "12345" passes while
		// "12a", " 12" or an empty field get the toast below.
		if (ppNum!=null&&!ppNum.equals("")&&ValidateUtil.isRegExp(ppNum, "\\b(^\\d+$)\\b")) {
			// A search requested while one is still running is dropped without notice.
			if (searchChatRoomTask == null || searchChatRoomTask.getStatus() != Status.RUNNING) {
				searchChatRoomTask = new SearchChatRoomTask();
				// The progress dialog is opened only on the custom executor branch; onPostExecute
				// cancels it on both branches.
				if (Util.isCanUseCustomExecutor()) {
					((BaseActivity)getActivity()).setProgressDialog("查找聊吧","查询中...",true);
					searchChatRoomTask.executeOnExecutor(exec, new Void[] {});
				} else {
					searchChatRoomTask.execute(new Void[] {});
				}
			}
		}else {
			CustomToast.makeText(getActivity(), "请输入合法的聊吧号", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 聊吧搜索异步任务
	 */
	private class SearchChatRoomTask extends AsyncTask<Void, Void, SearchChatRoomResponse> {

		@Override
		protected SearchChatRoomResponse doInBackground(Void... params) {
			SearchChatRoomRequest req = new SearchChatRoomRequest();
			try {
				// The field is read again here, on the pool thread. A digit string too long for an
				// int, such as "99999999999", throws NumberFormatException and the task returns
				// null.
				req.setSearch_id(Integer.parseInt(search_chatroom.getText().toString()));
			} catch (NumberFormatException e) {
				return null;
			}
			return (SearchChatRoomResponse) ConnectionService.sendNoLogicMessage(req);
		}

		@Override
		protected void onPostExecute(SearchChatRoomResponse resp) {
			((BaseActivity)getActivity()).cancelProgressDialog();
			try {
				// A null response or a null room list throws here; the catch below logs it and the
				// rows shown before stay in place.
				rooms = resp.getRooms();
				if (rooms.size() == 0) {
					CustomToast.makeText(context, "无此聊吧！", Toast.LENGTH_SHORT).show();
				}
				crAdapter.setList(rooms);
				crAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 搜索侦听
	 */
	private View.OnKeyListener searchFriendOnKeyDownlistenter = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key release triggers a search, so one Enter press starts one search.
			// Returning false lets the field still handle the key itself.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				searchChatroom();
			}
			return false;
		}
	};
	
	/**
	 * 获取运营广播
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// A new broadcast task starts only when the previous one has stopped running; the
			// runnable is rescheduled either way.
			if (boxTask == null || boxTask.getStatus() != Status.RUNNING) {
				boxTask = new GetSquareBroadcastTask(tv_top_msg);
				if (Util.isCanUseCustomExecutor()) {
					boxTask.executeOnExecutor(exec, new Void[] {});
				} else {
					boxTask.execute(new Void[] {});
				}
			}
			// handler is never null here while the runnable is scheduled, because onPause removes
			// all pending runs before it clears the field.
			handler.postDelayed(this,100000);
		}
	};

}
