/*
 * Each pass builds an activity from the intent its predecessor started, beginning with a MAIN
 * intent to AppSplashScreen. It idles the looper, walks the visible view tree for non-empty texts,
 * and draws the decor view to a PNG named by step and class. The loop ends when a screen starts
 * nothing or after ten screens.
 */
package com.torlenex.android.speedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command, not part of the test run: launches AppSplashScreen as a new user
 * would, follows each activity it starts, and prints every screen reached with its visible
 * texts. A picture of each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Class<? extends Activity> screen = AppSplashScreen.class;
        // The ten-step cap stops screens that start each other in a cycle.
        for (int step = 1; screen != null && step <= 10; step++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling lets work posted during startup change the views before they are read.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen " + step + ": " + screen.getSimpleName() + texts);
            // A view not yet laid out has zero size, and createBitmap rejects that, so no picture
            // is taken.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(screens, step + "-" + screen.getSimpleName() + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            // The started intent is reused to build the next screen, so its extras arrive as they
            // would on a device.
            intent = shadowOf(activity).getNextStartedActivity();
            screen = intent == null ? null
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not shown is skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text goes on its own indented line under the screen's heading.
            texts.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
