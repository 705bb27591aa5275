/*
 * Decodes a bitmap from a file path on a worker thread and hands it to the nested listener, with a
 * success flag set from whether decoding produced a bitmap.
 */
package com.prilerex.advertisement.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LoadImageFromSDAsyncTask extends BaseAsyncTask {
	private BitmapSDCompleteListener	mBitmapSDCompleteListener	= null;
	private String						mPath						= "";

	private Bitmap						mBitmap						= null;

	public LoadImageFromSDAsyncTask(final String uri, final BitmapSDCompleteListener bitmapSDCompleteListener) {
		mBitmapSDCompleteListener = bitmapSDCompleteListener;
		// The uri argument is passed straight to decodeFile as a plain file path.
		mPath = uri;
	}

	@Override
	protected void taskExecuteCode() {
		// decodeFile returns null for a missing or undecodable file, which the listener gets as a
		// failure.
		mBitmap = BitmapFactory.decodeFile(mPath);
		if (mBitmap == null) {
			mErrorId = ERROR_SERVICE_DATA_ERROR;
		}
	}

	@Override
	protected void onTaskCompleted() {
		if (mBitmapSDCompleteListener != null) {
			// A null bitmap has already set ERROR_SERVICE_DATA_ERROR, so the false branch covers
			// missing and unreadable files alike.
			if (mErrorId == ERROR_NONE) {
				mBitmapSDCompleteListener.bitmapSDComplete(true, mBitmap);
			} else {
				mBitmapSDCompleteListener.bitmapSDComplete(false, null);
			}
		}
	}

	public interface BitmapSDCompleteListener {
		public void bitmapSDComplete(final boolean success, Bitmap bitmap);
	}
}
