/*
 * Connects the game's publisher interface to SuperSDKManager for login, product prices, payments
 * and the member center. Each method calls SuperSDKManager through IF.getInstance() and handles
 * the answer in an anonymous SuperSDKCallback. Results go to native code through Native and
 * PayGoogle, and to install tracking through recordAppsflyerForTw. The static fields m_platformUID
 * and m_productPrice are shared by all instances. Login and the member center set or clear the
 * UID, and queryHistoryPurchase fills the price cache that doPay reads.
 */
package com.mellaren.of.publish;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.mellaren.of.PayGoogle;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.response.ProductItem;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.model.callback.ProductInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.IF;
import org.dalvaria.IF.Net;
import org.dalvaria.stac.empire.pay.PayItemData;
import org.dalvaria.stac.empire.publish.AbstractPublishImpl;
import org.dalvaria.util.GameContext;
import org.dalvaria.util.SecurityCore;

public class GlobalPublishImpl extends AbstractPublishImpl{
    /**
     * Platform user id from the last successful login. An empty string means none is known; it is
     * reset on guest binding and on account change.
     */
    public static String m_platformUID = "";
    /**
     * Maps product id to price string, keeping the first value seen for each id; this class never
     * removes entries.
     */
    public static HashMap<String, String> m_productPrice = new HashMap<String, String>();
    private boolean mUseGooglePay = true;
    @Override
    public void doLogin() {
        SuperSDKManager.instance(IF.getInstance()).startLogin(IF.getInstance(), new SuperSDKCallback(){
            @Override
            public void onSuccess(@NonNull Info info)
            {
                // A guest-binding result is not treated as a login: the UID is cleared, the SDK
                // session is logged out, and login restarts through the game's publisher.
                if ("GuestBinding".equals(info.getCallbackType())) {
                    m_platformUID = "";
                    SuperSDKManager.instance(IF.getInstance()).logout();
                    GameContext.getGamePublisher().doLogin();
                } else {
                    String session = info.getSession();
                    Log.d("SuperSDKManagerLogin", "Success session: " + session);
                    String puid = "";
                    try {
                        // The decrypted session is split on the pipe character below, and its
                        // second field becomes the UID; for example "x|12345|y" gives
                        // m_platformUID "12345".
                        puid = SecurityCore.getInstance().decrypt(session);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A decryption failure leaves a string with no pipe, so the split yields
                        // one part and the UID keeps its previous value.
                        puid = "Exception";
                    }
                    String[] temps = puid.split("\\|");
                    if(temps.length>=2){
                        m_platformUID = temps[1];
                        Native.nativeSetPlatformUID(m_platformUID);
                        Log.d("SuperSDKManagerLogin", "Success puid:" + m_platformUID);
                    }
                    // The register event is recorded on every non-guest success, even when no UID
                    // could be extracted.
                    IF.getInstance().recordAppsflyerForTw("ican_register", Net.getSid(), "true");
                }
            }
            @Override
            public void onFail(@NonNull     ErrorInfo errorInfo)
            {
                int errorCode = errorInfo.getErrorCode();
                String errorMsg = errorInfo.getErrorString();
                Log.e("SuperSDKManagerLogin", "Error: " + errorMsg);
            }
        });
    }

