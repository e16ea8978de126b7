/*
 * Drives one start of the app instead of testing it: the order service is bound, HomeActivity is
 * created, and for 50 rounds queued main-looper work runs and each page the app starts becomes the
 * new top. The top page's decor view is then drawn into a bitmap and saved as a PNG at the path
 * given, with a default under target.
 */
package com.sydalio.daijia.alliance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): boots App and the launcher page as Android would, follows the
 * pages the app opens, and writes the screen on top to the PNG named by -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
        Activity top = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // let the first requests answer and the pages they open come up
        for (int i = 0; i < 50; i++) {
            // Each round runs what is queued once and sleeps 20 ms, so the app gets at least about
            // a second of real time for its first answers.
            AppHost.waitFor(() -> true);
            Thread.sleep(20);
            // openNext takes one started page per call, so two pages started in the same round
            // come up in consecutive rounds.
            Activity next = AppHost.openNext();
            if (next != null) {
                top = next;
            }
        }
        // The target directory must exist, or FileOutputStream throws.
        writePng(top, System.getProperty("start.png", "target/first-screen.png"));
    }

    static void writePng(Activity page, String path) throws Exception {
        View root = page.getWindow().getDecorView();
        // The size comes from the layout that setup performed; a width or height of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // With the class's NATIVE graphics mode, drawing to a Canvas produces real pixels rather
        // than an empty bitmap.
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: " + page.getClass().getSimpleName() + " -> " + path);
    }
}
