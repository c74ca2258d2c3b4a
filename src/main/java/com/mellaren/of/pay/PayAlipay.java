/*
 * getOrderInfo builds the quoted key="value" order string and sign() signs exactly that string.
 * getSignType gives the sign_type pair that travels with the signature, and getOutTradeNo supplies
 * a candidate order number.
 */
package com.mellaren.of.pay;

import android.util.Base64;

import com.fenranix.zle.R;

import org.dalvaria.IF.IF;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Builds and signs Alipay order strings. Partner, seller and the RSA private key (PKCS#8, Base64)
 * are string resources.
 */
public class PayAlipay {
    public static String getOutTradeNo() {
        String time = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
        // The random suffix is not zero-padded, so "0315142530" plus 42 gives the 12-character
        // "031514253042", while a large suffix gives up to 15 characters. Two calls in the same
        // second can produce the same number.
        return time + new Random().nextInt(100000);
    }

    public static String getOrderInfo(String subject, String body, String price, String orderId) {
        IF context = IF.getInstance();
        return "partner=\"" + context.getString(R.string.alipay_partner) + "\""
                + "&seller_id=\"" + context.getString(R.string.alipay_seller) + "\""
                + "&out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    public static String sign(String content) throws Exception {
        // DEFAULT decoding accepts line breaks inside the Base64 resource.
        byte[] key = Base64.decode(IF.getInstance().getString(R.string.alipay_rsa_private), Base64.DEFAULT);
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 signature on one line.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
