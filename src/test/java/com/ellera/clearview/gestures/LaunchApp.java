/*
 * Starts the app the way a launcher would. It asks the package manager for the package's launch
 * intent, loads that activity class by name, takes it through setup and then lets the main looper
 * run. It prints every visible, non-empty text in the window, lists any other activities the start
 * opened, and draws the decor view into a PNG.
 */
package com.ellera.clearview.gestures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README: `mvn -q test -Dtest=LaunchApp`): the application,
 * then the manifest's MAIN/LAUNCHER activity, created, resumed and visible, without the licence
 * key. Prints the texts the screen shows and saves a screenshot to target/launch-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of a real 50 ms sleep and 500 ms of looper time give background threads
        // about a second of wall time to post their results, and give delayed messages ten seconds
        // of looper time to run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }

        System.out.println("Started " + launcher.getSimpleName() + " (" + app.getPackageName() + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Drains the queue of started activities, so each one opened during the start is printed
        // once.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  it also opened: " + next.getComponent().getShortClassName());
        }

        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.DKGRAY); // what a see-through screen shows over
        root.draw(canvas);
        File file = new File("target/launch-screen.png");
        // mkdirs creates the target directory if it is missing; PNG is lossless, so the quality
        // value of 100 has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so only what the screen shows is printed,
        // in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
