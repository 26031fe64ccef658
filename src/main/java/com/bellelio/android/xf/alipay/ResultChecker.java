/*
 * Checks a payment result in two steps. checkSign cuts out the text between result={ and the last
 * closing brace, takes everything before &sign_type= as the signed text, and takes the value after
 * &sign=, with quotes removed, as the signature. verify then checks that pair with the public key.
 * For result={a="1"&sign_type="RSA"&sign="XYZ"}, the signed text is a="1" and the signature is
 * XYZ.
 */
package com.bellelio.android.xf.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of an Alipay result string
 * (resultStatus={..};memo={..};result={...&amp;sign_type="RSA"&amp;sign="..."}) against
 * PartnerConfig.RSA_ALIPAY_PUBLIC.
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/** 2 when the signature holds, 1 when it does not, 0 when the result carries none. */
	public int checkSign() {
		try {
			int start = mContent.indexOf("result={");
			// lastIndexOf takes the final closing brace, so braces inside the result do not cut it
			// short.
			int end = mContent.lastIndexOf('}');
			String result = mContent.substring(start + "result={".length(), end);
			int signTypeStart = result.indexOf("&sign_type=");
			int signStart = result.indexOf("&sign=");
			// A missing sign_type or sign field leaves nothing to check.
			if (signTypeStart < 0 || signStart < 0)
				return RESULT_INVALID_PARAM;
			String signContent = result.substring(0, signTypeStart);
			String sign = result.substring(signStart + "&sign=".length()).replace("\"", "");
			return verify(signContent, sign) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			// Malformed input, such as a null content or a cut outside the string, is reported as
			// invalid rather than as a failed signature.
			BaseHelper.log("ResultChecker", "bad result: " + e);
			return RESULT_INVALID_PARAM;
		}
	}

	/** The signature holds; a signature that cannot even be checked does not. */
	private static boolean verify(String content, String sign) {
		try {
			// Spaces are stripped from the configured key before decoding.
			byte[] key = Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC.replace(" ", ""), Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(publicKey);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			BaseHelper.log("ResultChecker", "signature not checked: " + e);
			return false;
		}
	}
}
