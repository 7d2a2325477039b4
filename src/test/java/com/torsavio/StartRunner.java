/*
 * A Robolectric test used as a launcher. It builds the activity named by the package's launcher
 * intent. Then, for up to ten hops, it idles for 1.5 s, takes the next activity started from the
 * application or from the current screen, and builds that one. The last screen is laid out at
 * 480x800, drawn into a bitmap and saved as target/screen.png, and the visible texts of its view
 * tree are printed. The output therefore shows which screens ran and what the last one displays.
 */
package com.torsavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (stubs/start): it starts the app as Android would, from the manifest's launcher,
 * follows the screens the app itself starts, then writes the screen to target/screen.png and prints its texts.
 * It is left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest's launcher entry, so changing the start
        // screen needs no change here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Activity current = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Ten hops bound the run when screens keep starting one another.
        for (int i = 0; i < 10; i++) {
            Backend.idle(1500);
            // The application's list of started activities is checked first, and the current
            // screen's own list is the fallback.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            // An intent without a component, such as an implicit one, names no class to build, so
            // the walk stops there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            current = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = current.getWindow().getDecorView();
        // Exact specs give the decor view a fixed 480x800 window, so drawing has sizes and
        // positions to work with.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode the draw produces real pixels, so the saved PNG shows the
        // screen.
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + current.getClass().getName() + " -> target/screen.png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Returning here skips the whole subtree of an invisible or gone view, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence; a hint is printed only for an empty field. For example, an
            // empty EditText with the hint "Password" prints "hint: Password".
            if (text != null && text.length() > 0) {
                System.out.println("text: " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("hint: " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
