/*
 * Launch helpers for the other Robolectric tests, plus a manual smoke run. launch resolves the
 * launcher activity from the package manager and drives it through setup. awaitThumbnails idles
 * the main looper until the grid's images arrive. start runs both, then prints each thumbnail's
 * state and draws the decor view into a PNG.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, under Robolectric, prints what the screen shows and writes
 * target/screenshot.png. Its name keeps it out of `mvn test`; run it with
 * mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        awaitThumbnails(grid);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + ", toolbar title: " + activity.getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("Thumbnail " + i + ": " + thumbnail.getWidth() + "x" + thumbnail.getHeight()
                    + (thumbnail.getDrawable() != null ? ", shown" : ", empty"));
        }

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view as setup laid it out.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screenshot));
        File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** Starts the activity that the manifest names as the launcher. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry decides which activity starts; the gallery tests expect
        // Gallery210966.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the views are laid out when
        // this returns.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs the main looper until every thumbnail in the grid has its image, for at most 10 s. */
    static void awaitThumbnails(RecyclerView grid) throws InterruptedException {
        // After 10 s it returns silently, and the caller's own assertions then report the missing
        // images.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // An empty grid counts as not loaded, so the wait cannot end before the adapter binds
            // any cell.
            boolean loaded = grid.getChildCount() > 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                // With &=, loaded stays true only if every thumbnail has a drawable.
                loaded &= ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null;
            }
            if (loaded) {
                return;
            }
        }
    }
}
