/*
 * Shows ten notification switches that each save a boolean under their own key through
 * NotifyManager, plus rows that open the sound picker and the reminder time screen. Listeners are
 * attached in onCreate, but the switches get their stored values in onResume, with true as the
 * default for every key, so coming back from another screen rereads them all. onResume also builds
 * a RingtoneService and shows the title of the saved sound, the default ringtone's title, or a
 * fixed fallback label.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.RingtoneService;

public class NoticeSettingActivity extends BaseActivity {
	
	private ToggleButton cb_chat;
	private ToggleButton cb_gift;
	private ToggleButton cb_follower;
	private ToggleButton cb_dongtai;
	private ToggleButton cb_comment;
	private ToggleButton cb_telepathy;
	private ToggleButton cb_version;
	private ToggleButton cb_sound;
	private ToggleButton cb_shake;
	private ToggleButton cb_light;
	private LinearLayout ll_follower;
	private LinearLayout ll_tishi_sound;
	private LinearLayout ll_remind_time;
	/**
	 * Created anew in every onResume; onDestroy closes whichever instance was created last.
	 */
	private RingtoneService rs;
	private static final String TAG = "=====NoticeSettingActivity=====";
	private TextView tv_tishi_sound;

	/**
	 * Every NotifyManager lookup in this screen uses this application context.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.notice_setting);
		context = getApplicationContext();
		
		ll_follower = (LinearLayout) findViewById(R.id.ll_follower);
		// Only the follower row is hidden; its switch is still wired and refreshed in onResume, so
		// its key keeps being read and written.
		ll_follower.setVisibility(View.GONE);
		
		cb_chat = (ToggleButton) findViewById(R.id.cb_chat);
		// Each switch writes its value as soon as it changes; there is no separate save step on
		// this screen.
		cb_chat.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					NotifyManager.getInstance(context).setIsNotify("isNotifyChat", isChecked);
			}
		});

		cb_gift = (ToggleButton) findViewById(R.id.cb_gift);
		cb_gift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					// The key is used with exactly this spelling both here and in onResume;
					// changing one without the other would split this setting across two keys.
					NotifyManager.getInstance(context).setIsNotify("isNofityGift", isChecked);
			}
		});
		
		cb_follower = (ToggleButton) findViewById(R.id.cb_follower);
		cb_follower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					NotifyManager.getInstance(context).setIsNotify("isNotifyFollowing", isChecked);
			}
		});

		cb_dongtai = (ToggleButton) findViewById(R.id.cb_dongtai);
		cb_dongtai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					NotifyManager.getInstance(context).setIsNotify("isNotifyNews", isChecked);
			}
		});

		cb_comment = (ToggleButton) findViewById(R.id.cb_comment);
		cb_comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					NotifyManager.getInstance(context).setIsNotify("isNotifyComment", isChecked);
			}
		});

		cb_telepathy = (ToggleButton) findViewById(R.id.cb_telepathy);
		cb_telepathy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					NotifyManager.getInstance(context).setIsNotify("isTelepathy", isChecked);
			}
		});

		cb_version = (ToggleButton) findViewById(R.id.cb_version);
		cb_version.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					NotifyManager.getInstance(context).setIsNotify("isNotifyUpdate", isChecked);
			}
		});

		cb_sound = (ToggleButton) findViewById(R.id.cb_sound);
		cb_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifySound", isChecked);
			}
		});

		cb_shake = (ToggleButton) findViewById(R.id.cb_shake);
		cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyVibrate", isChecked);
			}
		});

		cb_light = (ToggleButton) findViewById(R.id.cb_light);
		cb_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				NotifyManager.getInstance(context).setIsNotify("isNotifyLight", isChecked);
			}
		});

		ll_tishi_sound = (LinearLayout) findViewById(R.id.ll_tishi_sound);
		// When the picker closes, onResume runs again and the sound label below is refreshed from
		// the saved URI.
		ll_tishi_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(NoticeSettingActivity.this,
						NewMsgSoundSettingActivity.class);
				startActivity(intent);
			}
		});
		
		ll_remind_time = (LinearLayout) findViewById(R.id.ll_remind_time);
		ll_remind_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeSettingActivity.this,
						RemindTimeSettingActivity.class);
				startActivity(intent);
			}
		});

		tv_tishi_sound = (TextView) findViewById(R.id.tv_tishi_sound);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// setChecked fires a switch's listener only when its state changes, and the listener
		// writes back the value just read, so loading never alters the stored settings. A key
		// never written reads as true and shows the switch on.
		cb_chat.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyChat", true));
		cb_gift.setChecked(NotifyManager.getInstance(context).getIsNotify("isNofityGift", true));
		cb_follower.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyFollowing", true));
		cb_dongtai.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyNews", true));
		cb_comment.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyComment", true));
		cb_telepathy.setChecked(NotifyManager.getInstance(context).getIsNotify("isTelepathy", true));
		cb_version.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyUpdate", true));
		cb_sound.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifySound", true));
		cb_shake.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyVibrate", true));
		cb_light.setChecked(NotifyManager.getInstance(context).getIsNotify("isNotifyLight", true));

		// A fresh service is built on each resume, so a sound chosen in the picker is looked up
		// again here.
		rs = new RingtoneService(this, 2);
		String rtTitle = NotifyManager.getInstance(context).getNotifyParam("notifySoundUri", null);
		// Any exception from the lookups is swallowed, and rtTitle keeps whatever value it held
		// when the exception was thrown.
		try {
			if (rtTitle == null) {
				Ringtone ringTone = rs.getDefaultRingtone();
				if (ringTone != null) {
					rtTitle = ringTone.getTitle(NoticeSettingActivity.this);
				}
			} else {
				// With a saved URI, the title comes from the ringtone that RingtoneService returns
				// for that URI path.
				rtTitle = rs.getRingtoneByUriPath(rtTitle).getTitle(this);
			}
		} catch (Exception e) {
		}
		// Reached when no title was found, for example when no URI is saved and getDefaultRingtone
		// returns null; the label then shows the fixed fallback text.
		if (rtTitle == null) {
			rtTitle = "系统默认";
		}
		tv_tishi_sound.setText(rtTitle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes only the service created by the last onResume; earlier ones were replaced without
		// being closed here.
		rs.closeAll();
	}

}
