/*
 * Builds the text of a book payment order and signs it. getOrderInfo writes key="value" pairs
 * joined by &, getSignType gives the matching sign_type pair, and sign makes the signature over
 * the order text. checkInfo tells callers whether partner and seller are configured before they
 * start.
 */
package com.bellelio.android.xf.alipay;

import android.app.Activity;
import android.util.Base64;

import com.bellelio.android.xf.data.CityBookModel;
import com.bellelio.android.xf.data.Constants;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

/**
 * The Alipay order of a book: the order string from the book and PartnerConfig, and its RSA
 * signature with the merchant's private key.
 */
public class AlipayUtil {
	public static final String NOTIFY_URL = Constants.BASE_URL + "alipay/notify";

	/** The partner and seller accounts are set. */
	public static boolean checkInfo() {
		return PartnerConfig.PARTNER != null && PartnerConfig.PARTNER.length() > 0
				&& PartnerConfig.SELLER != null && PartnerConfig.SELLER.length() > 0;
	}

	/** The order string of the book (a CityBookModel). */
	public static String getOrderInfo(Activity activity, Object data) {
		// data must be a CityBookModel; anything else throws ClassCastException.
		CityBookModel book = (CityBookModel) data;
		StringBuilder info = new StringBuilder();
		info.append("partner=\"").append(PartnerConfig.PARTNER).append('"');
		info.append("&seller=\"").append(PartnerConfig.SELLER).append('"');
		// Book 42 gives 42- followed by the current millisecond count, so repeat orders for one
		// book get different numbers.
		info.append("&out_trade_no=\"").append(book.mBookID).append('-').append(System.currentTimeMillis()).append('"');
		info.append("&subject=\"").append(book.mBookName).append('"');
		info.append("&body=\"").append(book.mBookName).append('"');
		// Locale.US keeps the decimal point a dot, and %.2f gives two places: a price of 3.5 is
		// sent as 3.50.
		info.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", book.mPrice)).append('"');
		info.append("&notify_url=\"").append(NOTIFY_URL).append('"');
		return info.toString();
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * The content's SHA1withRSA signature with PartnerConfig.RSA_PRIVATE, base64; empty when it
	 * cannot be made (no merchant key set): the payment service then does not take the order.
	 */
	public static String sign(String signType, String content) {
		// Only RSA is handled; any other type gives null, not the empty string.
		if (!signType.contains("RSA"))
			return null;
		try {
			// PartnerConfig.RSA_PRIVATE must hold base64 text of a PKCS#8 key; decode and key
			// errors all end in the catch below.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(PartnerConfig.RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the base64 on one line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			BaseHelper.log("AlipayUtil", "sign failed: " + e);
			return "";
		}
	}
}
