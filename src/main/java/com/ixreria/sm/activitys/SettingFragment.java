/*
 * Builds a settings screen as a support Fragment, wiring each row of the inflated layout to an
 * action: clearing cached chats, toggling a refusal of messages from unfollowed users, switching
 * between sliding-menu and tab layouts, changing the password, binding a QQ account, checking for
 * updates, logging out or exiting. Network calls run in AsyncTasks that show the host
 * BaseActivity's progress dialog before starting and cancel it in onPostExecute, so the host must
 * be a BaseActivity. The toggles' states come from ConnectionService.myInfo() and
 * Constant.isSlidingMenu and are refreshed in onResume. QQ login needs the Tencent instance made
 * in onActivityCreated, and onActivityResult both forwards results to that instance and applies a
 * password change returned by SettingPasswordActivity.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pengim.R;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.activitys.login.QQCallbackActivity;
import com.cybelix.activitys.setting.FeedBackActivity;
import com.cybelix.activitys.setting.NoticeSettingActivity;
import com.cybelix.activitys.setting.SettingPasswordActivity;
import com.cybelix.activitys.setting.UpdateAppActivity;
import com.cybelix.activitys.setting.VersionIntroduceActivity;
import com.cybelix.activitys.users.OAActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.LoginVO;
import com.cybelix.net.messages.CheckVersionRequest;
import com.cybelix.net.messages.CheckVersionResponse;
import com.cybelix.net.messages.SetForbiddenUnfollowRequest;
import com.cybelix.net.messages.SetForbiddenUnfollowResponse;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixreria.application.MyApp;
import com.ixreria.photo.ui.PhotoGalleryActivity;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 设置界面
 */
public class SettingFragment extends Fragment {
	private LinearLayout ll_clear;
	private ToggleButton togbtn_attention;
	private ToggleButton togbtn_sm;
	private LinearLayout ll_sm, ll_setting_pwd, ll_msg_attention, ll_exit, ll_feedback;
	private RelativeLayout ll_qq;

	private ClipboardManager cmb;
	private String savaQrcodeuri;
	private LinearLayout ll_update;
	private LinearLayout ll_exitApp;
	private LinearLayout ll_OA;
	private LinearLayout ll_versionIntroduction;
	
	/** tencent工具类 */
	private Tencent mTencent;

