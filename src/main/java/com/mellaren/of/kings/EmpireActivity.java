/*
 * Main game activity that starts a Play expansion-file (OBB) download when the OBB is missing,
 * then sets up crash reporting, analytics, install attribution and a purchase history query. The
 * downloader stub created in onCreate is connected in onResume and disconnected in onStop.
 * onServiceConnected builds mRemoteService and registers the stub's messenger with it. When the
 * download completes, onDownloadStateChanged releases both and asks native code to unpack the OBB.
 * The remaining public methods forward game events to Firebase, SuperSDKManager and Crashlytics.
 */
package com.mellaren.of.kings;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.mellaren.of.PayGoogle;
import com.mellaren.of.publish.GlobalPublishImpl;
import com.mellaren.of.util.NotifyUtil;
import com.cocos2d.plugin.downloader.UnityDownloaderService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.Map;

import org.cocos2dx.ext.Native;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.dalvaria.IF.Net;
import org.dalvaria.stac.empire.common.activity.CommonActivity;
import org.dalvaria.stac.empire.publish.IPublishChannel;

public class EmpireActivity extends CommonActivity implements IDownloaderClient,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Assigned in onCreate; appLaunchFirebaseLogEvent dereferences it, so that method must only
     * run after onCreate.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Non-null only while a download is required and not yet complete; a null value makes onResume
     * and onStop skip the downloader.
     */
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;

    /**
     * When false, onCreate skips the OBB check and never starts the download service.
     */
    private boolean mUseObb = true;

    /**
     * Holds the last state code that onDownloadStateChanged passed to setState.
     */
    private int mState;

    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.e("debug", "Empire create");
        super.onCreate(savedInstanceState);

        // A download is attempted when the configured OBB path is empty or names a file that does
        // not exist.
        if (mUseObb && (Cocos2dxActivity.FATE_OBB_PATH.isEmpty() || !Cocos2dxHelper.fileIsExists(Cocos2dxActivity.FATE_OBB_PATH))) {
            try {
                Class<?> mainActivity = this.getInstance().getClass();
                Intent intentToLaunchMainActivityFromNotification = new Intent(this, mainActivity);
                intentToLaunchMainActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intentToLaunchMainActivityFromNotification.setAction("android.intent.action.MAIN");
                intentToLaunchMainActivityFromNotification.addCategory("android.intent.category.LAUNCHER");
                // FLAG_UPDATE_CURRENT with request code 0 makes a later call for the same intent
                // update the existing PendingIntent instead of creating another; the download
                // notification uses it to reopen this activity as the launcher entry.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchMainActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, UnityDownloaderService.class);
                Log.d("cfb-test", "startResult=" + startResult);
                // A zero result means no download is needed, so no stub is created and the
                // lifecycle methods leave the downloader alone.
                if (startResult != 0) {
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, UnityDownloaderService.class);
                }
            } catch (NullPointerException e1) {
                Log.e("cfb-test", "Cannot find own package! MAYDAY!");
                e1.printStackTrace();
            } catch (PackageManager.NameNotFoundException e1) {
                Log.e("cfb-test", "Cannot find own package! MAYDAY!");
                e1.printStackTrace();
            }
        }

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        Native.nativeSetFromCountry(Locale.getDefault().getCountry());
        NotifyUtil.trackAppOpened(getIntent());

        Log.d("debug", "初始化支付信息");

        Native.nativeIsGooglePlayAvailable("1");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        try {
            NotifyUtil.getFCMParseId();
            // Kept inside the same try block, so a failure in the FCM ID lookup also skips the
            // first_open_new event.
            appLaunchFirebaseLogEvent("first_open_new");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                String mediaSource = "";
                // The loop stops at media_source, so attributes after it are not logged; if the
                // key is absent, an empty string is passed to native code.
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsFlyer_4.8.19", "attribute: " + attrName + " = " + conversionData.get(attrName));
                    if (attrName.equals("media_source")) {
                        mediaSource = conversionData.get(attrName);
                        break;
                    }
                }
                Native.nativeSetAdReferrer(mediaSource);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.19", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.19", "error onAttributionFailure : " + errorMessage);
            }
        }, getApplicationContext());
        // Tracking starts after init, so the conversion listener is registered before any
        // attribution data arrives.
        AppsFlyerLib.getInstance().startTracking(this.getApplication());

        // The first call to getPublishImpl creates the GlobalPublishImpl that later calls reuse.
        getPublishImpl().queryHistoryPurchase();
    }

    public void appLaunchFirebaseLogEvent(String pEvent) {
        mFirebaseAnalytics.logEvent(pEvent, null);
    }

    /**
     * Builds the bundle from the key. ican_register carries value=true. ican_level carries server
     * and a level parsed from params, and throws NumberFormatException if params is not numeric.
     * ican_pay carries server and the raw params. Any other key carries only server. sid is
     * unboxed for every key except ican_register, so a null sid throws for all the others.
     */
    public void recordAppsflyerForTw(String key, Integer sid, String params) {
        Bundle data = new Bundle();
        if ("ican_register".equals(key)) {
            data.putBoolean("value", true);
        } else if ("ican_level".equals(key)) {
            data.putInt("server", sid);
            data.putInt("level", Integer.valueOf(params).intValue());
        } else if ("ican_pay".equals(key)) {
            data.putInt("server", sid);
            data.putString("ican_pay", params);
        } else
            data.putInt("server", sid);
        SuperSDKManager.instance(this).logEvent(this, key, data);

        // Runs after the event is logged: a login also sends the platform UID and the current
        // server id from Net.getSid(), and the result is only logged.
        if ("ican_login".equals(key)) {
            SuperSDKManager.instance(this).sendSidToServer(GlobalPublishImpl.m_platformUID, String.valueOf(Net.getSid()), new SuperSDKCallback() {
                @Override
                public void onSuccess(@NonNull Info successInfo) {
                    Log.d("SuperSDKPurchase", "sendSidToServer onSuccess");
                }

                @Override
                public void onFail(@NonNull ErrorInfo errorInfo) {
                    Log.e("SuperSDKPurchase", "error: " + errorInfo.getErrorString());
                }
            });
        }
    }

    public void firstOpenAppsflyer(String un) {
    }

    protected void onStart() {
        super.onStart();
    }

    public void onStop() {
        // Pairs with the connect in onResume so the stub is detached whenever the activity stops.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
        try {
            Log.d("debug", "onPause start");
            Log.d("debug", "onPause end");

        } catch (Exception e) {
            ;
        }

    }

    @Override
    public void onResume() {
        // Runs before super.onResume; the stub exists only when onCreate started a download that
        // has not yet completed.
        if (mDownloaderClientStub != null) {
            Log.d("cfb-test", "mDownloaderClientStub");
            mDownloaderClientStub.connect(this);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public PayGoogle getPayment() {
        return this.m_payment;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public IPublishChannel getPublishImpl() {
        // Created lazily on the first call and reused afterwards.
        if (m_publishChannel == null) {
            m_publishChannel = new GlobalPublishImpl();
        }
        return m_publishChannel;
    }

    public void saveLastcmd(String cmd) {
        Crashlytics.setUserName(cmd);
    }

    public void saveFabricId(String strId) {
        Crashlytics.setUserIdentifier(strId);
    }

    /**
     * Only records the code; an equal value leaves mState untouched.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
        }
    }

    public void onServiceConnected(Messenger m) {
        Log.d("cfb-test", "onServiceConnected");
        // The proxy wraps the service's messenger; onClientUpdated passes back the stub's
        // messenger so state and progress callbacks reach this activity.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d("cfb-test", "state change:" + newState);
        setState(newState);
        switch (newState) {
            // Only completion is acted on; other states are recorded by setState and logged.
            case IDownloaderClient.STATE_COMPLETED:
                if (null != mRemoteService) {
                    mRemoteService = null;
                }
                // Disconnecting and clearing the stub stops onResume and onStop from touching the
                // finished service.
                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.disconnect(this);
                    mDownloaderClientStub = null;
                }
                Native.nativeUnpackObb();
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (null != progress) {
            String speed = Helpers.getSpeedString(progress.mCurrentSpeed);
            String remainTime = Helpers.getTimeRemaining(progress.mTimeRemaining);
            progress.mOverallTotal = progress.mOverallTotal;
            // Whole-number percent using long division: 30 of 120 gives 3000/120 = 25, so "25%".
            // mOverallTotal must be non-zero, or the division throws ArithmeticException.
            String percent = Long.toString(progress.mOverallProgress * 100 /
                    progress.mOverallTotal) + "%";
            String Fraction = Helpers.getDownloadProgressString(progress.mOverallProgress,
                    progress.mOverallTotal);
            Log.d("cfb-test", "speed:" + speed);
            Log.d("cfb-test", "remainTime:" + remainTime);
            Log.d("cfb-test", "percent:" + percent);
            Log.d("cfb-test", "Fraction:" + Fraction);
        }
    }
}
