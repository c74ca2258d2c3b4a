package com.syleza.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

public class QGEmailActivity extends Activity {

    private int getResourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * The first email is stored as qgEmail. Repeats are skipped, and each later new email uses its
     * array index, so numbers can have gaps: [a, b, a, c] gives qgEmail=a, qgEmail1=b, qgEmail3=c.
     */
    private void logAccountEmails() {
        String[] accountEmails = AccountUtils.getAccountEmails(this);
        if (accountEmails == null || accountEmails.length == 0)
            return;
        QG.getInstance(this).logProfile("qgEmail", accountEmails[0]);
        Set<String> uniqueEmails = new HashSet<>();
        uniqueEmails.add(accountEmails[0]);
        for (int i = 1; i < accountEmails.length; i++) {
            if (uniqueEmails.add(accountEmails[i])) {
                QG.getInstance(this).logProfile("qgEmail" + i, accountEmails[i]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name in the app's own resources.
        setContentView(getResourceId("activity_qgemail", "layout"));

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS}, 654321);
        } else {
            logAccountEmails();
            NotificationJobIntentService.enqueueJob(this, NotificationJobIntentService.WORK_ID);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 654321: {
                // If permission is denied, nothing is logged and the activity stays open.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logAccountEmails();
                    NotificationJobIntentService.enqueueJob(this, NotificationJobIntentService.WORK_ID);
                    finish();
                }
            }
        }
    }
}
