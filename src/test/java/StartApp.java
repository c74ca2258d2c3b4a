/*
 * A Robolectric test that walks through a full app start. It registers a game with two products on
 * the platform server, launches the launcher activity and asks the publish channel to log in. It
 * then builds whichever activity that login started. Between steps, settle runs posted work and
 * waits, and at the end the test prints the engine calls and visible texts and renders the screen
 * to a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.AuthTestBase;
import com.fenranix.zle.R;
import com.mellaren.of.PayGoogle;
import com.mellaren.of.kings.EmpireActivity;

import org.cocos2dx.ext.Native;
import org.dalvaria.util.GameContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.PlatformServer;

/**
 * The start (mvn -q test -Dtest=StartApp): launches the app in Robolectric against the stand-in
 * servers, does the engine's part (the game asks its publish channel to log in), prints the screen
 * that shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AuthTestBase.mainThreadRetrofit();
        Application app = RuntimeEnvironment.getApplication();
        // The platform server is given the same security_core_key string that SecurityCore reads,
        // so sessions it issues can be decrypted by the app.
        PlatformServer platform = PlatformServer.shared(app.getString(R.string.security_core_key));
        platform.addGame("YOUR_APP_ID", "YOUR_APP_KEY", PayGoogle.Encoded_Public_key);
        platform.addProduct("YOUR_APP_ID", "gold_1", "0.99");
        platform.addProduct("YOUR_APP_ID", "gold_2", "4.99");
        AuthTestBase.pointAnalytics();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start, resume and becoming visible, so
        // IF.onCreate has set the instance and the channel before login.
        Robolectric.buildActivity(EmpireActivity.class, launcher).setup();
        settle();
        // Called only after settle, once the launch's posted work has run.
        GameContext.getGamePublisher().doLogin();
        settle();
        // This takes the intent the shadow application recorded for the activity that login
        // started. If login started none, this is null and the next line throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Robolectric does not run a started activity by itself, so the test builds the class that
        // the intent names.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();

        System.out.println("Engine was handed: " + Native.calls());
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // The decor view has a size only after setup lays it out, and a zero width or height would
        // make createBitmap throw. The NATIVE graphics mode on the class is what lets draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** Lets the HTTP answers and posted work land. */
    private static void settle() throws InterruptedException {
        // 100 rounds of running the main looper, with a 10 ms sleep each, take at least a second.
        // This gives background threads time to post their results to the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A hidden view is skipped along with all its children. Button is checked before TextView
     * because it is a TextView subclass. A TextView with empty text and an ImageView without an id
     * print nothing, and only ViewGroups are descended into.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println("  <image " + view.getResources().getResourceEntryName(view.getId()) + ">");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
