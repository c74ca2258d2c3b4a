package com.mellaren.of.pay;

import org.dalvaria.stac.empire.pay.PayItemData;
import org.dalvaria.util.GameContext;

/**
 * Pays an item through the current publish channel.
 */
public class PlatformPay {
    /** The product id of the item being paid, set by the payment dialog. */
    public static String last_product_id = "";

    public void pay(PayItemData payItem) {
        payItem.setProductId(last_product_id);
        GameContext.getGamePublisher().doPay(payItem);
    }
}
