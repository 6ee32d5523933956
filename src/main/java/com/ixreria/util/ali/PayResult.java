/*
 * Parses the payment SDK's answer string into three fields with one regex, scanning each
 * key={value} part in turn. toString rebuilds all three parts even when some were absent.
 */
package com.ixreria.util.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：解析 resultStatus={..};memo={..};result={..} 形式的返回串。
 * A part missing from the answer reads as an empty string.
 */
public class PayResult {
	/** key={value}, the value running to the brace that ends the answer or precedes the next key. */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = PART.matcher(rawResult);
		// Example: "resultStatus={9000};memo={};result={a}b}" gives "9000", "" and "a}b", since a
		// lazy value only stops at a brace that is followed by ";key={" or the end. Unknown keys
		// are skipped, and a repeated key keeps its last value.
		while (m.find()) {
			String key = m.group(1);
			String value = m.group(2);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			} else if (key.equals("memo")) {
				memo = value;
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/**
	 * @return 状态码，"9000" 为支付成功
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return 状态说明
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @return 本次支付结果及签名
	 */
	public String getResult() {
		return result;
	}
}
