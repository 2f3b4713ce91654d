package com.mimerex.jieyou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the program as its host would: the stand-in server (by AppTestRunner), then SplashActivity, whose own start
 * code opens MainActivity. Prints the activity showing and writes a screenshot of it. Run with the README's start
 * command; it is not part of the test suite.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws IOException {
        Activity showing = JobSupport.startApp();
        // Gives SplashActivity's start code time to open MainActivity and lets layout run.
        // createBitmap below throws if the decor view still has zero width or height.
        JobSupport.idle(1000);
        View root = showing.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and is made absolute so the printed path
        // can be opened as it stands.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + showing.getClass().getName());
        System.out.println("Screenshot: " + file);
    }
}
