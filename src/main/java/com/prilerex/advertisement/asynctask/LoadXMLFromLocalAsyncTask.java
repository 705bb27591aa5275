/*
 * Loads AdSettings on a worker thread from two sources in order: first the file at mXMPPath, and
 * then, only if that yields null, the asset mDefaultFile. Both loaders log and swallow every
 * checked parse or I/O error and return null. mErrorId is never set, so onTaskCompleted always
 * hands the listener whatever was loaded, possibly null.
 */
package com.prilerex.advertisement.asynctask;

import android.content.Context;

import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.entity.AdSettings;
import com.prilerex.advertisement.sax.CommSAXParserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loads ad settings from the file at PrilerexAdertisement.mXMPPath, falling back to the bundled
 * asset mDefaultFile.
 */
public class LoadXMLFromLocalAsyncTask extends BaseAsyncTask {

	private Context				mContext		= null;
	private AdSettings	mAdSettings		= null;
	private String				mDefaultFile	= "";

	private XMLCompleteListener	mXMLCompleteListener	= null;

	public LoadXMLFromLocalAsyncTask(final Context context, final String defaultFile, final XMLCompleteListener xmlCompleteListener) {
		mContext = context;
		mDefaultFile = defaultFile;
		mXMLCompleteListener = xmlCompleteListener;
	}

	@Override
	protected void taskExecuteCode() {
		// A null here, from a missing file or a parse failure, triggers the asset fallback.
		mAdSettings = loadFromSDCard();
		if (mAdSettings == null) {
			mAdSettings = loadFromApp();
		}
	}

	@Override
	protected void onTaskCompleted() {
		super.onTaskCompleted();
		if (mXMLCompleteListener != null) {
			// The listener receives null when both the file and the asset fail to load.
			mXMLCompleteListener.xmlComplete(mAdSettings);
		}
	}

	private AdSettings loadFromSDCard() {
		AdSettings adSettings = null;
		File file = new File(PrilerexAdertisement.mXMPPath);
		// A directory at that path, or no file, skips parsing and returns null.
		if (file.exists() && file.isFile()) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				adSettings = CommSAXParserUtil.getFeed(mContext, inputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return adSettings;
	}

	private AdSettings loadFromApp() {
		AdSettings adSettings = null;
	    InputStream inputStream = null;
		try {
			// Runs only after the file load returned null; mDefaultFile is a path inside the app's
			// assets.
			inputStream = mContext.getAssets().open(mDefaultFile);
			adSettings = CommSAXParserUtil.getFeed(mContext, inputStream);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return adSettings;
	}
}
