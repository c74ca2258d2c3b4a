/*
 * Static entry points that run purchase work on the UI thread of the IF singleton activity.
 * queryHistoryPurchase and payPal each post a Runnable through runOnUiThread. payPal opens a
 * chooser dialog whose two image buttons parse the same JSON exchange item. The Alipay button
 * builds and signs an order string; the PayPal button fills a PayItemData and hands it to
 * PlatformPay. Both set PlatformPay.last_product_id from the item first, and each catches its own
 * errors inside the click handler.
 */
package com.mellaren.of.jni;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.mellaren.of.pay.PayAlipay;
import com.mellaren.of.pay.PlatformPay;
import com.fenranix.zle.R;

import java.net.URLEncoder;

import org.dalvaria.IF.IF;
import org.dalvaria.stac.empire.pay.PayItemData;
import org.dalvaria.util.CommonUtil;
import org.json.JSONObject;

public class Jni {
    public static void trackEvent(String event, String eventValue) {
    }

    public static void queryHistoryPurchase() {
        Log.d("Zgirls4", "Zgirls4 queryPurchaseOrder start");
        IF.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // m_payment may be null when no payment backend is set up; the query is then
                    // skipped, but the finish line is still logged.
                    if (IF.getInstance().m_payment != null) {
                        IF.getInstance().m_payment.queryPurchaseOrder();
                    }

                    Log.d("Zgirls4", "Zgirls4 queryPurchaseOrder finish");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private static void doPlatformLogin() {
    }

    public static void payPal(final String jsonExchangeItem, final String userId) {
        Log.d("debug", "payPal or alipay");
        IF activity = IF.getInstance();
        // With no activity there is no UI thread or context to build the dialog, so the request is
        // dropped after logging.
        if (activity == null) {
            Log.d("debug", "activity == null");
        } else {
            Log.d("debug", "payClicked.call runOnUiThread");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Jni.alertSelectDialog(jsonExchangeItem, userId);
                }
            });
        }

    }

    private static void alertSelectDialog(final String jsonExchangeItem, final String userId) {
        LayoutInflater factory = LayoutInflater.from(IF.getInstance());
        // Inflated with a null parent, so the view has no layout params until setView attaches it
        // to the dialog.
        View textEntryView = factory.inflate(R.layout.alert_pay_select_dialog, null, false);
        ImageButton imageAlipay = (ImageButton) textEntryView.findViewById(R.id.imageAlipay);
        ImageButton imagePaypal = (ImageButton) textEntryView.findViewById(R.id.imagePaypal);
        final AlertDialog dlg = (new AlertDialog.Builder(IF.getInstance(), AlertDialog.THEME_HOLO_LIGHT)).setTitle("Payment type select").setView(textEntryView).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create();
        // The dialog is shown before the button listeners are attached; each handler captures dlg
        // so it can dismiss the chooser before it does any work.
        dlg.show();
        imageAlipay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("debug", "imageAlipay");
                dlg.dismiss();

                try {
                    Log.d("debug", jsonExchangeItem);
                    JSONObject jsonData = new JSONObject(jsonExchangeItem);
                    String strDesc = "钻石" + jsonData.optString("gold_doller", "");
                    String orderId = "Alipay" + PayAlipay.getOutTradeNo() + jsonData.optString("product_id");
                    // A missing or non-numeric "dollar" field throws here, and the empty catch
                    // below ends the Alipay branch silently.
                    float price = CommonUtil.getPaidAmount("CNY", Float.parseFloat(jsonData.getString("dollar")));
                    String strPrice = String.valueOf(price);
                    // Truncates rather than rounds to at most two decimals: for "6.4899" the dot
                    // is at 1 and 1+3=4 < 6, giving "6.48"; for "6.5", 4 < 3 is false, so the
                    // string stays as it is.
                    int index = strPrice.indexOf(".");
                    if (index + 3 < strPrice.length()) {
                        strPrice = strPrice.substring(0, index + 3);
                    }

                    PlatformPay.last_product_id = jsonData.optString("product_id", "");
                    String orderInfo = PayAlipay.getOrderInfo("钻石", strDesc, strPrice, orderId);
                    Log.d("debug", orderInfo);
                    // The signature is URL-encoded as UTF-8 and then appended in quotes after the
                    // order fields.
                    String sign = URLEncoder.encode(PayAlipay.sign(orderInfo), "UTF-8");
                    String info = orderInfo + "&sign=\"" + sign + "\"&" + PayAlipay.getSignType();
                } catch (Exception e) {
                    ;
                }

            }
        });
        imagePaypal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("debug", "imagePaypal");
                dlg.dismiss();

                try {
                    Log.d("debug", jsonExchangeItem);
                    JSONObject jsonData = new JSONObject(jsonExchangeItem);
                    PayItemData payItem = new PayItemData();
                    // getString is used here, unlike optString in the Alipay branch, so a missing
                    // id, dollar, gold_doller or product_id throws and no payment starts.
                    // gold_doller must also be an integer string.
                    payItem.setExchangeId(jsonData.getString("id"));
                    payItem.setPrice(Float.parseFloat(jsonData.getString("dollar")));
                    payItem.setGold(Integer.parseInt(jsonData.getString("gold_doller")));
                    payItem.setUid(userId);
                    payItem.setChannel("PayPal");
                    PlatformPay.last_product_id = jsonData.getString("product_id");
                    (new PlatformPay()).pay(payItem);
                } catch (Exception e) {
                    Log.d("debug", e.getMessage());
                }

            }
        });
    }
}
