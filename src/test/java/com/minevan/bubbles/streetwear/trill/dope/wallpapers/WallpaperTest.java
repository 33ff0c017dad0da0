/*
 * Robolectric tests of the set-as-wallpaper item, chosen through the grid helpers in
 * Gallery210966Test. With the storage permission granted, the photo must be copied to a pictures
 * folder and offered through an ATTACH_DATA chooser. Without it, a request comes first and a grant
 * resumes the same photo. The rationale dialog must request only on its positive button. When no
 * chooser resolves, the wallpaper is set directly and the change toast shows once. Each test
 * grants or withholds the permission itself before launching.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Compared with the permission the activity actually asks for.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    final Application application = RuntimeEnvironment.getApplication();
    /**
     * Public pictures folder where the copies are expected.
     */
    final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Streetwear Wallpapers");

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItThroughAChooser() throws Exception {
        // Granted first, so choosing the item copies at once with no request.
        shadowOf(application).grantPermissions(STORAGE);
        Activity activity = StartApp.launch();
        // Position 1, group 1: the wallpaper item of the second photo.
        Gallery210966Test.selectContextItem(activity, 1, 1);

        File copy = new File(folder, "wallpaper.jpg");
        // The copy must match the asset byte for byte, so no re-encoding is allowed.
        assertArrayEquals(Gallery210966Test.readAll(activity.getAssets().open(photo(activity, 1))),
                Gallery210966Test.readAll(new FileInputStream(copy)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Masks just the two grant flags, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The ATTACH_DATA data must be a MediaStore image row whose content is the copied file.
        assertMediaStoreRow(attach.getData(), copy);

        // A second set keeps the first copy and finds the free name beside it.
        Gallery210966Test.selectContextItem(activity, 1, 1);
        assertTrue(new File(folder, "wallpaper1.jpg").isFile());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() throws Exception {
        Activity activity = StartApp.launch();
        Gallery210966Test.selectContextItem(activity, 2, 1);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is the one the grant result below must carry.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started intent; consuming it here leaves
        // the next check to see only what follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A denial or an interrupted request does nothing; a grant resumes the same photo.
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        // Empty arrays model a request interrupted before any answer.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(application).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // The resumed copy holds photo 2's bytes, the photo chosen before the request.
        assertArrayEquals(Gallery210966Test.readAll(activity.getAssets().open(photo(activity, 2))),
                Gallery210966Test.readAll(new FileInputStream(new File(folder, "wallpaper.jpg"))));
    }

    @Test
    public void rationaleDialogRequestsOnlyOnItsPositiveButton() throws Exception {
        // With the rationale flag set, choosing the item shows an explanation dialog before any
        // request.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        Activity activity = StartApp.launch();

        Gallery210966Test.selectContextItem(activity, 0, 1);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog, so no permission request is recorded.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second choice shows a fresh dialog, and only its positive button leads to the request
        // with code 2.
        Gallery210966Test.selectContextItem(activity, 0, 1);
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetDirectlyAndTheChangeToastShowsOnce() throws Exception {
        shadowOf(application).grantPermissions(STORAGE);
        // checkActivities makes starting an unresolvable intent fail, so the chooser cannot start
        // and the direct set runs.
        shadowOf(application).checkActivities(true);
        Activity activity = StartApp.launch();
        Gallery210966Test.selectContextItem(activity, 0, 1);

        // The direct set leaves a system-wallpaper bitmap in the WallpaperManager shadow.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The toast waits for the change broadcast, sent here by hand.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second broadcast must not add a toast, so the count stays at 1.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    static String photo(Activity activity, int position) {
        // Asset path of the photo at that grid position, built from the same folder and array as
        // the gallery.
        return Gallery210966Test.PHOTO_DIR + activity.getResources().getStringArray(R.array.Gallery210966_photo_files)[position];
    }

    void assertMediaStoreRow(Uri uri, File file) throws Exception {
        // The row must belong to the external images table.
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertArrayEquals(Gallery210966Test.readAll(new FileInputStream(file)),
                Gallery210966Test.readAll(application.getContentResolver().openInputStream(uri)));
    }
}
