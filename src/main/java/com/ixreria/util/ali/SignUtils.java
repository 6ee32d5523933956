/*
 * Signs order text: the Base64 key is decoded into a PKCS#8 spec, KeyFactory rebuilds an RSA
 * private key from it, and a SHA1withRSA Signature runs over the UTF-8 bytes of the content.
 */
package com.ixreria.util.ali;

import android.util.Base64;

import com.ixreria.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单签名：用给定的 RSA 私钥（PKCS#8，Base64）做 SHA1withRSA 签名。
 */
public class SignUtils {
	private static final String TAG = "=====SignUtils=====";
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * @param content 待签名订单信息
	 * @param privateKey Base64 编码的 PKCS#8 私钥
	 * @return Base64 签名；私钥不可用时为空串（订单照常提交，由支付方拒绝）
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();
			// NO_WRAP keeps the signature on one line; Base64.DEFAULT would insert line breaks in
			// long output.
			return Base64.encodeToString(signed, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure lands here and falls through to the empty result, including a malformed
			// key, an unavailable algorithm or null content.
			Log.e(TAG, "sign failed: " + e);
		}
		return "";
	}
}
