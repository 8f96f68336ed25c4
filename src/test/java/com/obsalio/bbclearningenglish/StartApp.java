/*
 * Opens SplashActivity, then loops: each activity that Host.follow returns becomes the current one
 * and is described on standard output. On the intro screen SKIP is clicked before the next step.
 * When follow returns null, the last activity's window is drawn into target/screen.png.
 */
package com.obsalio.bbclearningenglish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obsalio.bbclearningenglish.activity.SplashActivity;
import com.obsalio.bbclearningenglish.appintro.MyIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app from its launcher activity under Robolectric, follows the screens it
 * opens, then prints what the screen shows and writes a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        // The loop stops as soon as follow returns null, so the picture always shows the last
        // screen reached.
        for (Activity next = Host.follow(activity); next != null; next = Host.follow(activity)) {
            activity = next;
            Host.settle();
            for (String line : Host.describe(activity)) System.out.println(line);
            if (activity instanceof MyIntro) {
                System.out.println("(the user taps SKIP)");
                // Clicking SKIP here stands for the user's tap, so the next follow call leaves the
                // intro.
                activity.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
            }
        }
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which a window that was never laid
        // out would have, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png);
    }
}
