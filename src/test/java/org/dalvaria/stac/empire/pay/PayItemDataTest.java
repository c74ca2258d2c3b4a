/*
 * Checks that PayItemData names an item by its exchange id in two languages, that a blank
 * description keeps that name while a set one replaces both names, and that the simple order id
 * joins uid, server, exchange id and time with underscores.
 */
package org.dalvaria.stac.empire.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Item names and order ids. */
public class PayItemDataTest {
    @Test
    public void namesAndOrderId() {
        PayItemData item = new PayItemData();
        // With gold 500 and exchange id 9001, both names begin with 500.
        item.setGold(500);
        item.setExchangeId("9001");
        assertEquals("500钻石", item.getDescription());
        assertEquals("500Diamond", item.getProductNameEn());
        item.setExchangeId("9006");
        assertEquals("月卡", item.getDescription());
        assertEquals("MonthlyCard", item.getProductNameEn());
        item.setDescription(" ");
        assertEquals("月卡", item.getDescription());
        item.setDescription("Gift pack");
        assertEquals("Gift pack", item.getDescription());
        assertEquals("Gift pack", item.getProductNameEn());
        item.setUid("a1");
        item.setServer(3);
        item.setTime(1500);
        assertEquals("a1_3_9006_1500", item.getSimpleOrderId());
    }
}
