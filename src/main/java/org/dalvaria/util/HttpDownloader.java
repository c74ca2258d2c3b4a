/*
 * Each call to download starts a new thread. That thread takes the style object from the stored
 * intent, replaces its picture path and, if a sound is given, its sound path with local files,
 * then reports the outcome. The listener is called on that background thread, not on the main
 * thread.
 */
package org.dalvaria.util;

import android.content.Intent;
import android.text.TextUtils;

import org.dalvaria.notifies.LocalNotificationStylePojo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a notification's picture (and sound, when given) to local files in the background,
 * points the notification's style at them, then reports success or error with the intent.
 */
public class HttpDownloader {
	public interface HttpDownloaderInterface {
		void success(Intent aIntent);

		void error(Intent aIntent);
	}

	private final Intent mIntent;

	public HttpDownloader(Intent intent) {
		mIntent = intent;
	}

	public void download(final String url, final String soundUri, final HttpDownloaderInterface listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// If the intent has no NOTIFY_POJO bundle, this throws, and the catch reports
					// it as an error.
					LocalNotificationStylePojo pojo = mIntent.getBundleExtra("NOTIFY_POJO").getParcelable("alarmdata");
					pojo.bigPictureUri = fetch(url);
					// The sound is fetched only when a non-empty sound URL is given. A failure in
					// either download sends the whole call to error.
					if (!TextUtils.isEmpty(soundUri)) {
						pojo.soundUri = fetch(soundUri);
					}
					listener.success(mIntent);
				} catch (Exception e) {
					listener.error(mIntent);
				}
			}
		}).start();
	}

	private static String fetch(String url) throws IOException {
		// Each fetch makes a new temporary file with the prefix "notify"; with a null suffix, Java
		// names it with ".tmp".
		File file = File.createTempFile("notify", null);
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop; with an 8 KB buffer
			// it only returns 0 for an empty request.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return file.getAbsolutePath();
	}
}
