/*
 * Launches the app once and prints the title and the verse texts of the page shown. It then writes
 * a PNG of the whole window to target/start.png. The NATIVE graphics mode is what lets drawing
 * onto the Canvas produce real pixels.
 */
package org.elvofen.poc.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: launches the app, prints what the reader shows, saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends PocTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = launch();
        System.out.println("Title: " + home.getTitle());
        for (String verse : texts(shownVerses(home), R.id.textViewVerse)) {
            System.out.println(verse);
        }
        View decor = home.getWindow().getDecorView();
        // The bitmap matches the laid-out size of the decor view. The file path is relative to the
        // working directory, and its target folder has to exist for the stream to open.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
