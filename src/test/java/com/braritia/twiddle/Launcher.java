/*
 * main() runs only the start test through JUnitCore, prints each failure's trace and exits with 0
 * on success or 1 otherwise. start() builds the launch intent, starts the local recommendation
 * server, brings the activity up, then waits for the first activity it opens and switches to that
 * one. After further settling it reads the final screen: its texts to standard output and its
 * drawing to a PNG file.
 */
package com.braritia.twiddle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric: TwiddleApp and the launcher activity SplashScreen (or the
 * activity named by the system property start.activity, as `am start -n` does), follows it to the
 * screen it opens, prints that screen's visible texts and writes a screenshot.
 * Extras for the launch intent come from the system property start.extras ("key=value ...").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("start.activity", "com.braritia.twiddle.activities.SplashScreen"));
        // Pairs split on whitespace; a pair without "=" or starting with it is skipped, and the
        // value is everything after the first "=", so "id=a=b" gives key id and value "a=b". An
        // empty property yields one empty pair, which is skipped.
        for (String pair : System.getProperty("start.extras", "").trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        com.example.functions.RecommendationServer.start(RuntimeEnvironment.getApplication());
        Activity screen = start(intent);
        // Up to 100 rounds of about 100 ms of looper time each; only the first started activity is
        // followed, and if none appears the first screen is the one reported.
        for (int step = 0; step < 100; step++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("Opened " + next.getComponent().getClassName() + " " + next.getExtras());
                screen = start(next);
                break;
            }
            settle();
        }
        for (int i = 0; i < 20; i++) settle();
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out decor view still
        // gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes to target under the working directory; FileOutputStream does not create
        // that folder.
        File png = new File(System.getProperty("user.dir"), "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component name, so it must be a class on
        // the test classpath.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void settle() throws InterruptedException {
        // The real sleep gives background threads time to post their results, and idleFor then
        // advances the paused main looper by 100 ms and runs what is due.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
