package com.mivinix.mastermind.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivinix.mastermind.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app in its host (README "Start"): the Mastermind server stand-in on loopback with the
 * server and analytics URLs pointed at it, a user who signed in earlier, and ModelTesterActivity
 * launched with the manifest's application class, on a screen tall enough for all its controls.
 * The screen is saved to target/screenshots/model_tester.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class ModelTesterStart extends AppTestSupport {

    @Test
    public void startsAndShowsTheTestScreen() throws Exception {
        signIn();
        ModelTesterActivity activity = Robolectric.buildActivity(ModelTesterActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/model_tester.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
        System.out.println("Mastermind test screen, signed in, talking to " + server.getUrl() + ": " + file);
    }
}
