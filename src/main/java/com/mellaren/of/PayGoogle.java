package com.mellaren.of;

import org.cocos2dx.ext.Native;
import org.dalvaria.util.GameContext;

/**
 * The game's Google Play payment: the key that checks purchases, the price list handed to the
 * engine and the query of past orders.
 */
public class PayGoogle {
    /** Base64 X.509 RSA public key of the Play billing signatures. */
    public static String Encoded_Public_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq5/zwW5uj7hdlN7NUU9xi/4n72ERjHtpVVtTvCEDF6QrkFkYbcTJ0C9urRg6Ua7TwyslIRGuywYGmMzhbi/QvcE7hmZoutMBQVrg15mylnV3XU0dq6lMnp9cLCQZ+r+unKguBve8fvWAmENsN0nc5T34ckcZHWjFHztXYh4VlAo/Pitog27CSEVEULD7Ri/utrvecdR1EY2x5Dsz+0ME7t4jGia0uwBPUo7Q3ajUGTcTL0wSrrOevglHEF53Lvszm0nt15qU1ce6XuCRx65tK29auy8sqjTUR4QU75rvsNJQXq3SAye/AgGSptzLN9ELvwD39Pci60D9TxQDDPlspQIDAQAB";

    /** Hands the engine the prices, "id:price;" per product. */
    public static void nativeCallPayInfo(String payInfo) {
        Native.nativeCallPayInfo(payInfo);
    }

    public void queryPurchaseOrder() {
        GameContext.getGamePublisher().queryHistoryPurchase();
    }
}
