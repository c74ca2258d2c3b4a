// Stand-in for the Play APK expansion downloader library (com.google.android.vending.expansion.downloader.impl.DownloaderService): copies the expansion files it is given (system property expansion.files, comma-separated paths: main file, then patch) into the OBB folder, reporting state and progress to the connected client.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Declares no abstract methods in this stub, unlike the real service, whose subclasses must supply
 * a public key, a salt and an alarm receiver class name.
 */
public abstract class DownloaderService extends Service {
    private Messenger mClient;
    private int mState;
    private Bundle mProgress;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClient = msg.replyTo;
                if (mState != 0) {
                    send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
                }
                if (mProgress != null) {
                    sendProgress();
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String given = System.getProperty("expansion.files", "");
        if (given.isEmpty()) {
            setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            return START_NOT_STICKY;
        }
        // The whole copy runs here in onStartCommand, on the main thread, unlike the real service,
        // which downloads on a worker thread.
        String[] sources = given.split(",");
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            long total = 0;
            for (String source : sources) {
                total += new File(source).length();
            }
            setState(IDownloaderClient.STATE_DOWNLOADING);
            long done = 0;
            long start = SystemClock.uptimeMillis();
            byte[] buf = new byte[64 * 1024];
            for (int i = 0; i < sources.length; i++) {
                File target = new File(Helpers.getSaveFilePath(this), Helpers.getExpansionAPKFileName(this, i == 0, versionCode));
                target.getParentFile().mkdirs();
                InputStream in = new FileInputStream(sources[i]);
                OutputStream out = new FileOutputStream(target);
                try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        float speed = (float) done / Math.max(1, SystemClock.uptimeMillis() - start);
                        mProgress = new Bundle();
                        mProgress.putLong("total", total);
                        mProgress.putLong("progress", done);
                        mProgress.putLong("remaining", (long) ((total - done) / speed));
                        mProgress.putFloat("speed", speed);
                        sendProgress();
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
            setState(IDownloaderClient.STATE_COMPLETED);
        } catch (Exception e) {
            setState(IDownloaderClient.STATE_FAILED);
        }
        return START_NOT_STICKY;
    }

    private void setState(int state) {
        mState = state;
        send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
    }

    private void sendProgress() {
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
        msg.setData(new Bundle(mProgress));
        send(msg);
    }

    private void send(Message msg) {
        if (mClient != null) {
            try {
                mClient.send(msg);
            } catch (RemoteException e) {
                mClient = null;
            }
        }
    }
}
