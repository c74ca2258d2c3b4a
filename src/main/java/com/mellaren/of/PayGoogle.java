package com.mellaren.of;

import org.cocos2dx.ext.Native;
import org.dalvaria.util.GameContext;

/**
 * The game's Google Play payment: the key that checks purchases, the price list handed to the
 * engine and the query of past orders.
 */
public class PayGoogle {
    /** Base64 X.509 RSA public key of the Play billing signatures. */
    public static final String Encoded_Public_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1tkKspqmmH+uKEkBF8NbqSNdmuGFJXuOSaNwxV0rXwgFYRn4xNyY/LmnMhVx7bSnkDqZuXLk4uVRQq8crw2xw297ZdbeofAB/2BzIVVuvLINMT6hSgOAmyolh77XoBf1BW9ksn36NvVSbhHzsuLcbVuzlK8cWjLUK6TtNwvfaFNoN3YJBYxBgoFH8E9t0mplz2oOaOZ0/ZkBLVspAgv+e+39hY1HEL/c4qGdxuf86d/Ed9u/2yXD2JtVJYslDHgaD8sV8Fggfh6AXRp3X9NQSQb+JYSkyb7pVOB2pvButgUQuh9Q0lR4OjTNUBjuN+ByHcX1VaZwncbmhzOU97F+VwIDAQAB";

    /** Hands the engine the prices, "id:price;" per product. */
    public static void nativeCallPayInfo(String payInfo) {
        Native.nativeCallPayInfo(payInfo);
    }

    public void queryPurchaseOrder() {
        GameContext.getGamePublisher().queryHistoryPurchase();
    }
}
