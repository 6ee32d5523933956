// Stand-in for the Alipay payment SDK (not served, billing): keeps every order handed to it
// (submitted()) and answers it unpaid, resultStatus 4000; an empty order answers 4001. Only a
// test's own call to answerNext may set another result status for the next order. The answer reads
// resultStatus={..};memo={..};result={..}. No Alipay account exists on the device.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {

	private static final String UNPAID = "4000";
	private static final String BAD_ORDER = "4001";

	private static final List<String> submitted = Collections.synchronizedList(new ArrayList<String>());
	private static String nextStatus;

	public PayTask(Activity activity) {
	}

	/** Every order handed to pay so far, oldest first. */
	public static List<String> submitted() {
		return submitted;
	}

	/** Sets the result status the next order is answered with (a test's own call only). */
	public static synchronized void answerNext(String resultStatus) {
		nextStatus = resultStatus;
	}

	private static synchronized String takeStatus() {
		String status = nextStatus;
		nextStatus = null;
		return status != null ? status : UNPAID;
	}

	/** Blocks like the real call would; run it off the main thread. */
	public String pay(String payInfo) {
		if (payInfo == null || payInfo.length() == 0) {
			return answer(BAD_ORDER, "订单信息为空", "");
		}
		submitted.add(payInfo);
		String status = takeStatus();
		if ("9000".equals(status)) {
			return answer(status, "支付成功", payInfo + "&success=\"true\"");
		}
		return answer(status, UNPAID.equals(status) ? "未支付" : "支付未完成", "");
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}

	private static String answer(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
