/*
 * Runs one in-app purchase of a single product through the billing helper, has the payment server
 * verify it and reports the outcome to the SDK callback before closing. onCreate reads the product
 * model from the intent, checks for a store app, starts the helper's asynchronous setup and shows
 * a loading dialog. Once setup succeeds, it registers a purchase-update receiver and queries
 * inventory for the product. The inventory listener either consumes a purchase that is still owned
 * or launches the purchase flow, and a successful purchase is consumed the same way. Each
 * successful consumption posts the purchase data and signature to the verification API, and
 * onDestroy releases the dialog, receiver and helper.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.model.callback.ProductInfo;
import com.fenranix.auth.util.IabBroadcastReceiver;
import com.fenranix.auth.util.IabHelper;
import com.fenranix.auth.util.IabResult;
import com.fenranix.auth.util.Inventory;
import com.fenranix.auth.util.Purchase;
import com.fenranix.auth.util.SkuDetails;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IcanIabActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Passed to launchPurchaseFlow and handed back through onActivityResult, which lets the helper
     * and the fallback branch recognise this purchase flow's result.
     */
    private static final int RC_REQUEST = 10001; // request code for the purchase flow
    /**
     * Callers must put a parcelable IabModel under this key, because payAppBill and every listener
     * read the product id, key and extra fields from it.
     */
    private static final String EXTRA_MODEL = "extra_model";

    private Logger mLogger;
    private SuperSDKCallback mSuperSDKCallback;
    private IabModel mIabModel;
    private IabBroadcastReceiver mIabBroadcastReceiver;
    private IabHelper mIabHelper;
    /**
     * The platform account read at start-up, sent as to_account when the purchase is verified.
     */
    private String account;
    private String toAccount;
    /**
     * purchaseData and dataSignature are assigned in onActivityResult, or from the purchase the
     * inventory query finds still owned.
     */
    private String purchaseData;
    private String dataSignature;
    /**
     * Millisecond timestamp appended to the developer payload each time a purchase flow is
     * launched.
     */
    private String time;
    /**
     * Product details built from the inventory's SkuDetails and handed to onSuccess only after the
     * server accepts the purchase.
     */
    private Info mInfo;
    /**
     * Set once a purchase of the product finishes, so a later inventory query (for example one
     * started by a broadcast) that finds nothing owned does not launch a second purchase flow.
     */
    private boolean afterPurchase = false;

    /**
     * Created lazily by showProgressbar and dismissed and cleared in onDestroy.
     */
    private LoadingDialog customProgressDialog = null;
    /**
     * Failed verification attempts so far. callPaymentApi retries while it is below 3, so the
     * first call plus three retries gives four requests at most.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent layout is set first, so the activity has a content view before any
        // billing UI or dialog appears over it.
        initLayout();
        mLogger = SuperSDKManager.mLogger;
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;
        mIabModel = getIntent().getParcelableExtra(EXTRA_MODEL);
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
        account = sharedPreferencesUtils.getPlatAccount();
        toAccount = sharedPreferencesUtils.getPlatAccount();

        // finish() only asks for the activity to close, so onCreate still goes on to payAppBill
        // and showProgressbar after this check.
        checkArguments();

        payAppBill();
        // The dialog covers the asynchronous setup, query, purchase and verification steps, and
        // stays up until onDestroy dismisses it.
        showProgressbar();

    }

    /**
     * Fills the window with an empty full-size layout, so the only visible UI is the loading
     * dialog and the store's purchase screen.
     */
    private void initLayout() {
        //建立 layout view
        RelativeLayout layoutBase = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramBase = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBase.setPadding(0, 0, 0, 0);
        // An alpha of zero makes the background fully transparent.
        layoutBase.setBackgroundColor(0x00000000);
        layoutBase.setLayoutParams(paramBase);

        setContentView(layoutBase);
    }

    /**
     * Reports failure and closes when neither store package is installed.
     */
    private void checkArguments() {
        if (!checkGooglePlayAppInstalled()) {
            mLogger.showLog(Logger.LogLevel.ERROR, "Google Play App Not Installed");
            mSuperSDKCallback.onFail(new ErrorInfo("-1", "Google Play App Not Installed"));
            finish();
        }
    }

    private void payAppBill() {

        mLogger.showLog(Logger.LogLevel.DEBUG, "Creating IAB helper.");
        // The model's public key goes to the helper, so the model must already be loaded from the
        // intent.
        mIabHelper = new IabHelper(this, mIabModel.getPublicKey());
        mIabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mLogger.showLog(Logger.LogLevel.DEBUG, "Starting setup.");
        mIabHelper.startSetup(new com.fenranix.auth.util.IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Setup finished.");

                // A failed setup ends the flow before any receiver is registered, which leaves
                // mIabBroadcastReceiver null for onDestroy.
                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    mLogger.showLog(Logger.LogLevel.DEBUG, "Problem setting up in-app billing: " + result);
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Problem setting up in-app billing: " + result.toString()));
                    finish();
                    return;
                }

                // Register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is set up.
                mIabBroadcastReceiver = new IabBroadcastReceiver(IcanIabActivity.this);
                // This activity is the receiver's listener, so purchase-update broadcasts with
                // this action lead to receivedBroadcast.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mIabBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                mLogger.showLog(Logger.LogLevel.DEBUG, "Setup successful. Querying inventory.");
                try {
                    // The product id is the only extra SKU requested, and the true flag asks for
                    // its details, which the inventory listener requires.
                    List<String> additionalSkuList = new ArrayList<>();
                    additionalSkuList.add(mIabModel.getProductId());
                    mIabHelper.queryInventoryAsync(true, additionalSkuList, null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    mLogger.showLog(Logger.LogLevel.ERROR, "error = " + e.getMessage());
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "Error : " + e.getMessage()));
                    finish();
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Shared by the first query and by receivedBroadcast, so it can run more than once in one
        // activity.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Failed to query inventory: " + result);
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "Failed to query inventory: " + result));
                finish();
                return;
            }

            mLogger.showLog(Logger.LogLevel.DEBUG, "Query inventory was successful.");

            // Do we have the gas?
            Purchase gasPurchase = inventory.getPurchase(mIabModel.getProductId());
            SkuDetails skuDetails = inventory.getSkuDetails(mIabModel.getProductId());
            // Without details (for example, an unknown product id) there is nothing to report on
            // success, so the flow fails.
            if (null == skuDetails) {
                mLogger.showLog(Logger.LogLevel.ERROR, "skuDetails is null");
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "skuDetails is null"));
                finish();
            } else {
                // Built before the branch, so mInfo is ready whether the owned purchase is
                // consumed or a new one is bought.
                mInfo = new Info("purchase");
                ProductInfo productInfo = new ProductInfo();
                productInfo.setProductId(mIabModel.getProductId());
                productInfo.setProductTitle(skuDetails.getTitle());
                productInfo.setProductContent(skuDetails.getDescription());
                productInfo.setPrice(skuDetails.getPrice());
                mInfo.setProductInfo(productInfo);
                if (gasPurchase != null) {
                    // if we already own gas, go straight to consuming it.

                    mLogger.showLog(Logger.LogLevel.DEBUG, "We have gas. Consuming it.");
                    // No activity result arrives for an already-owned purchase, so its JSON and
                    // signature are stored here for callPaymentApi to send.
                    purchaseData = gasPurchase.getOriginalJson();
                    dataSignature = gasPurchase.getSignature();
                    try {
                        mIabHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        mLogger.showLog(Logger.LogLevel.ERROR, "Error consuming gas. Another async operation in progress.");
                        mSuperSDKCallback.onFail(new ErrorInfo("-1", "Error consuming gas. Another async operation in progress."));
                        finish();
                    }
                } else {
                    mLogger.showLog(Logger.LogLevel.DEBUG, "gasPurchase = null or verifyDeveloperPayload(gasPurchase) is false");
                    // Launches only while no purchase has finished in this activity.
                    if (!afterPurchase) {
                        time = String.valueOf(System.currentTimeMillis());
                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getApplicationContext());
                        // Joins account, account, sid, product id and extra with '|' and adds "_"
                        // plus the time. With account A, sid 7, product p1, extra x and time 123,
                        // this gives "A|A|7|p1|x_123".
                        String payload = sharedPreferencesUtils.getDecryptAccount() + "|" + sharedPreferencesUtils.getDecryptAccount() + "|" + sharedPreferencesUtils.getSid() + "|" +
                                mIabModel.getProductId() + "|" + mIabModel.getExtra() + "_" + time;
                        // DEFAULT flags wrap long output and end it with a newline, and that exact
                        // text becomes the developer payload.
                        payload = Base64.encodeToString(payload.getBytes(), Base64.DEFAULT);
                        mLogger.showLog(Logger.LogLevel.ERROR, ">>>>>" + payload);
                        try {
                            // The result comes back through onActivityResult, where the helper
                            // hands it to mPurchaseFinishedListener.
                            mIabHelper.launchPurchaseFlow(IcanIabActivity.this, mIabModel.getProductId(), RC_REQUEST, mPurchaseFinishedListener, payload);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            mLogger.showLog(Logger.LogLevel.ERROR, "mGotInventoryListener error : " + e.getMessage());
                            mSuperSDKCallback.onFail(new ErrorInfo("-1", "mGotInventoryListener error : " + e.getMessage()));
                            finish();
                        }
                    }
                    mLogger.showLog(Logger.LogLevel.DEBUG, "Initial inventory query finished; enabling main UI.");
                }
            }
        }
    };

    /**
     * Re-runs the inventory query after a purchase-update broadcast. If another operation is in
     * progress, it only logs and reports nothing.
     */
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            List<String> additionalSkuList = new ArrayList<>();
            additionalSkuList.add(mIabModel.getProductId());
            mIabHelper.queryInventoryAsync(true, additionalSkuList, null, mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Error querying inventory. Another async operation in progress.");
        }
    }

    private void showProgressbar() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showProgressbar method");
        try {
            String pkName = this.getPackageName();
            // getIdentifier returns 0 when no mipmap named ic_dialog_loading exists, and that id
            // is passed to the dialog either way.
            int resId = getResources().getIdentifier("ic_dialog_loading", "mipmap", pkName);
            try {


                // Reuses a dialog already created, so repeated calls never stack dialogs.
                if (customProgressDialog==null){
                    customProgressDialog = new LoadingDialog(this,"處理中...",resId);
                }

            } catch (Exception e) {
                mLogger.showLog(Logger.LogLevel.ERROR, "customProgressDialog error = $e");
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "customProgressDialog error : " + e.toString()));
                finish();

            }
            mLogger.showLog(Logger.LogLevel.DEBUG, "show dialog");
            customProgressDialog.show();

        } catch (Exception e) {
            mLogger.showLog(Logger.LogLevel.ERROR, "Can't show Loading Dialog : " + e.getMessage());
            mSuperSDKCallback.onFail(new ErrorInfo("-1", "customProgressDialog error : " + e.toString()));
            finish();

        }
    }

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Purchase finished: " + result + ", purchase: "
                    + purchase);

            // A failed result ends the flow before anything is consumed, so purchaseData is not
            // sent.
            if (result.isFailure()) {
                mLogger.showLog(Logger.LogLevel.ERROR, "OnIabPurchaseFinishedListener : Error purchasing : " + result.toString());
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "OnIabPurchaseFinishedListener : Error purchasing : " + result.toString()));
                finish();
                return;
            }

            mLogger.showLog(Logger.LogLevel.DEBUG, "Purchase successful.");

            // Only a purchase whose SKU equals the requested product is consumed. Any other SKU is
            // reported as a failure and left as it is.
            if(purchase.getSku().equals(mIabModel.getProductId())) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Purchase is gas. Starting gas consumption. purchase.getSku() = "+purchase.getSku());
                // Set before consuming, so an inventory query started in the meantime will not
                // relaunch the purchase flow.
                afterPurchase = true;

                try {
                    mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    mLogger.showLog(Logger.LogLevel.ERROR, "error : " + e.getMessage());
                    mSuperSDKCallback.onFail(new ErrorInfo("-1", "error : " + e.getMessage()));

                    finish();
                }


            }else{
                mLogger.showLog(Logger.LogLevel.ERROR, "OnIabPurchaseFinishedListener error : Purchase successful but purchase.sku != productId");
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "OnIabPurchaseFinishedListener error : Purchase successful but purchase.sku != productId"));
                finish();
            }
        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Server verification starts only after consumption succeeds. A failed consumption ends
        // the flow without contacting the payment API.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                // successfully consumed, so report the purchase to the payment server
                mLogger.showLog(Logger.LogLevel.DEBUG, "Consumption successful. Provisioning.");
                callPaymentApi();
            } else {
                mLogger.showLog(Logger.LogLevel.DEBUG, "OnConsumeFinishedListener error: Error while consuming :" + result);
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "OnConsumeFinishedListener error: Error while consuming : " + result));
                finish();
            }
            mLogger.showLog(Logger.LogLevel.DEBUG, "End consumption flow.");
        }
    };


    /**
     * Scans the installed packages in order and returns true at the first one whose name is either
     * store package. An empty list or no match returns false.
     */
    private boolean checkGooglePlayAppInstalled() {
        PackageManager packageMgr = this.getApplication().getPackageManager();
        List osPackages = packageMgr.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Iterator iterator = osPackages.iterator();

        PackageInfo osPackageInfo;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            osPackageInfo = (PackageInfo) iterator.next();
        } while (!osPackageInfo.packageName.equals("com.google.market") && !osPackageInfo.packageName.equals("com.android.vending"));

        return true;
    }

    /**
     * Sends the stored purchase data and signature with the account, game and product fields,
     * signed by the verify field. On failure, the delayed runnable calls this method again with
     * the same purchase fields, while its time field is rebuilt on each call.
     */
    private void callPaymentApi() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callPaymentApi method");
        mLogger.showLog(Logger.LogLevel.DEBUG, "inapp_data_signature = " + dataSignature);
        mLogger.showLog(Logger.LogLevel.DEBUG, "inapp_purchase_data = " + purchaseData);
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getApplicationContext());
        HashMap<String, String> map = new HashMap<String, String>();
        // Seconds rather than milliseconds: 1234567 ms becomes "1234".
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("platform", "G");
        map.put("account", sharedPreferencesUtils.getDecryptAccount());
        map.put("game_id", SuperSDKManager.gameID);
        map.put("network", "w");
        map.put("product_id", mIabModel.getProductId());
        map.put("sid", sharedPreferencesUtils.getSid());
        map.put("standalone", mIabModel.getStandAlone());
        map.put("to_account", account);
        map.put("extra", mIabModel.getExtra());
        map.put("inapp_purchase_data", purchaseData);
        map.put("inapp_data_signature", dataSignature);
        // The code is computed over the map as it stands at this point, so every field must be put
        // before this line to be covered by it.
        map.put("verify", EncryptionUtils.md5VerifyCode2(map));
        mLogger.showLog(Logger.LogLevel.DEBUG, "data 21 = " + map.toString());
        ApiComponent apiComponent = new ApiComponent();
        apiComponent.callPaymentVerifyApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The success path clears the stored payment by saving an empty string, and closes
                // the activity.
                mSuperSDKCallback.onSuccess(mInfo);
                sharedPreferencesUtils.setPayment("");
                finish();
            }

            @Override
            public void onFail(String code, String message) {
                mLogger.showLog(Logger.LogLevel.ERROR, "fail reason : " + message);
                // onFail is reported on every failed attempt, including those followed by a retry.
                mSuperSDKCallback.onFail(new ErrorInfo("-1", "json parameter : " + map.toString()));
                // retry up to three times, then store the payment data for later
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the first failure raises count from 0 to 1 and retries, the
                        // next two raise it to 3, and a fourth failure takes the else branch.
                        if (count < 3) {
                            count++;
                            callPaymentApi();
                        } else {
                            Toast.makeText(IcanIabActivity.this, "內購失敗", Toast.LENGTH_SHORT).show();
                            Gson gson = new Gson();
                            String json = gson.toJson(map);
                            // After the last retry, the whole request map is saved as JSON through
                            // setPayment, which the success path clears.
                            sharedPreferencesUtils.setPayment(json);
                            finish();
                        }
                    }
                }, 500);

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLogger.showLog(Logger.LogLevel.DEBUG, "Destroy helper");
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
        if (mIabBroadcastReceiver != null) {
            unregisterReceiver(mIabBroadcastReceiver);
        }
        if (mIabHelper != null) {
            // The helper is handed disposeWhenFinished and the reference is dropped, so later
            // calls in this activity must not use mIabHelper.
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLogger.showLog(Logger.LogLevel.DEBUG, "onActivityResult : requestCode = " + requestCode + " , resultCode = " + resultCode + " , data = " + data.toString());
        purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // A true return means the helper handled the result and will call the purchase listener.
        // Otherwise, a result for RC_REQUEST is checked here.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == RC_REQUEST) {
                // Defaults to 0 when the extra is absent and is used only in the log.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                if (resultCode == RESULT_OK) {
                    String sku = "";
                    try {
                        // The product id is parsed only for logging, but unparseable purchase data
                        // ends the flow with a failure.
                        JSONObject jo = new JSONObject(purchaseData);
                        sku = jo.getString("productId");
                        mLogger.showLog(Logger.LogLevel.DEBUG, "responseCode = " + responseCode + " , You have bought the " + sku);
                    } catch (JSONException e) {
                        mLogger.showLog(Logger.LogLevel.ERROR, "Failed to parse purchase data : " + e.getMessage());
                        mSuperSDKCallback.onFail(new ErrorInfo("-1", "Failed to parse purchase data : " + e.getMessage()));
                        finish();
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            mLogger.showLog(Logger.LogLevel.DEBUG, "onActivityResult handled by IABUtil.");
        }


    }
}
