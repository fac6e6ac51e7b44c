/*
 * Starts StubServer, prepares the device, and launches Main with a launcher intent, then the first
 * activity Main started, if any. Each screen goes through show, which prints the visible text
 * views and saves a 480 by 800 PNG of the decor view under target, named after the activity's
 * class.
 */
package com.norvenia.photoroulette;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvenia.photoroulette.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not a test (surefire leaves it out): the host's part only. It runs the stand-in server, sets
 * up the device, launches Main as the launcher does, follows the screen it opens, and prints and saves each screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // 80 and 443 are the default HTTP and HTTPS ports. The finally block stops the server even
        // when launching or drawing fails.
        StubServer server = StubServer.start(80, 443);
        try {
            Device.setUp();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName("com.norvenia.photoroulette", Main.class.getName()));
            // setup runs create, start, postCreate, resume and visible, so Main's startup work has
            // run before it is shown.
            Activity screen = Robolectric.buildActivity(Main.class, launch).setup().get();
            show(screen);
            // Only the first started activity is followed; any later starts stay queued.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, next).setup().get());
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Finishing is flagged because a screen may close itself during setup and still be drawn.
        System.out.println("Screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root);
        // The decor view is measured and laid out by hand at exactly 480 by 800, matching the
        // bitmap, so the picture has a fixed size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed; buttons are TextViews, so their labels
        // show up too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
