/*
 * Runs the launcher activity against a stub server on a 360x640 dp xxhdpi screen with native
 * graphics. It then prints every visible non-empty text and saves the window as a PNG. The loop
 * gives background work about three seconds of real time, draining the main looper every 100 ms so
 * that posted results, such as the first page and its pictures, are applied before drawing.
 */
package com.lormedex.feizao;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormedex.feizao.activities.MainActivity;
import com.lormedex.feizao.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the launcher activity, prints the texts on screen and writes the window to
 * target/screen.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the first page comes from the server, its pictures after it
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            // Robolectric's main looper does not run posted tasks on its own; idle runs everything
            // queued so far, including results posted from io threads.
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        View window = activity.getWindow().getDecorView();
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/screen.png");
    }

    /**
     * Walks the view tree depth first, skipping any view that is not VISIBLE together with its
     * whole subtree; a selected text is printed with a "[*] " prefix.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isSelected() ? "[*] " : "    ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
