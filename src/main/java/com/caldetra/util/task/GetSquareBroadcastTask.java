/*
 * Loads the square's broadcast messages over the connection service in the background and shows
 * them in a TextView as one white-colored line. The request carries broadIndex, and the reply's
 * index replaces it.
 */
package com.caldetra.util.task;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cybelix.model.square.BroadcastVO;
import com.cybelix.net.messages.square.GetBroadcastRequest;
import com.cybelix.net.messages.square.GetBroadcastResponse;
import com.cybelix.services.ConnectionService;

import java.util.List;

public class GetSquareBroadcastTask extends AsyncTask<Void, Void, GetBroadcastResponse> {
	private int broadIndex = 1;
	private TextView textView;

	public GetSquareBroadcastTask(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected GetBroadcastResponse doInBackground(Void... voids) {
		return (GetBroadcastResponse) ConnectionService.sendNoLogicMessage(new GetBroadcastRequest(broadIndex));
	}

	@Override
	protected void onPostExecute(GetBroadcastResponse resp) {
		try {
			broadIndex = resp.getIndex();
			List<BroadcastVO> news = resp.getNewsList();
			String words = "";
			if (news != null && news.size() > 0) {
				for (int i = 0; i < news.size(); i++) {
					// Each message gets four trailing spaces, so the line also ends with that
					// separator.
					words += news.get(i).getWords() + "    ";
				}
			} else {
				// An empty or missing list falls back to a fixed notice, so the span below never
				// covers empty text.
				words = "猜拳、送礼物、发红包等达到一定金额就可以在这里展示！";
			}

			SpannableString spannableString = new SpannableString(words);
			spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, words.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
