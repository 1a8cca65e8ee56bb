/*
 * Renders the main screen without a device and writes it to an image file. The database is reset
 * to the sample notes, MainActivity is launched with a bound PinService, and the window's decor
 * view is laid out at 480 by 800 pixels. That view is then drawn into a bitmap, which NATIVE
 * graphics mode fills with real pixels.
 */
package com.cytetro.miminote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cytetro.miminote.activity.MainActivity;
import com.cytetro.miminote.provider.NoteDatabaseHelper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: MainActivity under Robolectric, on the sample notes, its screen
 * saved as target/main-activity.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainActivity {

    @Test
    public void start() throws Exception {
        // The reset runs before the launch so that the first loadNotes reads the fresh data.
        new NoteDatabaseHelper(Notes.app()).resetDatabase();
        MainActivity activity = Notes.launch();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream creates no folders,
        // so target must already exist.
        try (OutputStream out = new FileOutputStream("target/main-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
