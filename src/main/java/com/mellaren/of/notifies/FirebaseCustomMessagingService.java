/*
 * Turns an incoming Firebase push into a local notification. The data payload is read as JSON, and
 * its text comes from cok_push or, failing that, alert. That text is packed into an Intent as
 * extras, together with the push type, goto target, optional sound, the app name as title and the
 * icon. Messages flagged big_pic_push get a big-picture style description bundled into the Intent
 * and are fired through the success callback; all others go straight to LocalNotificationManager.
 * Any exception raised while parsing or firing is only logged.
 */
package com.mellaren.of.notifies;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenranix.zle.R;

import org.dalvaria.IF.IF;
import org.dalvaria.notifies.LocalNotificationManager;
import org.dalvaria.notifies.LocalNotificationStylePojo;
import org.dalvaria.util.HttpDownloader;
import org.json.JSONObject;

public class FirebaseCustomMessagingService extends FirebaseMessagingService implements HttpDownloader.HttpDownloaderInterface {
	private static final String TAG = "FCMService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
		//notification
		Intent notifyIntent = new Intent();
		try {
			// Each payload key becomes a JSON field; getString throws when a key is missing, so a
			// message with neither cok_push nor alert ends in the catch block and shows nothing.
			JSONObject data = new JSONObject(remoteMessage.getData());
			String body = null;
			if(data.has("cok_push"))
			{
				body = data.getString("cok_push");
			}
			else
			{
				body = data.getString("alert");
			}
			if(body != null && !TextUtils.isEmpty(body))
			{
				String cok_push_type = "";
				if(data.has("cok_push_type"))
				{
					cok_push_type = data.getString("cok_push_type");
				}
				
				String gototype = "";
				if(data.has("goto_type")){
					gototype = data.getString("goto_type");
				}
				
				Log.d(TAG,"gototype from firebase"+gototype);
				
				String soundType = "";
				if(data.has("NOTIF_SOUND_KEY"))
				{
					soundType = data.getString("NOTIF_SOUND_KEY");
				}
				
				String gameName = getString(R.string.warz_app_name);
				// Trimmed so surrounding whitespace does not reach the notification text or
				// ticker.
				body = body.trim();
				notifyIntent.putExtra("NOTIF_BODY", body);
				notifyIntent.putExtra("cok_push_type", cok_push_type);
				notifyIntent.putExtra("goto_type", gototype);
				// Stored as a string of milliseconds since the epoch, taken when the push is
				// handled rather than when it was sent.
				notifyIntent.putExtra("cok_push_time", String.valueOf(System.currentTimeMillis()));
				notifyIntent.putExtra("NOTIF_TITLE", gameName);
				notifyIntent.putExtra("NOTIF_TICKER", body);
				notifyIntent.putExtra("NOTIF_ICON_RESOURCE", IF.getNotifyIcon(R.drawable.notification_icon_new));
				notifyIntent.putExtra("NOTIF_HAS_ACTION", true);
				
				if(!TextUtils.isEmpty(soundType))
				{
					notifyIntent.putExtra("NOTIF_SOUND_KEY", soundType);
				}
				notifyIntent.putExtra("NOTIF_NUM_ANNOT", 1);
				notifyIntent.putExtra("com.mellaren.of.mainActivityClassNameKey", "com.mellaren.of.kings.EmpireActivity");
				
				notifyIntent.setAction("org.dalvaria.stac.empire.intent.action.IF");
				Log.d(TAG, "Got message:" + body + ", From: " + remoteMessage.getFrom());
				
				// Only the presence of the key matters, not its value; every notification this app
				// has posted is cancelled before the new one is shown.
				if(data.has("clearall"))
				{
					NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					mgr.cancelAll();
				}
				
				if(data.has("big_pic_push"))
				{
					LocalNotificationStylePojo pojo = new LocalNotificationStylePojo();
					pojo.notification_style_type = "NOTIFICATION_STYLE_BIGPICTURESTYLE";
					pojo.bigContentTitle = gameName;
					String url="";
					if(data.has("bigPictureUri"))
					{
						pojo.bigPictureUri = data.getString("bigPictureUri");
					}
					if(data.has("bigIconUri"))
					{
						pojo.bigIconUri = data.getString("bigIconUri");
					}
					if(data.has("identity"))
					{
						pojo.notification_id = data.getString("identity");
					}
					
					pojo.soundUri = "";
					
					Bundle bundle = new Bundle();
					// The style object is wrapped in a Bundle under alarmdata, and that Bundle is
					// stored under NOTIFY_POJO, so readers must unwrap both keys to reach it.
					bundle.putParcelable("alarmdata", pojo);
					notifyIntent.putExtra("NOTIFY_POJO", bundle);
					if(url != "")
					{
						HttpDownloader downloader = new HttpDownloader(notifyIntent);
						downloader.download(url, pojo.soundUri, this);
					}
					else
					{
						success(notifyIntent);
					}
					
				}
				else{
					LocalNotificationManager notify = new LocalNotificationManager(this);
					notify.fireNotificationNew(this, notifyIntent);
				}
				
			}
		} catch(Exception e) {
			Log.d(TAG, "JSONException: " + e.getMessage());
		} 	 
	}

	/**
	 * Download callback that fires the prepared Intent through the three-argument
	 * fireNotificationNew, passing false.
	 */
	@Override
	public void success(Intent aIntent) {
		Log.d(TAG,"Firebase Download Success Continue");
		LocalNotificationManager notify = new LocalNotificationManager(this);
		notify.fireNotificationNew(this, aIntent, false);
	}

	@Override
	public void error(Intent aIntent) {
		Log.d(TAG,"Firebase Download Failed Continue");
		LocalNotificationManager notify = new LocalNotificationManager(this);
		notify.fireNotificationNew(this, aIntent, false);
	}
}
