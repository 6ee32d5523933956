// Stand-in for the Alipay payment SDK (not served, billing): keeps every order handed to it
// (submitted()) and answers it unpaid, resultStatus 4000, as resultStatus={..};memo={..};result={..}.
// No Alipay account exists on the device.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {

	private static final List<String> submitted = Collections.synchronizedList(new ArrayList<String>());

	public PayTask(Activity activity) {
	}

	/** Every order handed to pay so far, oldest first. */
	public static List<String> submitted() {
		return submitted;
	}

	/** Blocks like the real call would; run it off the main thread. */
	public String pay(String payInfo) {
		// Records the order and always answers unpaid, where the real SDK runs the Alipay payment
		// flow.
		submitted.add(payInfo);
		return "resultStatus={4000};memo={未支付};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
