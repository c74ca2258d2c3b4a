/*
 * getFile maps a URL to a file named by the hex of its hashCode. download writes to a ".part" file
 * and renames it only when complete, so the final name appears only after a finished download.
 * InAppView looks up images through the same getFile.
 */
package com.syleza.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads campaign images into a folder of the app's files directory, one file per URL.
 */
public class ResourceDownloader {

    static File getFile(Context context, String url, String directory) {
        // A hashCode of -1 gives "ffffffff". Two URLs with equal hash codes map to the same file,
        // and the later one is skipped as already present.
        return new File(new File(context.getFilesDir(), directory), Integer.toHexString(url.hashCode()));
    }

    /** An empty URL or a file already downloaded is skipped; a failed download throws. */
    static void download(Context context, String url, String directory) throws IOException {
        if (url.isEmpty()) {
            return;
        }
        File file = getFile(context, url, directory);
        if (file.exists()) {
            return;
        }
        // The mkdirs result is ignored. A missing folder shows up as an exception from
        // FileOutputStream.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        File part = new File(file.getPath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Closing before the rename makes sure all bytes are written before the file gets its
            // final name.
            out.close();
            if (!part.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
        } finally {
            SdkUtils.closeQuietly(in);
            SdkUtils.closeQuietly(out);
            // After a successful rename this deletes nothing. After a failure it removes the
            // partial download, so the next call starts over.
            part.delete();
            connection.disconnect();
        }
    }
}
