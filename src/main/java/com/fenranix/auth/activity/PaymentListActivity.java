/*
 * Shows the payment options passed in by the launching intent as a vertical list and opens a
 * screen for whichever item the user taps. An item with an empty link opens IcanIabActivity with
 * its IabModel, while an item with a link opens MemberArticleActivity with that URL. The close
 * icon just finishes the screen.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenranix.auth.R;
import com.fenranix.auth.adapter.MyAdapter;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.PaymentParcelable;
import com.fenranix.auth.utils.StringUtils;

public class PaymentListActivity extends AppCompatActivity {

    /**
     * Extra keys: EXTRA_PAYMENT is read from this screen's own intent, while the other two are
     * written into intents for the screens opened from the list.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_PAYMENT = "extra_payment";
    private static final String EXTRA_MODEL = "extra_model";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_list);

        // The launching intent must carry a PaymentParcelable under EXTRA_PAYMENT, since its item
        // list is read without a check.
        PaymentParcelable paymentParcelable = getIntent().getParcelableExtra(EXTRA_PAYMENT);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MyAdapter adapter = new MyAdapter(this);
        adapter.setData(paymentParcelable.getPaymentItemList());
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new MyAdapter.OnClickListener() {
            @Override
            public void onClick(String link, @NonNull IabModel iabModel) {
                // An empty link selects the in-app billing screen, so the model is passed instead
                // of a URL.
                if (StringUtils.isEmpty(link)) {
                    Intent intent = new Intent(PaymentListActivity.this, IcanIabActivity.class);
                    intent.putExtra(EXTRA_MODEL, iabModel);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PaymentListActivity.this, MemberArticleActivity.class);
                    intent.putExtra(INTENT_URL, link);
                    startActivity(intent);
                }
            }
        });

        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
