package com.lanvanix.alock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.server.StandInServer;

/**
 * The README's start command (not part of the test suite): starts the app as a launcher does,
 * with the stand-in server running, follows the activities it opens, prints the one in front with
 * its visible texts and leaves a screenshot of it in target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        StandInServer.start();
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Activity front = AppHost.launch(com.lanvanix.alock.ui.activities.StartActivity.class, launcher).get();
        // Each follow opens the next started activity. One that is already finishing is passed
        // over, so front stays on the last screen that stayed open.
        for (Activity next = AppHost.follow(); next != null; next = AppHost.follow()) {
            AppHost.settle(500);
            if (!next.isFinishing()) {
                front = next;
            }
        }
        AppHost.settle(1000);
        View root = front.getWindow().getDecorView();
        System.out.println("In front: " + front.getClass().getName());
        printTexts(root);
        // The bitmap is sized from the decor view after the settles above, so the window must be
        // laid out by then. Drawing into it relies on the native graphics mode set on the class.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The -Dscreenshot system property overrides the output path.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        StandInServer.stopRunning();
    }

    private static void printTexts(View view) {
        // Hidden subtrees and empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
