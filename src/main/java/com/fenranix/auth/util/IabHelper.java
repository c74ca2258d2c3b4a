/*
 * Wraps the Play billing service binder for in-app products. startSetup binds the service, and
 * then queryInventoryAsync, launchPurchaseFlow and consumeAsync each claim a single operation slot
 * through startAsync and release it through endAsync. Both queries run on a new thread and report
 * back through finishAsync on the main thread. A purchase stays open until the calling activity
 * passes the buy screen's result to handleActivityResult. disposeWhenFinished unbinds the service,
 * waiting for the running operation to end if one is open.
 */
package com.fenranix.auth.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Buys, lists and consumes in-app products through the Google Play billing service (API version
 * 3). Every purchase the service reports is accepted only when its signature checks out against
 * the app's public key. One asynchronous operation runs at a time; listeners run on the main thread.
 */
public class IabHelper {
    /**
     * Success code, which IabResult.isSuccess also compares against.
     */
    public static final int OK = 0;
    // The helper's own failures; the Play billing service's response codes are 0 and up.
    private static final int ERROR_REMOTE = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_VERIFICATION = -1003;
    private static final int ERROR_SEND_INTENT = -1004;
    private static final int ERROR_USER_CANCELLED = -1005;
    private static final int ERROR_UNKNOWN_RESULT = -1006;
    private static final int ERROR_MISSING_TOKEN = -1007;

    private static final String TAG = "IabHelper";
    /**
     * Reported as the setup result when binding fails or the binder comes back null.
     */
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * Every service call passes this API version.
     */
    private static final int API_VERSION = 3;
    /**
     * The product type used in every call, so subscriptions are never queried.
     */
    private static final String INAPP = "inapp";

    /**
     * Holds the application context, so the helper keeps no activity alive.
     */
    private final Context context;
    private final String publicKey;
    /**
     * Posts listener calls from the worker threads back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    /**
     * Set when the service connects and cleared on disconnect or dispose, and startAsync refuses
     * to run while it is null.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Name of the running operation, or null when none is running, and it is read and written only
     * under this object's lock.
     */
    private String asyncOperation;
    /**
     * Set when disposeWhenFinished is called during an operation, so that endAsync disposes the
     * helper once that operation ends.
     */
    private boolean disposeAfterAsync;
    /**
     * Request code of the open buy screen, which handleActivityResult matches against.
     */
    private int purchaseRequestCode;
    /**
     * Non-null only while a buy screen is open, and handleActivityResult takes and clears it.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        // Only startAsync logs, so this flag changes nothing else.
        debug = enable;
    }

    /** Binds the Play billing service and checks that it sells in-app products. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The setup result is reported only once the service is bound, so it arrives later through
        // this callback and not from startSetup itself.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable so that a null binder reports a failure instead of OK.
                int response = BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // Asks whether version 3 in-app billing works for this package, and 0
                        // means it does.
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), INAPP);
                    }
                } catch (RemoteException e) {
                    response = ERROR_REMOTE;
                }
                // Callers must wait for this callback before any other call, since startAsync
                // throws while service is still null.
                listener.onIabSetupFinished(new IabResult(response,
                        response == OK ? "Setup successful." : "In-app billing is not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, operations throw until the service reconnects, and on
                // reconnecting onServiceConnected calls the setup listener again.
                service = null;
            }
        };
        // The explicit package limits the bind to the Play Store app.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // bindService returns false when no such service can be bound, and setup then fails right
        // away, inside this call.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "The billing service is not on this device."));
        }
    }

    /** Lists the owned purchases and, when asked, the details of them and of the given products. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // No subscriptions are sold, so moreSubsSkus is not asked for.
        startAsync("refresh inventory");
        // The billing calls block, so they run on a new thread, and the slot claimed by startAsync
        // stays taken until finishAsync runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled step by step, so on a failure the listener still gets whatever was added
                // before the error.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Owned purchases are read first, since querySkuDetails also asks for the
                    // details of every owned product.
                    result = queryPurchases(inventory);
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inventory, moreItemSkus);
                    }
                } catch (RemoteException e) {
                    // Either exception ends the whole query with a helper error code, and the
                    // results found so far stay in the inventory.
                    result = new IabResult(ERROR_REMOTE, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through the owned purchases, where each call returns one page plus a continuation
     * token, and the loop ends when the token is null or empty. For example, two pages take two
     * calls, the second one passing the first page's token.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continuation = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), INAPP, continuation);
            int response = responseCode(owned.get("RESPONSE_CODE"));
            if (response != OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Both lists are required, and a missing one fails the whole query even when earlier
            // pages succeeded.
            if (data == null || signatures == null) {
                return new IabResult(ERROR_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < data.size(); i++) {
                // A single bad signature rejects the whole inventory, not only that one purchase.
                if (!verifyPurchase(publicKey, data.get(i), signatures.get(i))) {
                    return new IabResult(ERROR_VERIFICATION, "Error refreshing inventory (verifying purchase signatures).");
                }
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return new IabResult(OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(Inventory inventory, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Starts from the owned product ids and adds each requested id once, so no id is asked for
        // twice; for example, owned [a] plus requested [a, b] gives [a, b].
        ArrayList<String> skus = new ArrayList<>(inventory.getOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to ask for, no call is made and the result is still a success.
        if (!skus.isEmpty()) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), INAPP, query);
            ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
            // Without a details list the query fails, and a code of OK is turned into
            // ERROR_BAD_RESPONSE so the result never reads as a success.
            if (details == null) {
                int response = responseCode(answer.get("RESPONSE_CODE"));
                return new IabResult(response == OK ? ERROR_BAD_RESPONSE : response, "Error querying product details.");
            }
            for (String json : details) {
                // An entry without productId throws JSONException, which queryInventoryAsync turns
                // into ERROR_BAD_RESPONSE.
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(OK, "Inventory refresh successful.");
    }

    /** Opens the Play buy screen for the product; its result comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Claims the slot, and after a successful launch it stays taken until handleActivityResult
        // runs, so no other operation can start while the buy screen is open.
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, INAPP, extraData);
            int response = responseCode(buy.get("RESPONSE_CODE"));
            if (response == OK) {
                // Stored before the screen starts, so that handleActivityResult can match the
                // reply to this request.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                // The buy screen's result goes to the activity's onActivityResult, which has to
                // pass it on to handleActivityResult.
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(ERROR_SEND_INTENT, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(ERROR_REMOTE, "Remote exception while starting purchase flow");
        }
        // On any failure the slot is freed before the listener runs, on the caller's thread, so
        // the listener can start another operation.
        endAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Takes the buy screen's result; returns false for a result that is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no purchase is open, are left for
        // the caller and return false.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a second delivery of the same result returns false.
        purchaseListener = null;
        endAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing extras bundle or a missing code counts as OK, just as in responseCode.
        int response = responseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        IabResult result;
        Purchase purchase = null;
        // The cases are checked in this order. When both codes are OK, the purchase still needs a
        // valid signature and data that parses. RESULT_OK with any other code passes the service's
        // code on. A cancel becomes ERROR_USER_CANCELLED, and any other result code becomes
        // ERROR_UNKNOWN_RESULT.
        if (resultCode == Activity.RESULT_OK && response == OK) {
            // Null or empty purchase data or signature also fails here, because verifyPurchase
            // returns false for them.
            if (!verifyPurchase(publicKey, purchaseData, signature)) {
                result = new IabResult(ERROR_VERIFICATION, "Signature verification failed");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(ERROR_USER_CANCELLED, "Purchase canceled.");
        } else {
            result = new IabResult(ERROR_UNKNOWN_RESULT, "Unknown purchase response.");
        }
        // purchase is non-null only when the result is a success.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Uses up an owned product, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before the thread starts when another operation already holds the slot.
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // getToken is empty when the JSON had no purchaseToken, and then the service is
                // not called at all.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(ERROR_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        // The service's code is passed through unchanged, and only 0 counts as a
                        // successful consume.
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == OK ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(ERROR_REMOTE, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** Releases the billing service now, or when the running operation ends. */
    public synchronized void disposeWhenFinished() {
        // Disposal is deferred while an operation holds the slot, and endAsync calls back here
        // once the slot clears.
        if (asyncOperation != null) {
            disposeAfterAsync = true;
            return;
        }
        if (connection != null) {
            // connection is null when bindService failed, and then there is nothing to unbind.
            context.unbindService(connection);
            connection = null;
        }
        // From here on, every operation throws IllegalStateException from startAsync until
        // startSetup binds the service again.
        service = null;
        // A buy screen that is still open gets its result ignored by handleActivityResult after
        // this.
        purchaseListener = null;
    }

