/*
 * Launches MainActivity through a launcher intent and lets the main looper run what setup posted.
 * It then prints one line per university, draws the whole window into a bitmap and writes it as a
 * PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.app.unicaf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.unicaf.mainMenu.MainActivity;
import com.app.unicaf.misc.Globals;
import com.app.unicaf.misc.UniData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric as the launcher does, prints the menu and saves a screenshot to
 * target/screenshots/main.png. Not a test: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Row numbers assume two universities per row: indices 0 and 1 print row 1, and index 2
        // prints row 2. A null logo is reported before the login state is looked at.
        for (int i = 0; i < Globals.modifiedHostOrder.size(); i++) {
            UniData uni = Globals.getUniByIndex(i);
            System.out.println("row " + (i / 2 + 1) + ": " + uni.getLabel() + " (https://" + uni.getHost() + ")"
                    + (uni.getLogo() == null ? ", placeholder logo" : uni.getLoggedIn() ? ", logged in" : ""));
        }

        View root = activity.getWindow().getDecorView();
        // The decor view already has a size here because setup() laid the window out; a zero width
        // or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
