/*
 * Runs one AE ad fetch on a worker thread. When a network is available, it builds a request from
 * the app ID and the server, reads the reply as a string, parses it into an AdResponse and
 * downloads that response's image. Failures are stored in the inherited mErrorId instead of being
 * thrown, and onTaskCompleted turns that code into a single listener call. A cancelled run never
 * reaches the listener, because the base run() calls onTaskCancelled instead.
 */
package com.prilerex.advertisement.asynctask;

import android.content.Context;

import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.entity.AdDimension;
import com.prilerex.advertisement.entity.AdProbabilities;
import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.http.BaseHttpClient;
import com.prilerex.advertisement.http.request.AEAdRequest;
import com.prilerex.advertisement.http.request.BaseHttpRequest;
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
 * Fetches an ad from the server named by mAdProbabilities and saves its image to
 * PrilerexAdertisement.mBitmapPath. The listener is then called on this worker thread.
 */
public class AEAdAsyncTask extends BaseAsyncTask {
	private Context				mContext;
	private AdCompleteListener	mAdCompleteListener		= null;
	/**
	 * Set by doHttpRequest so the finally block in taskExecuteCode can abort the connection. It
	 * stays null if building the request throws first.
	 */
	private BaseHttpClient		mHttpClient				= null;
	private AdProbabilities		mAdProbabilities		= null;
	private AdDimension			mAdDimension			= null;

	/**
	 * Keeps the parsed reply even when the image download fails afterwards; onTaskCompleted passes
	 * it on only while mErrorId is still ERROR_NONE.
	 */
	private AdResponse			mAdResponse				= null;

	public AEAdAsyncTask(final Context context,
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
				AEAdRequest aeAdRequest = new AEAdRequest(mContext, mAdDimension.getAppID(), mAdProbabilities.getServer());
				String urlData = doHttpRequest(aeAdRequest);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						urlData.getBytes());
				AdResponse adResponse = CommSAXParserUtil.getAEAdResponse(
						mContext, inputStream);
				// If the parser returns null, getImageUrl() throws a NullPointerException, which
				// downloadBitmap does not catch, so the catch below records
				// ERROR_SERVICE_EXCEPTION.
				downloadBitmap(adResponse);
				mAdResponse = adResponse;
			} catch (Exception e) {
				e.printStackTrace();
				mErrorId = ERROR_SERVICE_EXCEPTION;
			} finally {
				// The abort also runs on success, which releases the client once the string has
				// been read.
				if (mHttpClient != null) {
					mHttpClient.abortRequest();
				}
			}
		} else {
			mErrorId = ERROR_UNAVAILABLE_NETWORK;
		}
	}

	private String doHttpRequest(BaseHttpRequest baseHttpRequest)
			throws Exception {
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
			// The old image is deleted only after the image stream has opened, so a failed
			// connection leaves the previous file in place.
			FileUtil.deleteFile(PrilerexAdertisement.mBitmapPath);
			File file = FileUtil.createFile(PrilerexAdertisement.mBitmapPath);
			os = new FileOutputStream(file);
			FileUtil.writeFile(inputStream, os);
		} catch (IOException e) {
			e.printStackTrace();
			// This is recorded, not thrown, so taskExecuteCode still stores the response, yet the
			// listener is told the fetch failed.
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
			// Success passes the primary ad type with the response; any error, for example
			// mErrorId 1 for no network, passes the alternate ad type and null.
			if (mErrorId == ERROR_NONE) {
				mAdCompleteListener.adComplete(true, mAdProbabilities,
						mAdProbabilities.getAdType(), mAdResponse);
			} else {
				mAdCompleteListener.adComplete(false, mAdProbabilities,
						mAdProbabilities.getAlternateAdType(), null);
			}
		}
	}
}
