/*
 * Resolves one activity class, starts it in Robolectric and lets it run for about 101 simulated 16
 * ms frames while TestSupport.Host serves the services it starts. It then walks the window's view
 * tree and prints the visible non-empty texts depth-first. Finally it draws the decor view into a
 * bitmap and saves it as a PNG.
 */
package com.ixlerel.dev14664.app669053;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts a screen as the system does, with the app's services
 * run for it, prints the texts it shows and writes a picture of it to target/screen.png.
 * -Dscreen=<activity class name> picks the screen; the default is the launcher's first screen.
 * Surefire runs it only when asked for with -Dtest=StartScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        TestSupport.Host host = new TestSupport.Host();
        String name = System.getProperty("screen", "");
        // With no -Dscreen value, the launcher entry is used; get(0) throws when the package
        // declares no launcher activity.
        if (name.isEmpty()) {
            ResolveInfo launcher = host.app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName()), 0).get(0);
            name = launcher.activityInfo.name;
        } else if (!name.contains(".")) {
            name = host.app.getPackageName() + "." + name;
        }
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
        // setup() takes the activity through create, start, resume and visible before get()
        // returns it.
        Activity activity = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_MAIN).setClassName(host.app, name)).setup().get();
        // A one-element array lets the lambda count the rounds; the check first sees 1 and is true
        // at 101, so 101 rounds of 16 ms run.
        int[] frames = { 0 };
        host.runUntil(() -> ++frames[0] > 100);

        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + name);
        printTexts(root);
        // createBitmap rejects a zero width or height, so the decor view must have been laid out
        // by now.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and opening fails if target does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE target/screen.png " + root.getWidth() + "x" + root.getHeight());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("TEXT " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
