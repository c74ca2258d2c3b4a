/*
 * End-to-end tests of startPurchase. Before each test the player signs in through Play Games, the
 * session's sid is sent with server id s7, the game is registered again with a fresh RSA public
 * key, and an IabModel for a unique product carries the same key. Each test then binds either the
 * unpaid billing service or PaidPlayStore, builds the purchase activity from its started intent,
 * plays the buy screen where needed, and checks the callbacks collected in results against the
 * payments the PlatformServer recorded for that product.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.fenranix.auth.activity.GooglePlayServiceActivity;
import com.fenranix.auth.activity.IcanIabActivity;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.PaymentListActivity;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** startPurchase against the stand-in platform server and the stand-in Play billing service. */
public class PurchaseTest extends AuthTestBase {

    /**
     * Every success and fail from the purchase callback, in order; tests count these to see how
     * many attempts were made.
     */
    private final List<Object> results = new ArrayList<>();
    private IabModel model;
    private KeyPair keys;

    @Before
    public void signedInOnADeviceWithThePlayStore() throws Exception {
        // The unpaid billing service is bound first; tests that need a sale bind PaidPlayStore
        // over it.
        playStore(null);
        // Signed in through Play Games; then the game hands over the sid.
        sdk.startGooglePlayService(game, result);
        GooglePlayServiceActivity login = next(GooglePlayServiceActivity.class);
        // Answers the sign-in request with a unique player id, so each test gets its own account.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("id", unique("player")));
        awaitResult();
        // Field 0 of the decrypted session is sent as the sid; result is reset after the call and
        // before waiting, so awaitResult waits for this reply and not the login Info still held.
        sdk.sendSidToServer(server.decryptSession(result.info.getSession()).split("\\|")[0], "s7", result);
        result.reset();
        awaitResult();

        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The server checks reports with this public key and the model gives the same key to the
        // client, so a purchase signed with keys.getPrivate passes both.
        server.addGame(GAME, KEY, base64(keys));
        model = new IabModel();
        model.setProductId(unique("gem"));
        model.setSid("s7");
        model.setExtra("x");
        model.setStandAlone("0");
        model.setAccount("");
        model.setPublicKey(base64(keys));
    }

