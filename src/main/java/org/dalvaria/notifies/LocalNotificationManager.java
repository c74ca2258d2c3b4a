/*
 * Builds and posts one system notification from the extras of a notification intent.
 * fireNotificationNew reads the optional style object, then makes a builder (on Android O and
 * later, on a channel it creates on each call). It then sets the text, icon, badge number and
 * sound, adds a tap intent if one is asked for, and picks an id before posting. Ids come from a
 * static counter shared by every instance, unless the style object supplies its own id. The
 * constructor keeps nothing.
 */
package org.dalvaria.notifies;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Posts a notification from the extras of a notification intent: NOTIF_TITLE, NOTIF_BODY,
 * NOTIF_TICKER, NOTIF_ICON_RESOURCE, NOTIF_SOUND_KEY, NOTIF_NUM_ANNOT and the big-picture style in
 * NOTIFY_POJO. A tap opens the activity named by com.mellaren.of.mainActivityClassNameKey with the
 * same action and extras.
 */
public class LocalNotificationManager {
	private static final String CHANNEL_ID = "game";
	/**
	 * The counter starts at the Unix time in seconds when the class loads. It grows by one for
	 * each notification posted without a style id, so the first such id equals that second count
	 * and the next is one more.
	 */
	private static int sNextId = (int) (System.currentTimeMillis() / 1000);

	public LocalNotificationManager(Context context) {
	}

	public void fireNotificationNew(Context context, Intent intent) {
		fireNotificationNew(context, intent, true);
	}

	/**
	 * The message service passes fetchPicture false once it has fetched the picture, and calls the
	 * two-argument form only for pushes without one, so there is never anything left to fetch here.
	 */
	public void fireNotificationNew(Context context, Intent intent, boolean fetchPicture) {
		Bundle styleBundle = intent.getBundleExtra("NOTIFY_POJO");
		// pojo is null when the intent has no NOTIFY_POJO bundle or the bundle holds nothing under
		// "alarmdata"; every later use of it is guarded for that case.
		LocalNotificationStylePojo pojo = styleBundle == null ? null : styleBundle.getParcelable("alarmdata");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created again on every call, taking the current NOTIF_TITLE as its
			// name; creating a channel with an existing id is allowed by the platform.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, intent.getStringExtra("NOTIF_TITLE"), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// A missing NOTIF_ICON_RESOURCE falls back to the app's own icon, and a missing
		// NOTIF_NUM_ANNOT gives a badge number of 0.
		builder.setContentTitle(intent.getStringExtra("NOTIF_TITLE"))
				.setContentText(intent.getStringExtra("NOTIF_BODY"))
				.setTicker(intent.getStringExtra("NOTIF_TICKER"))
				.setSmallIcon(intent.getIntExtra("NOTIF_ICON_RESOURCE", context.getApplicationInfo().icon))
				.setNumber(intent.getIntExtra("NOTIF_NUM_ANNOT", 0))
				.setAutoCancel(true);
		String sound = intent.getStringExtra("NOTIF_SOUND_KEY");
		// The sound name is looked up under res/raw. getIdentifier returns 0 for an unknown name,
		// so that case drops through to the style's soundUri and then to the default sound.
		int soundRes = sound == null ? 0 : context.getResources().getIdentifier(sound, "raw", context.getPackageName());
		if (soundRes != 0) {
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes));
		} else if (pojo != null && !TextUtils.isEmpty(pojo.soundUri)) {
			builder.setSound(Uri.parse(pojo.soundUri));
		} else {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// A tap intent is added only when NOTIF_HAS_ACTION is true, and in that case the activity
		// class name extra must be present.
		if (intent.getBooleanExtra("NOTIF_HAS_ACTION", false)) {
			Intent open = new Intent(intent.getAction());
			open.setClassName(context, intent.getStringExtra("com.mellaren.of.mainActivityClassNameKey"));
			open.putExtras(intent);
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT means that notifications with the same
			// action and activity share one PendingIntent. The latest call's extras replace those
			// of the earlier ones.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		int id = sNextId++;
		if (pojo != null) {
			if (!TextUtils.isEmpty(pojo.notification_id)) {
				// Equal notification_id strings give equal hash codes, so a second notification
				// with the same style id replaces the first one rather than adding a new one.
				id = pojo.notification_id.hashCode();
			}
			if ("NOTIFICATION_STYLE_BIGPICTURESTYLE".equals(pojo.notification_style_type)) {
				// decodeFile returns null for a missing or unreadable file, so the picture and
				// icon may each be null here.
				Bitmap picture = pojo.bigPictureUri == null ? null : BitmapFactory.decodeFile(pojo.bigPictureUri);
				Bitmap icon = pojo.bigIconUri == null ? null : BitmapFactory.decodeFile(pojo.bigIconUri);
				if (icon != null) {
					builder.setLargeIcon(icon);
				}
				builder.setStyle(new Notification.BigPictureStyle().setBigContentTitle(pojo.bigContentTitle).bigPicture(picture));
			}
		}
		manager.notify(id, builder.build());
	}
}
