package com.mellaren.of.jni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.fenranix.auth.activity.IcanIabActivity;
import com.fenranix.auth.model.IabModel;
import com.fenranix.zle.R;
import com.mellaren.of.GameTestBase;
import com.mellaren.of.PayGoogle;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** G4: the engine's calls into Jni. */
public class JniTest extends GameTestBase {

    /** PayPal in the payment-type dialog pays the item through the channel: startPurchase opens billing for its product. */
    @Test
    public void payPalReachesStartPurchase() {
        returningPlayer();
        launch();
        String uid = login();
        Jni.payPal("{\"id\":\"9001\",\"dollar\":\"4.99\",\"gold_doller\":\"500\",\"product_id\":\"gold_2\"}", uid);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.imagePaypal).performClick();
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
