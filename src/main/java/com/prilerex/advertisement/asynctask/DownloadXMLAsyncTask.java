/*
 * Runs on a BaseAsyncTask worker. taskExecuteCode first checks for a network, then downloadXML
 * streams the reply at mUrl over the settings file. Failures record ERROR_UNAVAILABLE_NETWORK or
 * ERROR_SERVICE_EXCEPTION in mErrorId, and onTaskCompleted skips the listener whenever an error
 * was recorded.
 */
package com.prilerex.advertisement.asynctask;

import android.content.Context;

import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.util.AndroidSystemStatus;
import com.prilerex.advertisement.util.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the ad settings at mUrl to PrilerexAdertisement.mXMPPath. On success the listener's
 * downloadXMLComplete is called on this worker thread.
 */
public class DownloadXMLAsyncTask extends BaseAsyncTask {
	private Context				mContext				= null;
	private String				mUrl					= "";

	private XMLCompleteListener	mXMLCompleteListener	= null;

	public DownloadXMLAsyncTask(final Context context, final String url, final XMLCompleteListener xmlCompleteListener) {
		mContext = context;
		mUrl = url;
		mXMLCompleteListener = xmlCompleteListener;
	}

	@Override
	protected void taskExecuteCode() {
		// A null context is treated like a missing network, so no request is made at all.
		if (mContext != null && AndroidSystemStatus.isNetworkAvailable(mContext)) {
			downloadXML();
		} else {
			mErrorId = ERROR_UNAVAILABLE_NETWORK;
		}
	}

	private void downloadXML() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			// getInputStream sends the request and throws IOException for an error status such as
			// 500, which lands in the catch with the settings file untouched.
			try (InputStream inputStream = connection.getInputStream()) {
				// The old settings are deleted only once the reply is readable, so a failed
				// download keeps them.
				FileUtil.deleteFile(PrilerexAdertisement.mXMPPath);
				try (OutputStream os = new FileOutputStream(FileUtil.createFile(PrilerexAdertisement.mXMPPath))) {
					FileUtil.writeFile(inputStream, os);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			mErrorId = ERROR_SERVICE_EXCEPTION;
		} finally {
			if (connection != null) {
				// Runs on both the success and failure paths to release the connection.
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onTaskCompleted() {
		super.onTaskCompleted();
		if (mXMLCompleteListener != null && mErrorId == ERROR_NONE) {
			mXMLCompleteListener.downloadXMLComplete();
		}
	}
}
