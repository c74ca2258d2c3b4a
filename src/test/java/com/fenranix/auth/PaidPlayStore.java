/*
 * A billing service for tests that sells any sku it is asked for. getBuyIntent builds a purchase
 * record, signs it with the private key, stores it as owned, and returns a PendingIntent whose
 * activity intent carries the record as a successful purchase result. getPurchases appends every
 * owned purchase to the lists the base Answers returns, and consumePurchase removes one by token.
 * Every access to owned synchronises on the map itself.
 */
package com.fenranix.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Test code only: the Play billing service set to paid; it sells, signing each purchase with the key. */
public class PaidPlayStore extends InAppBillingService.Answers {
    /**
     * Returned as the response code when the purchase record cannot be built or signed.
     */
    private static final int ERROR = 6;

    /** Owned purchases by token: {sku, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private final Context context;
    private final PrivateKey signingKey;

    public PaidPlayStore(Context context, PrivateKey signingKey) {
        this.context = context;
        this.signingKey = signingKey;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        synchronized (owned) {
            // One random token serves as the map key, the purchaseToken and the tail of the
            // orderId, so consumePurchase can find the purchase from the data alone.
            String token = UUID.randomUUID().toString();
            String data;
            String signature;
            try {
                data = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("developerPayload", payload)
                        .put("purchaseToken", token).toString();
                // SHA1withRSA over the data's bytes in the default charset, then Base64 with no
                // line breaks; only the matching public key accepts it, which
                // badPurchaseResultsEndInFailWithoutReport uses by signing with another key.
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(signingKey);
                signer.update(data.getBytes());
                signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            } catch (JSONException | GeneralSecurityException e) {
                return InAppBillingService.code(ERROR);
            }
            // Stored before the buy screen is shown, so the purchase counts as owned even if no
            // result comes back; purchaseStillOwnedIsConsumedAndReported calls this method
            // directly for that reason.
            owned.put(token, new String[] {sku, data, signature});
            // The buy screen: it returns these extras as its result.
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", InAppBillingService.OK)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
            Bundle answer = InAppBillingService.code(InAppBillingService.OK);
            // FLAG_UPDATE_CURRENT with request code 0 means a later buy replaces the extras of an
            // earlier pending intent with the same action, so each buy screen carries the newest
            // purchase.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Appends to the base answer's three lists in the same order, so index i of each list
        // describes the same purchase.
        Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
        synchronized (owned) {
            for (String[] purchase : owned.values()) {
                answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(purchase[0]);
                answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase[1]);
                answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(purchase[2]);
            }
        }
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            // A token not owned here gets the base class's answer.
            return owned.remove(purchaseToken) != null ? InAppBillingService.OK : super.consumePurchase(apiVersion, packageName, purchaseToken);
        }
    }
}
