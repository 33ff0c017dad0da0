/*
 * The caller must set the view's tag to the path before executing, because onPostExecute compares
 * the tag with it. Decoding and caching happen on the executor thread. Only the main-thread
 * callback touches the view, so a failed or stale load leaves it as it was.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread and caches it. The view gets it only while its tag still
 * names this path: a recycled view waiting for another image keeps that one.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final Context context;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        // The context is read here, and doInBackground uses only it, never the view.
        this.context = imageView.getContext();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        InputStream input = null;
        try {
            input = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // decodeStream gives null for bytes it cannot decode; nothing is cached then, and
            // onPostExecute leaves the view alone.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // Caching happens before the view check, so a later request for this path is a hit
            // even when this view has moved on.
            ImageCache.getInstance(context).put(path, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
