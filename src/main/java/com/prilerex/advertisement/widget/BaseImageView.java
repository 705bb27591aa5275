package com.prilerex.advertisement.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An ImageView that keeps the bitmap it was last given, so callers can tell whether it holds one.
 */
public class BaseImageView extends ImageView {
	private Bitmap mBitmap;

	public BaseImageView(Context context) {
		super(context);
	}

	public void setImageBitmapNormal(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public Bitmap getImageBitmapNormal() {
		return mBitmap;
	}
}
