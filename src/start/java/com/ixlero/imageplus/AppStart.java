package com.ixlero.imageplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.AppHost;

/**
 * The start: launches the app from its launcher inside Robolectric, with the server stand-in
 * running, and writes the screen it shows to target/screen.png. Run by the README's start
 * command (mvn test -Dtest=AppStart), not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.create().launch();
        View screen = host.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("basedir", "."), "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + host.top().getClass().getSimpleName() + " written to " + file.getAbsolutePath());
    }
}
