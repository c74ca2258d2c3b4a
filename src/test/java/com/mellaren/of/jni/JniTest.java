package com.mellaren.of.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenranix.auth.activity.IcanIabActivity;
import com.fenranix.auth.model.IabModel;
import com.fenranix.zle.R;
import com.mellaren.of.GameTestBase;
import com.mellaren.of.PayGoogle;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The engine's calls into Jni. */
public class JniTest extends GameTestBase {

    /** The payment-type dialog: Alipay builds the order at the CNY price cut to two decimals; PayPal pays the item through the channel, and startPurchase opens billing for its product. */
    @Test
    public void paymentTypeDialog() {
        returningPlayer();
        launch();
        String uid = login();
        String item = "{\"id\":\"9001\",\"dollar\":\"4.99\",\"gold_doller\":\"500\",\"product_id\":\"gold_2\"}";
        Jni.payPal(item, uid);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageAlipay).performClick();
        // The signed order goes no further than the log.
        String order = ShadowLog.getLogsForTag("debug").get(ShadowLog.getLogsForTag("debug").size() - 1).msg;
        assertTrue(order, order.contains("body=\"钻石500\"") && order.contains("total_fee=\"32.43\""));
        Jni.payPal(item, uid);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imagePaypal).performClick();
        IabModel model = started(IcanIabActivity.class).getParcelableExtra("extra_model");
        assertEquals("gold_2", model.getProductId());
        assertEquals("9001", model.getExtra());
        assertEquals(PayGoogle.Encoded_Public_key, model.getPublicKey());
    }

    /** queryHistoryPurchase asks the payment object, which hands the engine the price list again. */
    @Test
    public void queryHistoryPurchaseRefreshesPrices() {
        launch();
        await(() -> engine("nativeCallPayInfo") != null);
        int before = engine().size();
        Jni.queryHistoryPurchase();
        await(() -> engine().size() > before && engine().get(engine().size() - 1).startsWith("nativeCallPayInfo("));
    }
}
