package org.dalvaria.IF;

import android.os.Bundle;
import android.widget.Toast;

import com.mellaren.of.PayGoogle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.dalvaria.stac.empire.publish.IPublishChannel;

/**
 * The game activity: the running instance, its payment object and its publish channel.
 */
public abstract class IF extends Cocos2dxActivity {
	private static IF instance;

	public PayGoogle m_payment;
	protected IPublishChannel m_publishChannel;

	public static IF getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first: the subclass's onCreate reaches the instance through getInstance().
		instance = this;
		m_payment = new PayGoogle();
		super.onCreate(savedInstanceState);
	}

	public abstract IPublishChannel getPublishImpl();

	public abstract void recordAppsflyerForTw(String key, Integer sid, String params);

	/**
	 * The member centre logged the account out, so the game logs in again through its channel.
	 */
	public void changeAccount() {
		getPublishImpl().doLogin();
	}

	public static int getNotifyIcon(int drawableRes) {
		return drawableRes;
	}

	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(IF.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
