/*
 * Sends Firebase data messages to the game's messaging service and reads the notifications it
 * posts from the shadow NotificationManager. Each test launches the game first. push builds one
 * MESSAGING_EVENT intent from key/value pairs and runs one start command; notifications lists
 * everything posted so far.
 */
package com.mellaren.of.notifies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mellaren.of.GameTestBase;
import com.mellaren.of.kings.EmpireActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Pushes become local notifications. */
public class FirebaseCustomMessagingServiceTest extends GameTestBase {

    /** cok_push wins over alert; the notification is titled with warz_app_name and opens the game. */
    @Test
    public void pushPostsNotification() {
        launch();
        // Both cok_push and alert are present. The shown text comes from cok_push with its outer
        // spaces trimmed, and cok_push_type is carried into the intent that opens the game.
        push("cok_push", " Castle attacked ", "alert", "other", "cok_push_type", "3");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Kings", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Castle attacked", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EmpireActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("org.dalvaria.stac.empire.intent.action.IF", open.getAction());
        assertEquals("3", open.getStringExtra("cok_push_type"));
    }

    /** clearall removes the earlier notifications; big_pic_push shows its picture; a push without text posts nothing. */
    @Test
    public void pushOptions() throws Exception {
        launch();
        // Only this push posts: the next has an empty alert and the one after has no text key, so
        // the count stays at one.
        push("alert", "first");
        push("alert", "");
        push("other", "no text");
        assertEquals(1, notifications().size());
        File picture = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // clearall removes "first" before this one is posted, so the count is still one.
        // big_pic_push with bigPictureUri attaches the PNG as the expanded picture.
        push("alert", "second", "clearall", "1", "big_pic_push", "1", "bigPictureUri", picture.getPath());
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("second", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.get(0).extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    /** Delivers a data message to the app's messaging service, as Firebase does. */
    private void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        // The data is read in pairs; an odd count would throw on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // The service handles the intent inside startCommand, so the assertions that follow can
        // read the notifications at once.
        Robolectric.buildService(FirebaseCustomMessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