    @Override
    public void queryHistoryPurchase() {
        SuperSDKManager.instance(IF.getInstance()).getProductList(new SuperSDKCallback()
        {
            @Override
            public void onSuccess(@NonNull Info info)
            {
                StringBuilder payInfoBuff = new StringBuilder();
                List<ProductItem> productItems = info.getData();
                Iterator<ProductItem> productIterator = productItems.iterator();

                while(productIterator.hasNext()) {
                    ProductItem productItem = productIterator.next();
                    // Only the first price for each id is cached, so a later refresh does not
                    // overwrite an existing entry; the string below still lists every item
                    // returned.
                    if(!m_productPrice.containsKey(productItem.getProductId())){
                        m_productPrice.put(productItem.getProductId(),productItem.getRealMoney());
                    }
                    // Appends one "id:price;" entry per item; for example, gold1 at 0.99 and gold2
                    // at 4.99 give "gold1:0.99;gold2:4.99;". An empty list sends an empty string.
                    payInfoBuff.append(productItem.getProductId()).append(":").append(productItem.getRealMoney()).append(";");
                }
                PayGoogle.nativeCallPayInfo(payInfoBuff.toString());
                Log.d("SuperSDKManagerProduct", "List: " + payInfoBuff.toString());
            }
            @Override
            public void onFail(@NonNull ErrorInfo errorInfo)
            {
                String errorMsg = errorInfo.getErrorString();
                Log.e("SuperSDKManagerProduct", "Error: " + errorMsg);
            }
        });
    }
    @Override
    public void initlize() {
        SuperSDKManager.instance(IF.getInstance()).initialize(SuperSDKManager.Orientation.PORTRAIT, "YOUR_APP_ID", "YOUR_APP_KEY");
    }

    @Override
    public void showMemberCenter() {
        SuperSDKManager.instance(IF.getInstance()).showMemberCenter(IF.getInstance(), new SuperSDKCallback() {
            @Override
            public void onSuccess(@NonNull Info info) {
                // A successful member-center result is treated as an account switch: the stored
                // UID is cleared before the game changes account.
                m_platformUID = "";
                IF.getInstance().changeAccount();
            }
            @Override
            public void onFail(@NonNull ErrorInfo errorInfo) {
            }
        });
    }

    @Override
    public void doPay(PayItemData payItem) {

                IabModel iabModel = new IabModel();
                iabModel.setProductId(payItem.getProductId());
                iabModel.setPublicKey(PayGoogle.Encoded_Public_key);
                // mUseGooglePay starts true and is not changed in this class, so standalone is
                // sent as "0" here.
                if(mUseGooglePay){
                    iabModel.setStandAlone("0");
                }else{
                    iabModel.setStandAlone("1");
                }
                // The game's exchange id travels with the purchase in the extra field.
                iabModel.setExtra(payItem.getExchangeId());
                SuperSDKManager.instance(IF.getInstance()).startPurchase(IF.getInstance(), iabModel, new SuperSDKCallback()
                {
                    @Override
                    public void onSuccess(@NonNull Info info)
                    {
                        // Success results with any other callback type are ignored.
                        if("purchase".equals(info.getCallbackType()))
                        {
                            ProductInfo productInfo= info.getProductInfo();
                            Log.d("SuperSDKPurchase", "productInfo: "+productInfo.toString());

                            // The cached catalogue price is preferred for tracking; the price in
                            // the purchase result is used only for ids that queryHistoryPurchase
                            // never stored.
                            if(m_productPrice.containsKey(productInfo.getProductId()))
                            {
                                IF.getInstance().recordAppsflyerForTw("ican_pay", Net.getSid(),m_productPrice.get(productInfo.getProductId()));
                            }
                            else
                            {
                                IF.getInstance().recordAppsflyerForTw("ican_pay",Net.getSid() , productInfo.getPrice());
                            }
                            Native.nativeAndroidPaymentFail();
                        }
                    }
                    @Override
                    public void onFail(@NonNull ErrorInfo errorInfo)
                    {
                        Log.e("SuperSDKPurchase", "error: " + errorInfo.getErrorString());
                        // The SDK's error text is shown to the player as a short toast before
                        // native code is told the payment failed.
                        Toast.makeText(IF.getInstance(), errorInfo.getErrorString(), Toast.LENGTH_SHORT).show();
                        Native.nativeAndroidPaymentFail();
                    }
                });
    }

    public void paymentGoogleConversion(String price)
    {
    }

    @Override
    public String getPublishChannel() {
        // Fixed channel identifier reported to the game for this publisher.
        return "ican_gp";
    }

}
