/*
 * Shows the bundled gallery images as a grid of square thumbnails and lets the user open one, set
 * it as wallpaper or share it. PhotoAdapter turns an index array of file names into asset paths
 * and thumbnails, and each PhotoViewHolder reports taps to onPhotoClicked and builds the
 * long-press menu. onContextItemSelected then dispatches on the menu group: the wallpaper branch
 * may first ask for external-storage write permission and resume in onRequestPermissionsResult
 * through pendingItemId. setWallpaper either streams the asset to WallpaperManager or copies it to
 * public storage and offers it through a chooser. The wallpaperSetPending flag is shared with a
 * receiver that is registered in onCreate and unregistered in onDestroy.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery210966 extends AndromoActivity implements ItemClickListener {
    /**
     * Evaluated once, when the class loads. It is static so that the static nested holder class
     * can read it when deciding which menu entries and listeners to install.
     */
    private static boolean wallpaperEnabled = !FeatureChecker.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * -1 means no theme has been resolved yet; onCreate fills it in from ThemeHelper only in that
     * case.
     */
    int themeId = -1;
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int selectedIndex = -1;
    /**
     * Adapter position of the image waiting to become the wallpaper. It is stored before any
     * permission request so that onRequestPermissionsResult can finish the job after the system
     * dialog returns.
     */
    private int pendingItemId;
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on failure. The
     * receiver shows its success toast only while it is raised, so wallpaper changes made
     * elsewhere stay silent.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Both values are derived from the display size in onCreate; thumbnailSize ends up as the cell
     * edge that is passed to the adapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a list and 1 a grid; any other value falls back to a list in onCreate.
     */
    private int layoutMode = 1;
    /**
     * Request code used by the rationale dialog's listener. onRequestPermissionsResult reacts only
     * to code 2, which is the value assigned before each request.
     */
    int permissionRequestCode;

    private Uri saveWallpaperImage(int imageId, boolean isForWallpaper) {
        String assetUri = getPhotoPath(imageId);
        Uri outputUri = null;
        File outputFile = null;
        String title;
        String extension;

        // An empty path means the photo-files array has no name at this index, so nothing is
        // copied and null is returned.
        if (assetUri != "")
        {
            final Uri uri = Uri.parse(assetUri);

            if (uri != null)
            {
                String imageName = uri.getLastPathSegment();
                title = "image";
                extension = imageName.substring( imageName.lastIndexOf(".") );

                if (isForWallpaper) {
                    if (imageName == null || "".equals(imageName)) {
                        title = "wallpaper";
                        extension = ".jpg";
                    } else
                    {
                        title = "wallpaper";
                        extension = imageName.substring( imageName.lastIndexOf(".") );
                    }
                }
                else
                {
                    // Use the photo filename if available
                    if (imageName != null && !"".equals(imageName)) {
                        title = imageName;            // Title of stored photo
                        extension = imageName.substring(imageName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                }

                File appPhotosDir = null;

                // Pick the public pictures folder for saved images
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appPhotosDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Streetwear Wallpapers");
                }
                else {
                    appPhotosDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Streetwear Wallpapers");
                }

                // create folder if it does not exist
                if (!appPhotosDir.exists()) {
                    // The result of mkdirs is not checked. If the folder is missing, opening the
                    // output file throws an IOException, and the catch below handles that like any
                    // other failed copy.
                    appPhotosDir.mkdirs();
                }

                String photoPath = appPhotosDir.getAbsolutePath();
                String outputPath = null;

                if (photoPath != null) {
                    outputPath = uniqueFilePath(photoPath, title, extension);
                }

                if (outputPath != null) {
                    outputUri = Uri.parse(outputPath);

                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        // AssetManager.openFd works only on assets stored uncompressed in the
                        // package. A compressed asset throws an IOException here and follows the
                        // failure path below.
                        copyStream(getResources().getAssets().openFd(assetUri), outputFile);
                        // Asks the media scanner to index the new file so that gallery and
                        // wallpaper apps can see it.
                        sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partly written file and returns null, so
                        // openWallpaperChooser offers no chooser for this image.
                        outputFile.delete();
                        outputUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return outputUri;
    }

    /**
     * Resolves a file on disk to a MediaStore images content URI. It reuses an existing row whose
     * DATA column equals the file's absolute path, and otherwise inserts a new row; it returns
     * null if the file does not exist or the Q+ copy fails. Example: a matching row with _ID 42
     * yields EXTERNAL_CONTENT_URI with "/42" appended.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{ filePath },
                null);

        // The scan requested in saveWallpaperImage runs asynchronously, so the row may not exist
        // yet. In that case the code falls through and inserts a row itself.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt( cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        // With neither a row nor a file there is nothing to register, so null is returned.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage refuses DATA: the new row gets a file of its own in the same
                // folder, and the copy is written into it.
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + file.getParentFile().getName());
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream output = resolver.openOutputStream(uri)) {
                    java.nio.file.Files.copy(file.toPath(), output);
                    return uri;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // Before Q the row simply points at the existing file through its path, and no bytes
            // are copied.
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private static String uniqueFilePath( String directory, String title, String extension ) {
        int index = 0;
        String path = title + extension;
        File test = new File(directory, path);

        while ( test.exists() ) {
            path = title + ++index + extension;
            test = new File( directory, path );
        }

        return "file://" + directory + File.separator + path;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors are logged and rethrown so
     * that the caller can delete the file and report the failure.
     */
    private static void copyStream(AssetFileDescriptor input, File outputFile ) throws IOException {
        final byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream output = null;

        try {
            inputStream = new BufferedInputStream(input.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream( outputFile ));
            int readCount;

            while ((readCount = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, readCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output also flushes its last bytes to the file, so a failure
            // here is rethrown like a failed write.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to its asset path under the gallery folder, or to "" when that entry of the
     * photo-files array is empty. A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int id)
    {
        String[] photoFiles = getResources().getStringArray( R.array.Gallery210966_photo_files );
        return !"".equals(photoFiles[id]) ? "Gallery210966/gallery_0/" + photoFiles[id] : "";
    }

    /**
     * Does nothing while wallpapers are disabled. Below API 9, and only when WallpaperSupport does
     * not prefer the chooser, it streams the asset straight into WallpaperManager; in every other
     * case it hands the image to openWallpaperChooser.
     */
    private void setWallpaper(int id) {

        if (wallpaperEnabled) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String currentPhotoPath = getPhotoPath(id);

                if (currentPhotoPath != "") {
                    try (InputStream is = getResources().getAssets().open(currentPhotoPath)) {
                        // The flag has to be up before setStream, because the wallpaper-changed
                        // broadcast that it triggers is what clears it and shows the success
                        // toast.
                        wallpaperSetPending = true;
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(is);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
                // On API 9 and above, use the default wallpaper selection dialog, which allows to crop wallpaper.
            } else {
                openWallpaperChooser(id);
            }
        }
    }

	/**
	 * Copies the asset to public storage, resolves it to a MediaStore content URI and offers it
	 * through an ACTION_ATTACH_DATA chooser, with read and write grants for the receiving app.
	 * When mediaStoreUri is null no chooser is shown; a failed copy shows a failure message.
	 */
	private void openWallpaperChooser(int id) {
		if (wallpaperEnabled) {
			String currentPhotoPath = getPhotoPath(id);
			// This is inside the wallpaperEnabled check, so the value is true and the saved copy
			// gets the "wallpaper" base name.
			boolean isForWallpaper = wallpaperEnabled;

			if (currentPhotoPath != "")
			{
				Uri outputUri = saveWallpaperImage(id, isForWallpaper);
				Uri mediaStoreUri = outputUri != null ? getMediaStoreUri(this, new File(outputUri.getPath())) : null;

				Intent galleryIntent;
				if (mediaStoreUri != null)
				{
					galleryIntent =  new Intent(Intent.ACTION_ATTACH_DATA);
					galleryIntent.setDataAndType(mediaStoreUri, "image/*");
					galleryIntent.putExtra("mimeType", "image/*");
					galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start from any context; the chooser itself is the
					// only activity that is launched.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException anfe) {
                        if ( WallpaperSupport.hasFallback() ) {
                            WallpaperSupport.showFallback(this);
                        }
                        else {
                            // No chooser available, so set the wallpaper directly.
                            try {
                                if (currentPhotoPath != "") {
                                    try (InputStream is = getResources().getAssets().open(currentPhotoPath)) {
                                        // This repeats the direct path from setWallpaper,
                                        // including raising the flag before setStream.
                                        wallpaperSetPending = true;
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        manager.setStream(is);
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored; the wallpaper is simply not set.
                            }
                        }
					}
				}
			}

		}
	}

    /**
     * Receives ACTION_WALLPAPER_CHANGED for as long as the activity is alive. Only the direct
     * WallpaperManager paths raise wallpaperSetPending, so a change made through the chooser shows
     * no toast from here.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive( Context context, Intent intent )
        {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Lowering the flag means that later, unrelated wallpaper changes do not repeat
                // the toast.
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210966_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed on unchanged; whether the parent can be reached is
        // decided inside NavigationHelper.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the adapter position and the group id carries the action, as set by
        // PhotoViewHolder.onCreateContextMenu.
        final int index = item.getItemId(), group = item.getGroupId();

        // NO_POSITION (-1) appears when the holder was not bound at the time the menu was built;
        // such items go to the superclass.
        if (index != RecyclerView.NO_POSITION)
        {
            // Group ids match the ones added in onCreateContextMenu.
            switch ( group )
            {
                case 1:
                    // Set as wallpaper
                    if (wallpaperEnabled) {
                        // The code and the position are stored before any dialog is shown, because
                        // the request and its result arrive later in separate callbacks.
                        permissionRequestCode = 2;
                        pendingItemId = index;
                        if (ContextCompat.checkSelfPermission(this,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // When the system suggests a rationale, the request is made only after
                            // OK. Cancel leaves pendingItemId set but starts nothing, so no
                            // wallpaper is set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery210966.this,
                                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                    permissionRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                                // The request is asynchronous; if permission is granted,
                                // setWallpaper runs from onRequestPermissionsResult rather than
                                // here.
                                break;
                            }
                            ActivityCompat.requestPermissions(this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            break;
                        }
                        // The permission is already held, so the wallpaper is set right away.
                        setWallpaper(pendingItemId);
                    }
                    break;

                // No menu item is ever added in group 2; the case only consumes the selection.
                case 2:
                    break;

                case 3:
                    // Share
                    if (shareEnabled)
                    {
                        Intent sendIntent = null;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // Uses the same position-to-asset mapping as the wallpaper path. An empty
                        // entry leaves sendIntent null, so no chooser opens.
                        String photoPath = getPhotoPath(index);

                        if (photoPath != "") {
                            // The stream URI is the provider root followed by the asset path. The
                            // type is declared as image/jpeg whatever the file's extension is.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.minevan.bubbles.streetwear.trill.dope.wallpapers.provider.FileAssetProvider/"
                                            .concat(photoPath)));
                            sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected( item );
            } /* switch ( group ) */

            // Groups 1, 2 and 3 are reported as handled even when their action was disabled or
            // skipped.
            return true;
        }

        return super.onContextItemSelected( item );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        IntentFilter receiverFilter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
        // Paired with the unregisterReceiver call in onDestroy, so the receiver lives exactly as
        // long as this activity instance.
        registerReceiver( wallpaperChangedReceiver, receiverFilter );
        if (themeId == -1) { this.themeId = ThemeHelper.getThemeId(this); }

        setToolbarTitle(R.string.Gallery210966_activity_title );

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // The cell size comes from the display so that the grid fills the full width.
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnail edge is a third of the smaller screen side
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            //Calculate column count from thumbnailSize and display width
            columnCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up whenever the width is not an exact multiple of the cell.
            // Example: 1920x1080 gives a cell of min(640, 360) = 360 and 1920/360 = 5, but 5.33 >
            // 5, so 6 columns, and the cell edge becomes 1920/6 = 320. On 1080x1920 it is exactly
            // 3 columns of 360.
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }

            //Calculate width of cell from its known span count
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // 0 = list, 1 = grid
            switch(layoutMode)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity acts as the click listener, so taps on a thumbnail reach
            // onPhotoClicked.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            //margin decoration
            if (layoutMode == 1) {
                // Spacing is added only in grid mode; list mode shows its rows without this
                // decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Fills the ad container in the layout; onDelayedAdLoad repeats the same call when ads
        // arrive later.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Must balance the registration made in onCreate; a second unregister of the same receiver
        // would throw IllegalArgumentException.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        return super.onOptionsItemSelected( item );
     }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        // Only code 2, the wallpaper write permission, is handled here; every other code goes to
        // the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, as with an interrupted request, or a denial leaves the
        // wallpaper unset and shows no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            setWallpaper(pendingItemId);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public final void onPhotoClicked(int position) {

        try {

            // The detail activity is looked up by name at runtime; if it cannot be found, the tap
            // is silently ignored.
            Class<?> appClass = Class.forName( "com.minevan.bubbles.streetwear.trill.dope.wallpapers.Gallery210966_Content" );
            Intent photoActivityIntent = new Intent( this, appClass );
            photoActivityIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // The detail screen receives the tapped position under "index_position". CLEAR_TOP
            // reuses an instance that is already on the back stack instead of stacking a new one.
            photoActivityIntent.putExtra( "index_position", position );
            ActivityLauncher.launch(this, photoActivityIntent);
        } catch ( ClassNotFoundException x ) {
            return;
        }
    }

    @Override
    protected void setContentView() {

        setContentView( R.layout.photo_index_main );
    }

    /**
     * Binds one thumbnail per entry of the photo-index array. Its positions are also used as
     * indexes into the photo-files array by getPhotoPath, so the two arrays have to list the
     * images in the same order.
     */
    public static final class PhotoAdapter extends  RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery210966_photo_index_files;
        private ImageCache imageLoader = null;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener)
        {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(this.photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder thumbnailHolder = (PhotoViewHolder) holder;
            if ( thumbnailHolder != null )
            {
                if ( thumbnailHolder.thumbnail != null )
                {
                    // The thumbnail path is built the same way as getPhotoPath builds it, but from
                    // the index array's entry at this position.
                    String uri = "Gallery210966/gallery_0/" + photoFiles[ position ];
                    ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailHolder.thumbnail, uri);
                    // The tag marks the view with the path being requested. It is cleared only
                    // when getBitmap returns a cached drawable at once; otherwise the view keeps
                    // the tag while imageLoadTask is pending.
                    thumbnailHolder.thumbnail.setTag(uri);
                    BitmapDrawable bitmap = imageLoader.getBitmap(uri, imageLoadTask);
                    if (bitmap != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(bitmap);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself; passing
            // the parent still lets the layout's params resolve.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Turns clicks into onPhotoClicked calls and builds the long-press menu. The menu's group
         * ids (1 wallpaper, 3 share) and item id (the position) are what onContextItemSelected
         * reads back.
         */
        public static final class PhotoViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            /**
             * Stores the thumbnail in a holder
             */
            ImageView thumbnail = null;
            private  ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener)
            {
                super( itemView );
                this.clickListener = clickListener;
                itemView.setOnClickListener( this );
                // With both actions disabled no context menu is registered, so a long press brings
                // up no menu at all.
                if (  wallpaperEnabled || shareEnabled ) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail!=null) {
                    // Forces a square cell whose edge is the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if( clickListener != null )
                {
                    // The position may be NO_POSITION (-1) if the item is being removed; it is
                    // passed through unchanged.
                    clickListener.onPhotoClicked( getAdapterPosition() );
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
            {
                // The position is stored as the menu item id, because the menu callback has no
                // other link back to this holder.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if ( wallpaperEnabled ) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if ( shareEnabled )
                {
                    menu.add( 3, position, 0, R.string.photo_context_menu_share );
                }
            }

        }
    }

}
