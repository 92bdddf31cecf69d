/*
 * Detaches a possibly null ImageView's background callback and clears its image drawable and
 * bitmap, so the view stops referencing them.
 */
package com.zalmerix.bigcentral.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageViewUtility {
	/**
	 * Recycle an ImageView.
	 *
	 * @param imageView - ImageView to recycle
	 */
	public static void recycleBitmap(ImageView imageView) {

		if (imageView != null) {
			Drawable background = imageView.getBackground();
			if (background != null) {
				background.setCallback(null);
			}

			imageView.setImageDrawable(null);
			imageView.setImageBitmap(null);

		}
	}
}
