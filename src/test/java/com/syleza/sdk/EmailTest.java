/*
 * Checks QGEmailActivity. Without GET_ACCOUNTS it stays open and hands no work to the job
 * scheduler. Once the permission is granted it finishes at once and queues a job, and running that
 * job sends the device's email-shaped account names as numbered profile fields.
 */
package com.syleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** QGEmailActivity logs the device's account emails and has them sent. */
public class EmailTest extends SylezaTest {

    @Test
    public void accountEmailsAreSentAsProfileOnceGetAccountsIsGranted() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("ann@example.com", "com.google"));
        // This account name has no @, and the expected profile holds only the two addresses, as
        // qgEmail and qgEmail1.
        shadowOf(accounts).addAccount(new Account("Ann Player", "com.game"));
        shadowOf(accounts).addAccount(new Account("bob@example.com", "com.other"));
        init();
        // init queues work of its own, so it is cleared to leave only what the activity hands
        // over.
        work.clear();
        Activity denied = Robolectric.buildActivity(QGEmailActivity.class).setup().get();
        assertFalse(denied.isFinishing());
        assertTrue(work.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Activity granted = Robolectric.buildActivity(QGEmailActivity.class).setup().get();
        assertTrue(granted.isFinishing());
        // The intent handed to the scheduler carries no action.
        assertEquals(null, work.get(0).getAction());
        runWork();
        // runWork starts the sending, but the batch reaches the server later, so the test waits
        // for a batch that contains qgEmail.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("qgEmail") > 0;
            }
        });
        JSONObject profile = lastBatch().getJSONObject("profile");
        assertEquals("ann@example.com", profile.getString("qgEmail"));
        assertEquals("bob@example.com", profile.getString("qgEmail1"));
    }
}
