/*
 * Constant strings for Alipay payment: the partner and seller identifiers, a PKCS8 merchant
 * private key, the Alipay RSA public key, and a plugin APK file name. Other code reads them
 * statically, and nothing here computes or changes them.
 */
package com.bellelio.android.xf.alipay;

public class PartnerConfig {

    /** 应用商户号 PARTNER */
    public static final String PARTNER = "YOUR_PARTNER_ID";

    /** 商户收款账号 SELLER */
    public static final String SELLER = "YOUR_SELLER_ID";

    /**
     * PKCS8格式的商户私钥RSA_PRIVATE
     */
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    /**
     * 支付宝公钥RSA_ALIPAY_PUBLIC
     */
    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFR5TOH4r4iVcXQgYEFal0m7RbcVkDPefFeGlH +lDlg4rg2BJ0Yp1QjdRukxx7PuGhzzTQGujLAxLTQC98UvcMgh1824tg4y1dIRoL9aA6mwYP//PX Htb+pcqC8+RqMCs37zn1xccS2EyqgxcE4jhvLYTzx3QPuSQYFgOZUHEtFQIDAQAB";

    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
