/*
 * Detail screen for one full-size gallery photo. onCreate builds the asset path from the index
 * extra and asks the shared ImageCache for it. On a miss the cache starts the ImageLoadTask passed
 * here, which fills the view later only if the view's tag still names that path. The toolbar is
 * always on, and its Up arrow appears only when the parent list names a loadable screen other than
 * this one.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery, the one at the extra "index_position" of photo_files.
 */
public class Gallery210966_Content extends AndromoActivity {
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        String[] photoFiles = getResources().getStringArray( R.array.Gallery210966_photo_files );
        // A missing extra falls back to the first photo, index 0; an index past the array's end
        // throws.
        String uri = "Gallery210966/gallery_0/" + photoFiles[ getIntent().getIntExtra("index_position", 0) ];
        ImageView photo = findViewById(R.id.photo);
        // As in the grid, the tag names the image that the view waits for.
        photo.setTag(uri);
        BitmapDrawable bitmap = ImageCache.getInstance(this).getBitmap(uri, new ImageLoadTask(photo, uri));
        // A hit is shown at once, and clearing the tag marks the view as no longer waiting.
        if (bitmap != null) {
            photo.setImageDrawable(bitmap);
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        setContentView( R.layout.photo_content_main );
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210966_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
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
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
