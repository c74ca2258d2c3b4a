/*
 * Turns incoming broadcasts into work items for NotificationJobIntentService. Screen unlock
 * becomes "aup" and any intent with a "type" extra becomes "pig". Notification browse, click,
 * delete and action-click broadcasts are forwarded, and other broadcasts are dropped.
 */
package com.syleza.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class NotificationIntentProcessor extends BroadcastReceiver {

    private void forwardIntent(Context context, Intent intent) {

        enqueueJob(context, intent.getAction(), intent.getExtras());
    }

    /**
     * Builds a fresh intent so only the given action and extras reach the service; either may be
     * null and is then left out.
     */
    private void enqueueJob(Context context, String action, Bundle extras) {
        Intent intent = new Intent(context, NotificationJobIntentService.class);
        if (action != null)
            intent.setAction(action);
        if (extras != null)
            intent.putExtras(extras);
        NotificationJobIntentService.enqueueWork(context, intent);
    }

    private boolean isNotificationAction(String action) {
        SdkUtils.log(LogLevel.DEBUG, "NotificationIntentProcessor", "Action - %s ", action);
        // Decided by SdkUtils.containsAny over the four names; a null action is passed to it
        // unchanged.
        return SdkUtils.containsAny(action, "notification_browsed", "notification_clicked", "notification_deleted", "actionClicked");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationIntentProcessor", "inside user is present");
            enqueueJob(context, "aup", null);
        } else {

            // Every broadcast other than unlock clears skipNextJob before it is routed.
            NotificationJobIntentService.skipNextJob = false;


            try {
                Bundle notificationExtras = intent.getExtras();
                // A "type" extra takes priority over the action: the whole bundle goes out as
                // "pig" whatever the action is.
                if (notificationExtras != null && notificationExtras.containsKey("type")) {
                    enqueueJob(context, "pig", notificationExtras);
                } else {
                    String action = intent.getAction();

                    if (!isNotificationAction(action))
                        return;

                    if ("notification_deleted".equals(action)) {
                        Bundle bundle = new Bundle();
                        // Deletion forwards only the notification id, 0 when absent, and drops the
                        // other extras.
                        bundle.putInt(SdkConstants.NOTIFICATION_ID, intent.getIntExtra(SdkConstants.NOTIFICATION_ID, 0));
                        enqueueJob(context, "notification_deleted", bundle);
                        return;
                    }
                    SdkUtils.log(LogLevel.DEBUG, "NotificationIntentProcessor", "deepLink::: " + intent.getStringExtra(SdkConstants.DEEP_LINK));
                    if (intent.hasExtra(SdkConstants.DEEP_LINK)) {
                        Uri deepLink = Uri.parse(intent.getStringExtra(SdkConstants.DEEP_LINK));

                        SdkUtils.log(LogLevel.DEBUG, "NotificationIntentProcessor", deepLink.getScheme() + " ::scheme " + "notify".equals(deepLink.getScheme()));
                        // Every intent with a deep link gets "pn" set to true before it is
                        // forwarded, on both the "notify" scheme path and the path that falls
                        // through.
                        intent.putExtra("pn", true);
                        if ("notify".equals(deepLink.getScheme())) {
                            enqueueJob(context, intent.getAction(), intent.getExtras());
                            return;
                        }
                    }

                    forwardIntent(context, intent);
                }
            } catch (Exception e) {
                SdkUtils.log(LogLevel.DEBUG, "NotificationIntentProcessor", "Exception - %s", e);

            }

        }

    }
}
