/*
 * The interface every publish channel implements. The game reaches the current channel through
 * IF.getPublishImpl; for example, IF.changeAccount and the StartApp test both call doLogin on it.
 */
package org.dalvaria.stac.empire.publish;

import org.dalvaria.stac.empire.pay.PayItemData;

/**
 * A publish channel: login, purchases and the events reported for them.
 */
public interface IPublishChannel {
	void initlize();

	void showMessage(String msg);

	void doLogin();

	void doLoginProcess();

	void onLoginSuccess();

	void onConsumeCallback(String extra, int stac_code);

	void queryHistoryPurchase();

	String getLoginUserId();

	void doPay(PayItemData payItemData);

	void onPaySuccess();

	void triggerEventCompletedRegistration(String registrationMethod, String loginId);

	void triggerEventLoginComplete(String method, String loginId, String level);

	void triggerEventPurchase(String totalAmount, String itemName, String transactionId, String cash);

	void showMemberCenter();

	String getPublishChannel();
}
