/*
 * Robolectric tests of the gallery, always entered through the launcher activity. They cover the
 * thumbnail grid, the long-press menu, opening a photo, Up navigation, sharing through
 * FileAssetProvider and the tag check in ImageLoadTask. Image loads run on a thread pool and post
 * back to the main looper, so the tests idle that looper, often in a timed loop, before asserting.
 * The static helpers are shared with WallpaperTest.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery210966Test {
    /**
     * Asset folder of both photos and thumbnails; names from the string arrays are appended to it.
     */
    static final String PHOTO_DIR = "Gallery210966/gallery_0/";

    @Test
    public void startShowsTitledGridOfThumbnails() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof Gallery210966);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.Gallery210966_activity_title), toolbar.getTitle().toString());

        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Thumbnails load asynchronously; without waiting, the drawable checks below would see
        // empty views.
        StartApp.awaitThumbnails(grid);
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery210966_photo_index_files);
        // Equality means every thumbnail is bound as a child at once, with none left for
        // scrolling.
        assertEquals(thumbnails.length, grid.getChildCount());
        // Robolectric's 320 px wide screen: an edge of 106 gives 3.02 columns, rounded up to 4 of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // 80 px is the cell edge that follows from the column count above: 320 / 4.
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertShows(activity, PHOTO_DIR + thumbnails[i], thumbnail);
        }
        // The ad area must stay hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void longPressShowsContextMenuOfWallpaperAndShare() throws Exception {
        Activity activity = StartApp.launch();
        AlertDialog menu = openContextMenu(activity, 2);
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListView items = menu.getListView();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItemAtPosition(0);
        MenuItem share = (MenuItem) items.getItemAtPosition(1);
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        // Group 1 marks the wallpaper item and group 3 the share item. selectContextItem picks by
        // these groups because both items share id 2.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void tapOpensThatPhoto() throws Exception {
        Activity activity = StartApp.launch();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Clicking position 1 must start the detail screen with index_position 1.
        grid.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery210966_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        // Robolectric only records started intents, so the detail screen is built by hand from the
        // captured one.
        Activity content = Robolectric.buildActivity(Gallery210966_Content.class, started).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        // Waits up to 10 s in 10 ms steps, idling the main looper so the load task's onPostExecute
        // can run.
        for (long end = System.currentTimeMillis() + 10000;
                photo.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] photos = content.getResources().getStringArray(R.array.Gallery210966_photo_files);
        assertShows(content, PHOTO_DIR + photos[1], photo);
    }

    @Test
    public void upGoesFromPhotoToGalleryWhichHasNoUp() throws Exception {
        AppCompatActivity gallery = (AppCompatActivity) StartApp.launch();
        // The launcher screen is the gallery itself, so it shows no Up arrow and leaves the home
        // item unhandled.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertFalse(shadowOf(gallery).clickMenuItem(android.R.id.home));
        assertNull(shadowOf(gallery).getNextStartedActivity());

        Intent open = new Intent(gallery, Gallery210966_Content.class).putExtra("index_position", 0);
        AppCompatActivity content = Robolectric.buildActivity(Gallery210966_Content.class, open).setup().get();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // True because onOptionsItemSelected found a parent class and handled Up itself.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(content).getNextStartedActivity();
        assertEquals(Gallery210966.class.getName(), up.getComponent().getClassName());
        // AndromoActivity's Up handling needs both the flag and the finished detail screen.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(content.isFinishing());
    }

    @Test
    public void shareOffersTheAssetThroughFileAssetProvider() throws Exception {
        Activity activity = StartApp.launch();
        // Position 1, group 3: the share item of the second photo.
        selectContextItem(activity, 1, 3);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String asset = PHOTO_DIR + activity.getResources().getStringArray(R.array.Gallery210966_photo_files)[1];
        // The provider authority followed by the asset path, which FileAssetProvider maps back to
        // the asset.
        assertEquals("content://com.minevan.bubbles.streetwear.trill.dope.wallpapers.provider.FileAssetProvider/"
                + asset, stream.toString());
        // The bytes read through the provider must equal the raw asset bytes, which proves the
        // path mapping end to end.
        assertArrayEquals(readAll(activity.getAssets().open(asset)),
                readAll(activity.getContentResolver().openInputStream(stream)));
        try {
            // An absent asset must raise FileNotFoundException instead of returning a stream.
            activity.getContentResolver().openInputStream(Uri.parse(stream + ".missing"));
            fail("a missing asset was served");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void loadTaskSetsTheImageOnlyWhileTheViewStillWaitsForIt() throws Exception {
        Activity activity = StartApp.launch();
        String asset = PHOTO_DIR + activity.getResources().getStringArray(R.array.Gallery210966_photo_files)[2];
        // Two views load the same asset: one tag names it, and the other names a different image,
        // as a recycled view's would.
        ImageView waiting = new ImageView(activity);
        ImageView recycled = new ImageView(activity);
        waiting.setTag(asset);
        recycled.setTag(PHOTO_DIR + "another.jpg");
        // get() waits for doInBackground, but onPostExecute is only posted to the main looper; the
        // idle below runs it.
        new ImageLoadTask(waiting, asset).execute().get();
        new ImageLoadTask(recycled, asset).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertShows(activity, asset, waiting);
        // A match also clears the tag.
        assertNull(waiting.getTag());
        // The mismatched view gets no drawable and keeps its own tag, though its task ran.
        assertNull(recycled.getDrawable());
        assertEquals(PHOTO_DIR + "another.jpg", recycled.getTag());
    }

    /** Long-presses the grid cell at that position and returns the context menu's dialog. */
    static AlertDialog openContextMenu(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // True only if a long-click listener consumed the press.
        assertTrue(grid.getChildAt(position).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The context menu is read as the latest AlertDialog after the looper has processed its
        // display.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        return menu;
    }

    /** Chooses the item of that group in the context menu of the grid cell at that position. */
    static void selectContextItem(Activity activity, int position, int group) {
        ListView items = openContextMenu(activity, position).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Matched by group, since id and order do not identify the item.
            if (((MenuItem) items.getItemAtPosition(i)).getGroupId() == group) {
                shadowOf(items).performItemClick(i);
                // Idling lets work posted by the selection run before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when the menu has no item of that group.
        throw new AssertionError("no item of group " + group);
    }

    static void assertShows(Activity activity, String asset, ImageView view) throws IOException {
        // Any other drawable type fails here, before the pixel comparison.
        assertTrue(asset + " not shown", view.getDrawable() instanceof BitmapDrawable);
        // The asset is decoded afresh and compared pixel by pixel, so the view must show exactly
        // that image.
        Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open(asset));
        assertTrue(asset + " not shown", expected.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream; each pass copies only the n bytes actually read.
        for (int n; (n = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        // Closes the stream it was given, so callers pass a fresh one each time.
        input.close();
        return bytes.toByteArray();
    }
}