    @Test
    public void unpaidPurchaseEndsInFailWithoutReport() throws Exception {
        startIab();
        // With the unpaid service the first callback is a fail, and nothing is reported to the
        // server.
        assertTrue(error(1).contains("Error purchasing"));
        assertEquals(0, payments().size());
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServer() throws Exception {
        playStore(keys.getPrivate());
        buy(app, startIab());
        // awaitTime, not await, because it advances the looper clock so that delayed steps also
        // run.
        awaitTime(() -> results.size() == 1);
        assertEquals(model.getProductId(), ((Info) results.get(0)).getProductInfo().getProductId());
        assertEquals("s7", payments().get(0).get("sid"));
        // An empty payment preference shows the report was accepted and nothing is kept to resend.
        assertEquals("", prefs().getPayment());
    }

    @Test
    public void purchaseStillOwnedIsConsumedAndReported() throws Exception {
        // Bought earlier but never consumed: the inventory query finds it.
        PaidPlayStore store = new PaidPlayStore(app, keys.getPrivate());
        // Buying on the store object directly leaves an owned purchase with no buy screen, like a
        // purchase never consumed.
        store.getBuyIntent(3, app.getPackageName(), model.getProductId(), "inapp", "");
        bindPlayStore(app, store);
        startIab();
        awaitTime(() -> results.size() == 1);
        assertEquals(model.getProductId(), ((Info) results.get(0)).getProductInfo().getProductId());
        assertEquals(1, payments().size());
    }

    @Test
    public void refusedReportIsRetriedThriceThenKeptAndResentAtNextLogin() throws Exception {
        playStore(keys.getPrivate());
        // The server now holds a different public key, so it refuses the report while the client,
        // still using keys, accepts the purchase.
        server.addGame(GAME, KEY, base64(KeyPairGenerator.getInstance("RSA").generateKeyPair()));
        IcanIabActivity iab = startIab();
        buy(app, iab);
        awaitTime(iab::isFinishing);
        // Four callbacks for one purchase, matching a first refused report plus three retries,
        // with none recorded by the server; the purchase is then kept in the payment preference.
        assertEquals(4, results.size());
        assertEquals(0, payments().size());
        assertTrue(prefs().getPayment().contains(model.getProductId()));

        // Restoring the first key lets the next login resend the kept report; the wait ends only
        // when the server has it and the preference is empty.
        server.addGame(GAME, KEY, base64(keys));
        sdk.startLogin(game, result);
        await(() -> payments().size() == 1 && prefs().getPayment().isEmpty());
    }

    @Test
    public void paymentListRowsOpenTheirPayment() throws Exception {
        // Game 1077 has one added payment way; the list must show three rows, Google Play first
        // and the added MyCard way second.
        server.addGame("1077", KEY, null);
        server.addPaymentWay("1077", "MyCard", "https://pay.example/mycard");
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, "1077", KEY);
        sdk.startPurchase(game, model, callback());
        PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class,
                started(app, PaymentListActivity.class.getName())).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // RecyclerView makes its child views only after measure and layout; the 2000-pixel height
        // leaves room for the rows read by getChildAt.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Google Play", ((TextView) rows.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        rows.getChildAt(1).performClick();
        Intent page = nextIntent(MemberArticleActivity.class.getName());
        assertEquals("https://pay.example/mycard", page.getStringExtra("INTENT_URL"));
        rows.getChildAt(0).performClick();
        Intent iab = nextIntent(IcanIabActivity.class.getName());
        assertEquals(model.getProductId(), ((IabModel) iab.getParcelableExtra("extra_model")).getProductId());
    }

    @Test
    public void badPurchaseResultsEndInFailWithoutReport() throws Exception {
        // A purchase signed by another key is refused from the buy screen, and again when listed.
        playStore(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        buy(app, startIab());
        assertTrue(error(1).contains("Signature verification failed"));
        // The second start lists the purchase the first buy stored as owned, and its foreign
        // signature makes the inventory query fail.
        startIab();
        assertTrue(error(2).contains("Failed to query inventory"));
        assertEquals(0, payments().size());
    }

    /** A new billing service: the unpaid stand-in, or with a key the paid one of the tests. */
    private void playStore(PrivateKey signer) {
        // onBind(null) of a set-up InAppBillingService gives the unpaid binder.
        bindPlayStore(app, signer == null ? Robolectric.setupService(InAppBillingService.class).onBind(null) : new PaidPlayStore(app, signer));
    }

    private static String base64(KeyPair keys) {
        // The public key in its standard X.509 encoding, as Base64 with no line breaks: the form
        // both the server and the model receive.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private Result callback() {
        // Both callbacks append to results instead of setting info and error, so done() on this
        // object stays false.
        return new Result() {
            @Override
            public void onSuccess(Info info) {
                results.add(info);
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                results.add(errorInfo);
            }
        };
    }

    private IcanIabActivity startIab() {
        sdk.startPurchase(game, model, callback());
        // startPurchase only records the started intent; the test builds the activity from it.
        return Robolectric.buildActivity(IcanIabActivity.class, started(app, IcanIabActivity.class.getName())).setup().get();
    }

    private String error(int count) {
        awaitTime(() -> results.size() >= count);
        // count is 1-based: error(2) waits for two callbacks and returns the second, which must be
        // a fail or the cast throws.
        return ((ErrorInfo) results.get(count - 1)).getErrorString();
    }

    private List<Map<String, String>> payments() {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> p : server.payments()) {
            // Keeps only this test's unique product, since the server and its payments are shared
            // across tests.
            if (model.getProductId().equals(p.get("product_id"))) {
                mine.add(p);
            }
        }
        return mine;
    }

    /** Like await, with the clock running, for the delayed retries. */
    private static void awaitTime(BooleanSupplier condition) {
        // Checks before each round, then moves the looper clock 50 ms so that posted delays run;
        // 1000 rounds cover 50 seconds of looper time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
