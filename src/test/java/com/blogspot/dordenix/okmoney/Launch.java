package com.blogspot.dordenix.okmoney;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.blogspot.dordenix.okmoney.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the launcher's part (README: "Start the app"): starts the app with the MAIN/LAUNCHER
 * intent, lets the main looper settle, prints the toolbar's title and saves what the screen shows
 * to target/screen.png. Not one of the tests: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws IOException {
        MainActivity act = AppRun.start();
        // Runs the main looper first, because createBitmap below throws if the decor view still
        // has a width or height of 0.
        AppRun.idle(1000);
        View screen = act.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws. PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + AppRun.title(act) + "; screen saved to target/screen.png");
    }
}
