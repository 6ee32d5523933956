/*
 * Lets the user pick a birth date on three wheels (year, month, day) and turns it into an age. The
 * wheels start at the birth date held by ConnectionService's user info, or otherwise at 1990 with
 * today's month and day. Changing the year or month rebuilds the day wheel so it matches that
 * month's length. On confirm, countAge saves the date to the user info and to preferences, then
 * computes the age. If EXTRA_IS_SETTING is set, settingAgeTask sends the age to the server before
 * returning it as a RESULT_DATE result; otherwise the age is returned at once.
 */
package com.cybelix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.net.messages.SetAgeRequest;
import com.cybelix.net.messages.SetAgeResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.wheel.widget.adapters.ArrayWheelAdapter;
import com.cybelix.wheel.widget.adapters.NumericWheelAdapter;
import com.cybelix.widget.OnWheelChangedListener;
import com.cybelix.widget.WheelView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.Calendar;

public class DateActivity extends Activity
{
	private static final String TAG = "DateActivity";
	public static final String EXTRA_IS_SETTING = "extra.send.request";
	private boolean isSendRequest = false;
	public static final int REQUEST_CODE_AGE = 4352;
	public static final int RESULT_DATE = 99;
	private Button btn_date_select;
	private Calendar calendar = null;
	private Context context;
	private int sYear;
	private int sMonth;
	private int sDay;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_layout);
		// When true, confirming goes through settingAgeTask instead of returning the age
		// immediately.
		isSendRequest = getIntent().getBooleanExtra(EXTRA_IS_SETTING, false);
		calendar = Calendar.getInstance();
		context = this;
		btn_date_select = (Button) findViewById(R.id.btn_date_select);

		final WheelView month = (WheelView) findViewById(R.id.month);
		final WheelView year = (WheelView) findViewById(R.id.year);
		final WheelView day = (WheelView) findViewById(R.id.day);

		btn_date_select.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sMonth = month.getCurrentItem();
				int curYear = calendar.get(Calendar.YEAR);
				// Year wheel index 0 is curYear - 100, so with curYear 2024, index 66 gives 1990.
				sYear = year.getCurrentItem() + (curYear - 100);
				sDay = day.getCurrentItem() + 1;
				// countAge saves the birth date before its result is checked, so even a rejected
				// future date is stored.
				int age = countAge(sYear, sMonth, sDay, calendar);
				// Since the year can be at most the current year, -1 only arises for a date later
				// than today in the current year.
				if (age == -1)
				{
					CustomToast.makeText(context, "选择时间需小于当前时间", Toast.LENGTH_SHORT)
							.show();
				}
				else
				{
					if (isSendRequest)
					{
						new settingAgeTask(age).execute();
					}
					else
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Callers read the age from this extra key, the same one settingAgeTask
						// uses on success.
						bundle.putInt("com.pengim.age", age);
						intent.putExtras(bundle);
						setResult(RESULT_DATE, intent);
						finish();
					}
				}
			}
		});
		// month
		int cur_month = calendar.get(Calendar.MONTH);

		// One shared listener on the year and month wheels keeps the day count valid, for example
		// 29 days for February in a leap year.
		OnWheelChangedListener listener = new OnWheelChangedListener()
		{
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				updateDays(year, month, day);
			}
		};

		int myear = -1;
		int mmonth = -1;
		int mday = -1;

		if (ConnectionService.myInfo() != null)
		{
			myear = ConnectionService.myInfo().getUserInfo()
					.getBirthYear();
			mmonth = ConnectionService.myInfo().getUserInfo()
					.getBirthMonth();
			mday = ConnectionService.myInfo().getUserInfo()
					.getBirthDay();
		}

		int month_cur_item = cur_month;
		String[] months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月",
				"七月", "八月", "九月", "十月", "十一月", "十二月" };
		month.setViewAdapter(new DateArrayAdapter(this, months, cur_month));
		// Stored birth months are 1-based, while wheel indices are 0-based.
		month.setCurrentItem(mmonth < 0 ? month_cur_item : (mmonth - 1));
		month.addChangingListener(listener);

		// year
		int cur_year = calendar.get(Calendar.YEAR);
		year.setViewAdapter(new DateNumericAdapter(this, cur_year - 100,
				cur_year, 0));
		// With no stored year, index 1990 - (cur_year - 100) is used; for 2024 that is 66, which
		// shows 1990.
		year.setCurrentItem(myear < 0 ? 1990 - (cur_year - 100)
				: (myear - (cur_year - 100)));
		year.addChangingListener(listener);

		// day
		updateDays(year, month, day);
		day.setCurrentItem(mday < 0 ? calendar.get(Calendar.DATE) - 1
				: (mday - 1));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch the activity receives, one that no child view consumed, closes it without
		// setting a result.
		finish();
		return true;

	}

	/**
	 * Expects a 0-based month and converts it to 1-based for storage. It subtracts one year when
	 * this year's birthday has not yet arrived: today Mar 5 2024 (curmonth 2) and birth 1990 month
	 * 5 day 10 gives 34, then 33.
	 */
	protected int countAge(int year, int month, int day, Calendar calendar)
	{

		if (ConnectionService.myInfo() != null)
		{
			ConnectionService.myInfo().getUserInfo()
					.setBirthYear(year);
			ConnectionService.myInfo().getUserInfo()
					.setBirthMonth(month + 1);
			ConnectionService.myInfo().getUserInfo()
					.setBirthDay(day);
		}

		SharedPreferences.Editor editor = ConnectionService
				.getPreferences().edit();
		editor.putInt("account_birth_year", year);
		editor.putInt("account_birth_month", month + 1);
		editor.putInt("account_birth_day", day);
		// commit writes synchronously on the UI thread, so the saved values are in place before
		// any result is returned.
		editor.commit();

		int myyear = calendar.get(Calendar.YEAR) - year;
		int curday = calendar.get(Calendar.DAY_OF_MONTH);
		int curmonth = calendar.get(Calendar.MONTH);
		Log.i("DateActivity",
				"year=" + calendar.get(Calendar.YEAR) + "myear=" + year
						+ " month" + curmonth + " mmonth" + month
						+ " currentday=" + curday + " day" + day);
		// birthday not reached yet this year
		if (!((curmonth > month) || (curmonth == month && curday >= day)))
		{
			myyear -= 1;
		}
		return myyear;
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day)
	{
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// avoid rolling over into the next month when today is past the selected month's length
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR,
				calendar.get(Calendar.YEAR) - 100 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		// Clamps the previous day to the new length: day 31 followed by a switch to April becomes
		// 30.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Adapter for numeric wheels.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter
	{
		// Index of current item
		int currentItem;
		// Index of the current value
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current)
		{
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			// Records the index most recently requested for rendering.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String>
	{
		// Index of current item
		int currentItem;
		// Index of the current value
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current)
		{
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

	}

	/**
	 * Sends the new age to the server off the UI thread, then reports the outcome on it.
	 */
	private class settingAgeTask extends AsyncTask<Void, Void, Integer>
	{
		private static final int RET_SUC = 1;
		private static final int RET_FAIL = 2;
		private int age;

		private settingAgeTask(int age)
		{
			this.age = age;
			
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// An unchanged age skips the request but still counts as success.
			if (age != ConnectionService.myInfo().getUserInfo()
					.getAge())
			{
				SetAgeRequest sareq = new SetAgeRequest();
				sareq.setAge(age);
				SetAgeResponse saresp = com.cybelix.services.ConnectionService
						.setAge(sareq);
				// A null response is the only failure case; the local age is updated only after a
				// response arrives.
				if (saresp == null)
				{
					return RET_FAIL;
				}
				ConnectionService.myInfo().getUserInfo()
						.setAge(age);
			}
			return RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer ret)
		{
			// Skips the toast and the result if the activity is already closing.
			if (!isFinishing())
			{
				String notice = null;
				switch (ret)
				{
				case RET_SUC:
					notice = "修改成功";
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("com.pengim.age", age);
					intent.putExtras(bundle);
					setResult(RESULT_DATE, intent);
					finish();
					break;
				case RET_FAIL:
					notice = "修改失败，请稍后再试！";
					break;
				}
				if (notice != null)
				{
					CustomToast.makeText(getApplicationContext(), notice,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
}
