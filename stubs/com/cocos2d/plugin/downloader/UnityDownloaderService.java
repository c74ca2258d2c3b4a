// Stand-in for the engine plug-in's expansion download service (com.cocos2d.plugin.downloader.UnityDownloaderService): the downloader library's service as the game declares it.
package com.cocos2d.plugin.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class UnityDownloaderService extends DownloaderService {
}
