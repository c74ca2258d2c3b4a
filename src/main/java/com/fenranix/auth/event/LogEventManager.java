/*
 * Sends one analytics event to four trackers in a fixed order: AppsFlyer, Firebase Analytics,
 * Facebook app events and the QG instance. The constructor builds the Firebase and Facebook
 * loggers from the given context and takes the shared logger from SuperSDKManager, so that static
 * must be set before construction. Each tracker gets the same name and bundle, except that the
 * AppsFlyer path rewrites the pay event and the QG path converts the bundle to JSON.
 */
package com.fenranix.auth.event;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.syleza.sdk.QG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogEventManager {

    /**
     * Serves as both the event name and the bundle key: a pay event carries its amount under this
     * same key.
     */
    private static final String ICAN_PAY = "ican_pay";
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger mAppEventsLogger;
    private Logger mLogger;

    public LogEventManager(@NonNull Context context) {
        this.mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mAppEventsLogger = AppEventsLogger.newLogger(context);
        mLogger = SuperSDKManager.mLogger;
    }

    public void event(String eventName, @NonNull Bundle bundle) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "event method");

        appsFlyerEvent(eventName, bundle);
        firebaseEvent(eventName, bundle);
        facebookEvent(eventName, bundle);
        aixonEvent(eventName, bundle);
    }

    private void appsFlyerEvent(String eventName, @NonNull Bundle bundle) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);

        // 取得登入後的遊戲帳號
        String platAccount = sharedPreferencesUtils.getPlatAccount();

        // 若遊戲帳號不為空，則在 AppsFlyer 上帶上客戶帳戶 id
        if (!StringUtils.isEmpty(platAccount)) {
            // Set before trackEvent so the event below carries the stored account id; skipped when
            // no account is stored.
            AppsFlyerLib.getInstance().setCustomerUserId(platAccount);
        }

        mLogger.showLog(Logger.LogLevel.DEBUG, "appsFlyerEvent method");

        Map<String, Object> eventData = new HashMap<>();
        // A pay event is sent as af_purchase, with the amount as a string and a fixed TWD
        // currency. If the bundle has no amount, the original name goes out with an empty map.
        // Every other event copies each bundle entry unchanged.
        if (ICAN_PAY.equals(eventName)) {
            mLogger.showLog(Logger.LogLevel.DEBUG, ICAN_PAY + " by appsFlyer");
            Object amount = bundle.get(ICAN_PAY);
            if (amount != null) {
                String price = amount.toString();
                mLogger.showLog(Logger.LogLevel.DEBUG, ICAN_PAY + " price : + " + price + " by appsFlyer");
                eventData.put(ICAN_PAY, price);
                eventData.put("af_currency", "TWD");
                eventName = "af_purchase";
            }
        } else {
            for (String key : bundle.keySet()) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "key : " + key + " , value : " + bundle.get(key));
                eventData.put(key, bundle.get(key));
            }
        }

        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventData);

    }

    // firebase Event
    private void firebaseEvent(String eventName, @NonNull Bundle bundle) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "firebaseEvent method");
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    // facebook Event
    private void facebookEvent(String eventName, @NonNull Bundle bundle) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "facebookEvent method");
        mAppEventsLogger.logEvent(eventName, bundle);
    }

    // Aixon Event
    private void aixonEvent(String eventName, @NonNull Bundle bundle) {
        // Uses the Facebook SDK's application context rather than mContext. A key whose value
        // JSONObject rejects is logged and skipped, so the remaining keys are still sent.
        QG qg = QG.getInstance(FacebookSdk.getApplicationContext());
        JSONObject jsonObject = new JSONObject();

        for (String key : bundle.keySet()) {
            try {
                jsonObject.put(key, bundle.get(key));
            } catch (Exception e) {
                mLogger.showLog(Logger.LogLevel.ERROR, e.toString());
            }
        }

        qg.logEvent(eventName, jsonObject);
    }

}
