/*
 * A Parcelable style record that travels in an intent's NOTIFY_POJO bundle under the key
 * "alarmdata". LocalNotificationManager reads it to pick the id, sound and big-picture style.
 * HttpDownloader overwrites bigPictureUri and soundUri with the paths of downloaded files.
 */
package org.dalvaria.notifies;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The style of a notification: big-picture title, picture, icon, id and sound.
 */
public class LocalNotificationStylePojo implements Parcelable {
	public String notification_style_type;
	public String bigContentTitle;
	public String bigPictureUri;
	public String bigIconUri;
	public String notification_id;
	public String soundUri;

	public LocalNotificationStylePojo() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. A new field must be added to
	 * both methods at the same position, or every later field reads the wrong value.
	 */
	protected LocalNotificationStylePojo(Parcel in) {
		notification_style_type = in.readString();
		bigContentTitle = in.readString();
		bigPictureUri = in.readString();
		bigIconUri = in.readString();
		notification_id = in.readString();
		soundUri = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notification_style_type);
		dest.writeString(bigContentTitle);
		dest.writeString(bigPictureUri);
		dest.writeString(bigIconUri);
		dest.writeString(notification_id);
		dest.writeString(soundUri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * getParcelable uses this CREATOR to rebuild the object from a parcelled bundle.
	 */
	public static final Creator<LocalNotificationStylePojo> CREATOR = new Creator<LocalNotificationStylePojo>() {
		@Override
		public LocalNotificationStylePojo createFromParcel(Parcel in) {
			return new LocalNotificationStylePojo(in);
		}

		@Override
		public LocalNotificationStylePojo[] newArray(int size) {
			return new LocalNotificationStylePojo[size];
		}
	};
}
