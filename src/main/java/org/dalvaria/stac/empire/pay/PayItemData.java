/*
 * Carries one purchase's fields as a serializable bean and derives display names and an order id
 * from them. The getters and setters only store and return values. The two name getters fall back
 * to text built from gold when desc is blank, and getSimpleOrderId joins uid, server, exchangeId
 * and time into one string.
 */
package org.dalvaria.stac.empire.pay;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class PayItemData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after changes to the
	 * class; changing it breaks deserializing them.
	 */
	private static final long serialVersionUID = -598181875871093995L;
	private String uid;
	private int server;
	private String exchangeId;
	private String productId;
	private String itemId;
	private long time;
	private float price;
	/**
	 * 购买的钻石数量
	 */
	private int gold;
	/**
	 * desc and channel start as empty strings, not null, so an unset desc takes the generated-name
	 * path.
	 */
	private String desc = "";
	/**
	 * 购买渠道
	 */
	private String channel = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getServer() {
		return server;
	}

	public void setServer(int server) {
		this.server = server;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getGold() {
		return gold;
	}

	/**
	 * The parameter named coin is stored as gold.
	 */
	public void setGold(int coin) {
		this.gold = coin;
	}

	public String getDescription() {
		// 如果desc为空，返回钻石数量
		String result;
		// isBlank treats null, empty and whitespace-only text alike, so setDescription(null) also
		// falls back to the generated name.
		if (StringUtils.isBlank(desc)) {
			result = String.format("%d钻石", gold);
			// Exchange ids "9006" and "9007" replace the gold text; for example, gold 60 with
			// exchangeId "100" gives "60钻石".
			if ("9006".equals(exchangeId)||"9007".equals(exchangeId))
				result = "月卡";
		} else {
			result = this.desc;
		}

		return result;
	}

	public String getProductNameEn() {
		// 如果desc为空，返回钻石数量
		String result;
		if (StringUtils.isBlank(desc)) {
			// English counterpart with no space, so gold 60 gives "60Diamond".
			result = String.format("%dDiamond", gold);
			if ("9006".equals(exchangeId)||"9007".equals(exchangeId))
				result = "MonthlyCard";
		} else {
			result = this.desc;
		}

		return result;
	}

	public void setDescription(String desc) {
		this.desc = desc;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSimpleOrderId() {
		// For example, uid "u1", server 3, exchangeId "9006" and time 1000 give "u1_3_9006_1000";
		// a null uid or exchangeId prints as "null".
		String orderId = String.format("%s_%d_%s_%d", uid, server,exchangeId, time);
		return orderId;
	}

}
