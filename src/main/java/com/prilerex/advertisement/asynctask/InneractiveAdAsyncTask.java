/*
 * Fetches one Inneractive ad on a worker thread. It checks the network, sends a request built from
 * the context and mAdDimension, parses the string reply into an AdResponse, and saves the image it
 * names. Errors are kept in mErrorId rather than propagated, and onTaskCompleted picks what the
 * listener receives from that code. The image download shares the file path with the other ad
 * task, so whichever finishes last wins.
 */
package com.prilerex.advertisement.asynctask;

import android.content.Context;

import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.entity.AdDimension;
import com.prilerex.advertisement.entity.AdProbabilities;
import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.http.BaseHttpClient;
import com.prilerex.advertisement.http.request.BaseHttpRequest;
import com.prilerex.advertisement.http.request.InneractiveRequest;
import com.prilerex.advertisement.sax.CommSAXParserUtil;
import com.prilerex.advertisement.util.AndroidSystemStatus;
import com.prilerex.advertisement.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Same flow as the AE task, but the request is built from mAdDimension alone. The image always
 * goes to PrilerexAdertisement.mBitmapPath, replacing any earlier ad image.
 */
public class InneractiveAdAsyncTask extends BaseAsyncTask {
	private Context				mContext;
	private AdCompleteListener	mAdCompleteListener	= null;
	/**
	 * Assigned inside doHttpRequest; the finally block in taskExecuteCode checks it for null
	 * because the request constructor can throw before it is set.
	 */
	private BaseHttpClient		mHttpClient			= null;
	private AdProbabilities		mAdProbabilities	= null;
	private AdDimension			mAdDimension		= null;

	/**
	 * Set even if the image download fails; the listener only receives it when mErrorId is still
	 * ERROR_NONE.
	 */
	private AdResponse			mAdResponse			= null;

	public InneractiveAdAsyncTask(final Context context,
			final AdProbabilities adProbabilities,
			final AdDimension adDimension,
			final AdCompleteListener adCompleteListener) {
		mContext = context;
		mAdProbabilities = adProbabilities;
		mAdDimension = adDimension;
		mAdCompleteListener = adCompleteListener;
	}

	@Override
	protected void taskExecuteCode() {
		if (mContext != null && AndroidSystemStatus.isNetworkAvailable(mContext)) {
			try {
				InneractiveRequest inneractiveRequest = new InneractiveRequest(mContext, mAdDimension);
				String urlData = doHttpRequest(inneractiveRequest);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(urlData.getBytes());
				AdResponse adResponse = CommSAXParserUtil.getInneractiveAdResponse(mContext, inputStream);
				// A null parse result makes getImageUrl() throw a NullPointerException, which
				// downloadBitmap does not catch, so it ends in the catch below.
				downloadBitmap(adResponse);
				mAdResponse = adResponse;
			} catch (Exception e) {
				e.printStackTrace();
				mErrorId = ERROR_SERVICE_EXCEPTION;
			} finally {
				if (mHttpClient != null) {
					// The abort runs on every path, success included, to release the HTTP client.
					mHttpClient.abortRequest();
				}
			}
		} else {
			mErrorId = ERROR_UNAVAILABLE_NETWORK;
		}
	}

	private String doHttpRequest(BaseHttpRequest baseHttpRequest) throws Exception {
		mHttpClient = new BaseHttpClient(baseHttpRequest);
		return mHttpClient.doHTTPRequestAskString();
	}

	private void downloadBitmap(final AdResponse adResponse) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		OutputStream os = null;
		try {
			URL url = new URL(adResponse.getImageUrl());
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			inputStream = connection.getInputStream();
			// Deletion happens only after the input stream is open, so an unreachable image URL
			// keeps the earlier file.
			FileUtil.deleteFile(PrilerexAdertisement.mBitmapPath);
			File file = FileUtil.createFile(PrilerexAdertisement.mBitmapPath);
			os = new FileOutputStream(file);
			FileUtil.writeFile(inputStream, os);
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is swallowed here, so the response is still stored, but the non-zero
			// error code makes the listener report failure.
			mErrorId = ERROR_SERVICE_EXCEPTION;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onTaskCompleted() {
		super.onTaskCompleted();
		if (mAdCompleteListener != null) {
			// With ERROR_NONE the listener gets the primary ad type and response; otherwise, for
			// example code 2 after a failed download, it gets the alternate type and null.
			if (mErrorId == ERROR_NONE) {
				mAdCompleteListener.adComplete(true, mAdProbabilities, mAdProbabilities.getAdType(), mAdResponse);
			} else {
				mAdCompleteListener.adComplete(false, mAdProbabilities, mAdProbabilities.getAlternateAdType(), null);
			}
		}
	}
}