    /**
     * Both checks and the claim run under the helper's lock, so two threads cannot take the slot
     * at the same time.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (service == null) {
            // When the helper is not set up, this throws the unchecked IllegalStateException,
            // while a busy slot throws the checked IabAsyncInProgressException.
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        if (debug) {
            Log.d(TAG, "Starting async operation: " + operation);
        }
    }

    private synchronized void endAsync() {
        // Cleared first so that disposeWhenFinished, which runs next under the same reentrant
        // lock, sees no running operation and unbinds.
        asyncOperation = null;
        if (disposeAfterAsync) {
            disposeWhenFinished();
        }
    }

    /** Ends the running operation and calls its listener on the main thread. */
    private void finishAsync(final Runnable callListener) {
        // The slot is released on the main thread just before the listener runs, so a listener can
        // start the next operation at once.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                callListener.run();
            }
        });
    }

    /** A missing code means OK; the service sends it as an int, some versions as a long. */
    private static int responseCode(Object code) {
        // For example, null gives 0, an Integer 7 or a Long 7 gives 7, and a String gives
        // ERROR_BAD_RESPONSE.
        if (code == null) {
            return OK;
        } else if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return ERROR_BAD_RESPONSE;
    }

    /** Checks the SHA1withRSA signature of the purchase data against the app's X.509 public key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty key, data or signature fails without any attempt to verify.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is Base64 text of an X.509-encoded RSA public key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform's default charset, which on Android is UTF-8.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as bad Base64, an unusable key or a malformed signature, reads as
            // not verified.
            return false;
        }
    }

    /**
     * Checked exception that startAsync throws when another operation holds the slot.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Called once setup finishes, either from the connection callback or right away when binding
     * fails.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Called on the main thread with the inventory, which is only partly filled when the result is
     * a failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The purchase is null unless the result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Called on the main thread with the same purchase that was passed to consumeAsync.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
