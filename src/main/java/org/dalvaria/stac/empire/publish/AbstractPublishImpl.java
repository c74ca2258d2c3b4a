/*
 * Gives IPublishChannel a base whose hooks do nothing by default, so a channel subclass overrides
 * only what it needs. Toasts go through the game instance, registration events go to FBUtil, and
 * getLoginUserId returns an empty string.
 */
package org.dalvaria.stac.empire.publish;

import org.dalvaria.stac.empire.pay.PayItemData;
import org.dalvaria.stac.empire.sns.FBUtil;
import org.dalvaria.util.GameContext;

public abstract class AbstractPublishImpl implements IPublishChannel {
	public AbstractPublishImpl()
	{
		// initlize runs inside this constructor, so a subclass override runs before the subclass's
		// field initializers and constructor body, which can overwrite what it sets.
		initlize();
	}
	@Override
	public void initlize() {
		
	}

	@Override
	public void showMessage(String msg)
	{
		GameContext.getGameInstance().showToast(msg);
	}
	
	@Override
	public void doLogin() {
		
	}

	@Override
	public void doLoginProcess() {
		
	}

	@Override
	public void onLoginSuccess() {
		
	}

	@Override
	public void onConsumeCallback(String extra, int stac_code) {
		
	}

	@Override
	public void queryHistoryPurchase() {
		
	}

	@Override
	public String getLoginUserId() {
		// Returns an empty string rather than null when a subclass gives no login id.
		return "";
	}

	@Override
	public void doPay(PayItemData payItemData) {
		
	}

	@Override
	public void onPaySuccess() {
		
	}

	@Override
	public void triggerEventCompletedRegistration(String registrationMethod, String loginId) {
		// Both arguments are ignored; only the parameterless event call is made.
		FBUtil.fbEventCompletedRegistration();
	}

	@Override
	public void triggerEventLoginComplete(String method, String loginId, String level) {
		
	}

	@Override
	public void triggerEventPurchase(String totalAmount, String itemName,String transactionId, String cash) {
		
	}
	@Override
	public void showMemberCenter() {
		
	}
}