	private TextView tvVersion;
	private LOCBaidu loc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.main_tab_setting, null);
		v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The back button only finishes the host activity, and it is shown only in sliding-menu
		// mode.
		if (!Constant.isSlidingMenu) {
			v.findViewById(R.id.btn_back).setVisibility(View.GONE);
		}
		ConnectionService.myInfo().getType();
		v.findViewById(R.id.ll_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PhotoGalleryActivity.class));
			}
		});
		
		ll_clear = (LinearLayout) v.findViewById(R.id.ll_clear);
		ll_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomAlertDialog.Builder aBuilder = ((BaseActivity)getActivity()).getMyAlertDialog();
				aBuilder.setTitle("清除缓存");
				aBuilder.setMessage("您确定要清除所有缓存吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming removes every stored ChatingVO record; cancelling leaves the
						// dialog's null listener to just dismiss it.
						ChatingVO.deleteAll();
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
			}
		});
		
		
		togbtn_attention = (ToggleButton) v.findViewById(R.id.togbtn_attention);
		togbtn_attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored value 1 means the toggle is off, so a request is sent only when the
				// toggle differs from that. Example: stored 1, user checks it, true differs from
				// (1 != 1) = false, so the task runs. When onResume sets the toggle to match the
				// stored state, this listener fires only if the state changed, and then the
				// comparison stops a repeat request.
				boolean isSelected = isChecked;
				if (isSelected != (ConnectionService.myInfo().getUserInfo().getForbiddenUnfollow() != 1)) {
					((BaseActivity)getActivity()).setProgressDialog("个人信息设置", "正在设置", true);
					new AsyncTask<Void, Void, SetForbiddenUnfollowResponse>() {
						// This field shadows the listener's parameter and is filled from the
						// stored state, not from the toggle.
						private boolean isChecked;

						@Override
						protected SetForbiddenUnfollowResponse doInBackground(Void... params) {
							 // The request flips the stored state: stored 1 sends true, anything
							 // else sends false.
							 isChecked = ConnectionService.myInfo().getUserInfo().getForbiddenUnfollow() == 1;
							 SetForbiddenUnfollowRequest req = new SetForbiddenUnfollowRequest();
							 req.setForbiddenUnfollow(isChecked);
							 SetForbiddenUnfollowResponse resp = ConnectionService.setForbiddenUnfollow(req);
							return resp;
						}

						@Override
						protected void onPostExecute(SetForbiddenUnfollowResponse resp) {
							((BaseActivity)getActivity()).cancelProgressDialog();
							if (resp == null) {
								CustomToast.makeText(getActivity(), "拒绝未关注人信息设置失败，请重新设置" , Toast.LENGTH_SHORT).show();
							} else {
								// Stored only after a non-null response, so a failed call leaves
								// the old value and the toggle no longer matches it until the next
								// onResume. Continuing the example, isChecked true stores 2.
								ConnectionService.myInfo().getUserInfo().setForbiddenUnfollow(isChecked?2:1);								
							}
						}
					}.execute();
				}
			}
		});

		ll_sm = (LinearLayout) v.findViewById(R.id.ll_sm);
		
		// The mode row is always hidden, but its toggle listener stays wired and onResume still
		// syncs it.
		ll_sm.setVisibility(View.GONE);
		// 切换模式按钮
		togbtn_sm = (ToggleButton) v.findViewById(R.id.togbtn_sm);
		togbtn_sm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only on a real change, so the setChecked call in onResume does not restart
				// the app.
				if (isChecked != Constant.isSlidingMenu) {
					MyApp.setIsSlidingMenu(isChecked);
					// All activities are closed before the other host starts. Its static mContent
					// is cleared so it builds fresh content, and the extra tells it which page to
					// open.
					BaseActivity.finishAllActivity();
					if (isChecked) {
						SMMainActivity.mContent = null;
						 Intent intent = new Intent(getActivity(), SMMainActivity.class);
						 intent.putExtra("com.SMMainActivity.frag.id", 116);
						 startActivity(intent);
					} else {
						MainActivity.mContent = null;
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("com.mainactivity.childIndex", 4);
						startActivity(intent);
					}
				}
			}
		});


		ll_setting_pwd = (LinearLayout) v.findViewById(R.id.ll_setting_pwd);
		ll_setting_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accounts of type 3 are sent to the identity-upgrade prompt instead of the
				// password screen. The same check guards QQ binding below.
				if (ConnectionService.myInfo().getType() == 3) {
					(((BaseActivity)getActivity())).showVisitorUpdate("身份升级",null,null);
				} else {					
					Intent intent = new Intent(getActivity(), SettingPasswordActivity.class);
					// Request code 1; onActivityResult reacts to result code 10 from this screen,
					// not to the request code.
					startActivityForResult(intent, 1);
				}
			}
		});
		
		ll_qq = (RelativeLayout) v.findViewById(R.id.ll_qq);
		ll_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConnectionService.myInfo().getType() == 3) {
					(((BaseActivity)getActivity())).showVisitorUpdate("身份升级",null,null);
				} else {
					QQLogin();
				}
			}
		});
		
		
		ll_msg_attention = (LinearLayout) v.findViewById(R.id.ll_msg_attention);
		// 通知设置
		ll_msg_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NoticeSettingActivity.class);
				startActivity(intent);
			}
		});

		ll_update = (LinearLayout) v.findViewById(R.id.ll_update_version);
		ll_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				((BaseActivity)getActivity()).setProgressDialog("版本更新", "版本更新", true);
				new AsyncTask<Void, Void, CheckVersionResponse>(){

					@Override
					protected CheckVersionResponse doInBackground(Void... params) {
						CheckVersionRequest req = new CheckVersionRequest();
						// Sent through sendNoLogicMessage and cast to CheckVersionResponse, so the
						// server reply must be of that type.
						CheckVersionResponse resp = (CheckVersionResponse)ConnectionService.sendNoLogicMessage(req);
						// Every failure is folded into null: no response, a missing field, or a
						// version not greater than Constant.VERSION when compared part by part,
						// numerically for digit parts. The caller then shows the same "already
						// latest" toast for all of them.
						if (resp == null || resp.getVersion() == null || resp.getVerUrl() == null || resp.getVerDesc() == null) {
							resp = null;
						} else {
							if (ConnectionService.compareVersion(resp.getVersion(), Constant.VERSION) <= 0) {
								resp = null;
							}							
						}
						return resp;
					}
					@Override
					protected void onPostExecute(CheckVersionResponse resp) {
						((BaseActivity)getActivity()).cancelProgressDialog();
						if (resp == null) {
							CustomToast.makeText(getActivity(), "当前版本已是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(getActivity(), UpdateAppActivity.class);
							// The whole response is passed as an extra, so CheckVersionResponse
							// must be Serializable or Parcelable for this putExtra overload.
							intent.putExtra("com.update.app.version", resp);
							startActivity(intent);
						}
					}
				}.execute();
			}
		});
		tvVersion = (TextView) v.findViewById(R.id.tv_version);
		// Shows the build's own version with a "V" prefix, e.g. "V" + "2.1" gives "V2.1".
		String verText ="V" + Constant.VERSION;
		tvVersion.setText(verText);

		
		
		ll_exitApp = (LinearLayout) v.findViewById(R.id.ll_exitApp);
		ll_exitApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.Builder aBuilder = ((BaseActivity)getActivity()).getMyAlertDialog();
				aBuilder.setTitle("退出应用");
				aBuilder.setMessage("确定要退出应用吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((BaseActivity)getActivity()).setProgressDialog("退出", "正在退出", true);
						new AsyncTask<Void, Void, Void>(){

							@Override
							protected Void doInBackground(Void... params) {

								// Logout runs off the main thread; onPostExecute runs whether or
								// not it succeeded, because no result is returned.
								ConnectionService.logout();
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								((BaseActivity)getActivity()).cancelProgressDialog();
								// Exiting closes every activity, stops ConnectionService and then
								// ends the process. Logging out below instead keeps the process
								// and opens the login screen.
								BaseActivity.finishAllActivity();
								Intent aIntent = new Intent(getActivity(),ConnectionService.class);
								getActivity().stopService(aIntent);
								System.exit(0);
							}
						}.execute();
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
				
			}
		});		

		ll_exit = (LinearLayout) v.findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CustomAlertDialog.Builder aBuilder = ((BaseActivity)getActivity()).getMyAlertDialog();
				aBuilder.setTitle("退出登录");
				aBuilder.setMessage("确定要退出登录吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((BaseActivity)getActivity()).setProgressDialog("退出", "正在退出", true);
						new AsyncTask<Void, Void, Void>(){

							@Override
							protected Void doInBackground(Void... params) {

								ConnectionService.logout();
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								((BaseActivity)getActivity()).cancelProgressDialog();
								BaseActivity.finishAllActivity();
								// Auto login is turned off so the login screen does not sign
								// straight back in with the saved account.
								ConnectionService.setIsAutoLogin(false);
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
							}
						}.execute();
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
				
			}
		});
		
		ll_OA = (LinearLayout) v.findViewById(R.id.ll_OA);
		ll_OA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), OAActivity.class));
			}
		});
		// The OA row is visible only when the decimal form of the peng number starts with "4",
		// e.g. 41002 shows it and 51002 hides it.
		if(new StringBuilder(String.valueOf(ConnectionService.myInfo().getPengNum())).toString().startsWith("4")){
			ll_OA.setVisibility(View.VISIBLE);
		}else{
			ll_OA.setVisibility(View.GONE);
		}
		ll_versionIntroduction = (LinearLayout) v.findViewById(R.id.ll_versionIntroduction);
		ll_versionIntroduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), VersionIntroduceActivity.class));
			}
		});
		
		ll_feedback = (LinearLayout) v.findViewById(R.id.ll_feedback);
		ll_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FeedBackActivity.class));
			}
		});
		return v;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the instance exists before any click can start QQLogin.
		mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Stored value 2 checks the toggle; 1 and any other value leave it unchecked.
		switch (ConnectionService.myInfo().getUserInfo().getForbiddenUnfollow()) {
		case 1:
			togbtn_attention.setChecked(false);
			break;
		case 2:
			togbtn_attention.setChecked(true);
			break;
		default:
			togbtn_attention.setChecked(false);
			break;
		}

		// 获取Constant的isSlidingMenu，更新togbtn_sm
		togbtn_sm.setChecked(Constant.isSlidingMenu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Forwarded first so a result from the QQ login flow reaches the IUiListener given in
		// QQLogin.
		mTencent.onActivityResult(requestCode, resultCode, data);
		// Result code 10 carries the old and new passwords from SettingPasswordActivity; any other
		// result only goes to Tencent and super.
		if (10 == resultCode) {
			((BaseActivity)getActivity()).setProgressDialog("个人信息设置", "设置密码", true);
			new AsyncTask<Void, Void, SetPasswordResponse>(){
				private String newPwd;
				private String oldPwd;

				@Override
				protected SetPasswordResponse doInBackground(Void... params) {
					// The extras are read in the background task; the final data parameter makes
					// the intent reachable there.
					newPwd = data.getStringExtra("com.pengim.newpassword");
					oldPwd = data.getStringExtra("com.pengim.oldpassword");
					// Null or empty passwords skip the request and return null, which leads to the
					// failure toast.
					if (newPwd != null && oldPwd != null && !newPwd.equals("") && !oldPwd.equals("")) {
						SetPasswordRequest req = new SetPasswordRequest();
						req.setSrcPwd(oldPwd);
						req.setDestPwd(newPwd);
						return ConnectionService.setPassword(req);
					}
					return null;
				}
				@Override
				protected void onPostExecute(SetPasswordResponse resp) {
					((BaseActivity)getActivity()).cancelProgressDialog();
					String notice;
					// Only ret 2 counts as success; a null response or any other ret shows the
					// failure toast and saves nothing.
					if (resp != null && resp.getRet() == 2) {
						// The new password replaces the saved one in preferences, and the stored
						// login records for this name are updated and a type 1 record is added, so
						// later logins use it.
						SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
						editor.putString("account_password", newPwd);
						editor.commit();
						LoginVO.updatePwd(ConnectionService.myInfo().getName(), newPwd);
						LoginVO vo = new LoginVO();
						vo.setName(ConnectionService.myInfo().getName());
						vo.setPwd(newPwd);
						vo.setType(1);
						LoginVO.add(vo);
						notice = "密码设置成功";
					} else {
						notice = "密码设置失败，请重新设置";
					}
					CustomToast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
				}
			}.execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	public void QQLogin() {
		// Requests the "all" scope; the listener receives the result through onActivityResult
		// forwarding.
		mTencent.login(getActivity(), "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = null;
				// Any response that is not a JSONObject is treated as failure.
				if (response instanceof JSONObject) {
					json = (JSONObject) response;
				}
				if (json == null) {
					CustomToast.makeText(getActivity(), "QQ登录失败", Toast.LENGTH_SHORT).show();

				} else {

					// A missing "ret" reads as 0 with optInt, so only an explicit non-zero ret
					// fails here.
					int ret = json.optInt("ret");
					if (ret != 0) {
						CustomToast.makeText(getActivity(), "QQ登录失败", Toast.LENGTH_SHORT).show();
					} else {
						
						String openId = null;
						try {
							// getString throws when "openid" is absent; the catch leaves openId
							// null, which the next check reports as failure.
							openId = json.getString("openid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (openId == null || openId.equals("")) {
							CustomToast.makeText(getActivity(), "QQ登录失败", Toast.LENGTH_SHORT).show();
						} else {
							// Opens QQCallbackActivity in bind mode with the open id and tokens.
							// optString gives an empty string for any token field that is missing.
							Intent intent = new Intent(getActivity(), QQCallbackActivity.class);
							intent.putExtra("com.tytz.qq.isBind", true);
							intent.putExtra("com.ixreria.qq.openId", openId);
							intent.putExtra("com.ixreria.qq.accessToken", json.optString("access_token"));
							intent.putExtra("com.ixreria.qq.expiresIn", json.optString("expires_in"));
							// The "pay_token" value is sent under the refreshToken extra key.
							intent.putExtra("com.ixreria.qq.refreshToken", json.optString("pay_token"));
							startActivity(intent);					
						}
					}
				}
			}

			@Override
			public void onError(UiError error) {
				
				// The SDK's code, detail and message are shown to the user in the failure toast.
				CustomToast.makeText(getActivity(), String.format("QQ登录失败，" + 
				"errorcode[%d] errorDetail[%s] errorMessage[%s]",
				error.errorCode, error.errorDetail, error.errorMessage),Toast.LENGTH_SHORT).show();
			}

			// Cancelling the QQ login is ignored; no toast or state change follows.
			@Override
			public void onCancel() {
				
			}
		});
	}

}
