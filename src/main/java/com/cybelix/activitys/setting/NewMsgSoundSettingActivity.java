/*
 * Lets the user pick the new-message sound from the ringtones returned by RingtoneService,
 * previewing each choice and saving its URI under "notifySoundUri" through NotifyManager. The list
 * loads in a background task behind a progress dialog, and the adapter preselects the row whose
 * URI matches the saved one, or the default ringtone's URI when nothing is saved. Checking a row
 * records its position in defaultIndex and sends a type-29 message through the static
 * activityHandler, whose executor plays the ringtone at that position. Save turns defaultIndex
 * back into a URI, while the system button removes the stored key instead.
 */
package com.cybelix.activitys.setting;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.RingtoneService;
import com.ixreria.util.Log;

import java.util.List;

public class NewMsgSoundSettingActivity extends BaseActivity {

	private Button btn_bysys;
	public static BaseHandler activityHandler;
	private static final String TAG = "=====NewMsgSoundSettingActivity=====";
	private ListView lv_sound;
	private RingtoneService rs;
	private List<Ringtone> list = null;
	private Context context;
	private NewMsgSoundListAdapter newMsgSoundListAdapter;
	/**
	 * Set only when the user checks a row; it stays -1 otherwise, and the save button resolves
	 * whatever value it holds through RingtoneService.
	 */
	private int defaultIndex = -1;
	/**
	 * Read once in onCreate and compared with each row's URI to choose the preselected row.
	 */
	private String defaultRTUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_msg_sound_setting);
		context = this;
		rs = new RingtoneService(this, 2);
		defaultRTUri = NotifyManager.getInstance(context).getNotifyParam( "notifySoundUri", null);
		// Falling back to the default ringtone URI keeps defaultRTUri non-null, which the
		// adapter's defaultRTUri.equals call depends on.
		if (defaultRTUri == null) {
			defaultRTUri = rs.getDefaultRingtoneUri().toString();
		}

		lv_sound = (ListView) findViewById(R.id.lv_sound);

		setProgressDialog("提示音", "加载中...", true);
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The list is filled on the background thread; the adapter is built in
				// onPostExecute, after this assignment has finished.
				list = rs.getRingtoneList();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				newMsgSoundListAdapter = new NewMsgSoundListAdapter(
						NewMsgSoundSettingActivity.this, list);
				lv_sound.setAdapter(newMsgSoundListAdapter);
				lv_sound.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				cancelProgressDialog();
			}
		};
		asyncTask.execute();
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The setting is written and the screen closed only when a URI comes back;
				// otherwise save does nothing.
				String uri = rs.getRingtoneUriPath(defaultIndex, null);
				if (uri != null) {
					NotifyManager.getInstance(context).setNotifyParam(
							"notifySoundUri", uri);
					finish();
				}
			}
		});
		btn_bysys = (Button) findViewById(R.id.btn_bysys);
		btn_bysys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the key, rather than storing the default URI, leaves NotifyManager with
				// no saved sound, so the settings screen falls back to the default ringtone.
				NotifyManager.getInstance(context).removeParam("notifySoundUri");
				finish();
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		

		// message type 29: ringtone action; status 1 plays, status 2 stops
		activityHandler = new BaseHandler();
		// The handler is static and replaced on every onCreate, so messages sent from the adapter
		// reach the executor registered by the most recent instance.
		activityHandler.addExecuter(29,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 29) {
							// msgObj is the radio button's id, which getView sets to the row
							// position, so it indexes the same ringtone list.
							int pos = (Integer) msgObj;
							Ringtone rt = rs.getRingtone(pos);
							Log.d(TAG, String.format("ringtone[%d] title=%s", pos,
									(rt == null) ? "null" : rt.getTitle(NewMsgSoundSettingActivity.this)));
							switch (msgStatus) {
							case 1:
								if (rt != null) {
									rt.play();
								}
								break;
							case 2:
								if (rt != null && rt.isPlaying()) {
									rt.stop();
								}
								break;
							}
						}
					}
				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases what the RingtoneService created in onCreate holds once the screen is gone.
		rs.closeAll();
	}

	private class NewMsgSoundListAdapter extends BaseAdapter {

		/**
		 * temp is the position of the checked row, -1 for none; isFirstIn lets only the first row
		 * matching the saved URI be preselected, and any user check clears it.
		 */
		private int temp = -1;
		private boolean isFirstIn = true;
		private LayoutInflater inflater;
		private List<Ringtone> list;
		private Activity context;

		public NewMsgSoundListAdapter(Activity context, List<Ringtone> list) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.list = list;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.new_msg_sound_item, null);

				holder.tv_sound_name = (TextView) convertView
						.findViewById(R.id.tv_sound_name);
				holder.rb_sound = (RadioButton) convertView
						.findViewById(R.id.rb_sound);
				holder.rb_sound.setChecked(false);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row's URI is fetched so it can be compared with the saved one below.
			String rUri = rs.getRingtoneUriPath(position, defaultRTUri);
			holder.tv_sound_name
					.setText(list.get(position).getTitle(NewMsgSoundSettingActivity.this));
			// Using the position as the view id lets the listener find the previously checked
			// button with findViewById(temp); a row scrolled out of view is not found, so the null
			// check is needed.
			holder.rb_sound.setId(position);
			if (defaultRTUri.equals(rUri) && isFirstIn) {
				temp = position;
				isFirstIn = false;
			}

			holder.rb_sound
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking a row does nothing here; only the row being checked
							// updates the state.
							if (isChecked) {
								isFirstIn = false;
								if (temp != -1) {
									RadioButton tempButton = (RadioButton) context
											.findViewById(temp);
									if (tempButton != null) {
										tempButton.setChecked(false);
									}
								}
								// Checking the already selected row sends nothing, and since temp
								// already equals position when the preselected row is bound,
								// checking it at bind time plays no sound.
								if (temp != position) {
									temp = buttonView.getId();
									defaultIndex = position;

									// Status 1 is the play action in the executor registered in
									// onCreate; the row position travels in the message object.
									HandlerMessage hMsg = new HandlerMessage(29);
									Message toHandler = NewMsgSoundSettingActivity.activityHandler
											.obtainMessage();
									hMsg.setMessageStatus(1);
									hMsg.setObj(temp);
									toHandler.obj = hMsg;
									NewMsgSoundSettingActivity.activityHandler
											.sendMessage(toHandler);
								}

							}

						}
					});

			// The checked state is applied after the listener is attached, so a recycled view
			// shows the state of its new position, not the one it had before.
			if (position == temp) {
				holder.rb_sound.setChecked(true);
			} else {
				holder.rb_sound.setChecked(false);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tv_sound_name;
			RadioButton rb_sound;
		}

	}

}
