/*
 * Callback given the position of a clicked photo.
 */
package com.minevan.bubbles.streetwear.trill.dope.wallpapers;

public interface ItemClickListener {
    void onPhotoClicked(int position);
}
