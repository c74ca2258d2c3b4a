// Stand-in for the Play APK expansion downloader library (com.google.android.vending.expansion.downloader.IDownloaderService): the service side of a download.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Tells the service where to send state and progress; it answers with the current ones. */
    void onClientUpdated(Messenger clientMessenger);
}
