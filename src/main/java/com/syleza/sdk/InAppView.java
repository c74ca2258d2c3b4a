package com.syleza.sdk;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app campaign shown over the activity: a card with the campaign's icon, "title" and
 * "message", and a close button that hides the view.
 */
public class InAppView extends FrameLayout {
    JSONObject campaign;
    View cardView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;

    public InAppView(Activity activity) {
        super(activity);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(24, 24, 24, 24);
        iconView = new ImageView(activity);
        card.addView(iconView, new LinearLayout.LayoutParams(96, 96));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        messageView = new TextView(activity);
        messageView.setTextColor(Color.DKGRAY);
        texts.addView(titleView);
        texts.addView(messageView);
        card.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(activity);
        close.setText("×");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        card.addView(close);
        cardView = card;
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Shows the campaign. "margin" keeps the card where the previous view had it; a campaign that
     * is not "expanded" shows one line of its message.
     */
    void bind(JSONObject campaign) {
        this.campaign = campaign;
        titleView.setText(campaign.optString("title"));
        messageView.setText(campaign.optString("message"));
        messageView.setMaxLines(campaign.optBoolean("expanded", false) ? Integer.MAX_VALUE : 1);
        cardView.setY((float) campaign.optDouble("margin", 0));
        File icon = ResourceDownloader.getFile(getContext(), campaign.optString("icon"), SdkConstants.RESOURCE_DIRECTORY);
        if (icon.exists()) {
            iconView.setImageBitmap(BitmapFactory.decodeFile(icon.getPath()));
        }
    }

    /** Logs the event for this campaign, with its notificationId as parameter. */
    void logEvent(String eventName) {
        try {
            QG.getInstance(getContext()).logEvent(eventName,
                    new JSONObject().put("notificationId", campaign.optInt("notificationId")));
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEBUG, "InAppView", "JSONException in logging %s", eventName);
        }
    }
}
