// Stand-in for the Google Play billing service: it answers unpaid; only a test may hand it a key to sell with.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** Owned purchases by token: {sku, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private PrivateKey signingKey;

    /** For test code only: purchases then go through, their data signed with this key. */
    public void setPurchaseSigningKey(PrivateKey key) {
        signingKey = key;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
                        + ",\"title\":" + JSONObject.quote(sku) + ",\"description\":\"\",\"price\":\"\"}");
            }
            Bundle answer = code(OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            if (signingKey == null) {
                return code(USER_CANCELED);
            }
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(sku)) {
                        return code(ITEM_ALREADY_OWNED);
                    }
                }
                String token = UUID.randomUUID().toString();
                String data;
                String signature;
                try {
                    data = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                            .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0).put("developerPayload", payload)
                            .put("purchaseToken", token).toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(signingKey);
                    signer.update(data.getBytes());
                    signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                } catch (JSONException | GeneralSecurityException e) {
                    return code(ERROR);
                }
                owned.put(token, new String[] {sku, data, signature});
                // The buy screen: it returns these extras as its result.
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", OK)
                        .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
                Bundle answer = code(OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (owned) {
                for (String[] purchase : owned.values()) {
                    skus.add(purchase[0]);
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
            Bundle answer = code(OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
            }
        }
    };

    private static Bundle code(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
