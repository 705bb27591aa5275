/*
 * Loads ad settings and turns their arrival into broadcasts. init builds a shared instance whose
 * constructor sets paths under the app's files directory. It then starts a local XML load,
 * captures the WebView user agent and starts a download from the default URL. The tasks report
 * through listeners that post to a Handler, so settings handling runs on the thread that called
 * init, which therefore needs a Looper. Non-null settings trigger a settings-complete broadcast
 * and a full-screen ad request. A successful request is broadcast with its AdResponse, and a
 * finished download reloads the local XML.
 */
package com.prilerex.advertisement;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.prilerex.advertisement.asynctask.AdCompleteListener;
import com.prilerex.advertisement.asynctask.DownloadXMLAsyncTask;
import com.prilerex.advertisement.asynctask.FullAdAsyncTask;
import com.prilerex.advertisement.asynctask.LoadXMLFromLocalAsyncTask;
import com.prilerex.advertisement.asynctask.XMLCompleteListener;
import com.prilerex.advertisement.entity.AdFull;
import com.prilerex.advertisement.entity.AdProbabilities;
import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.entity.AdSettings;
import com.prilerex.advertisement.util.AndroidAppInfo;

public class PrilerexAdertisement {
	
    public static final String AD_TYPE_AEAD = "AEAd";
    public static final String AD_TYPE_ADMOB = "Admob";
    public static final String AD_TYPE_TAPJOY = "Tapjoy";
    public static final String AD_TYPE_INNERACTIVE = "InnerActive";
    public static final String AD_TYPE_ADAMAZON = "AdAmazon";
    public static final String AD_TYPE_ADWO = "Adwo";

    public static final String ACTION_AD_SETTINGS_COMPLETE = "action_ad_settings_complete";
    public static final String ACTION_FULL_ADVERTISEMENT_COMPLETE = "action_full_advertisement_complete";
    public static final String EXTRA_FULL_AD = "action_full_ad";
    public static final String SP_NAME = "prilerex_adertisement";

    /**
     * Static so other classes can read the paths and user agent without the instance; each init
     * overwrites them.
     */
    public static String mXMPPath = "";
    public static String mBitmapPath = "";
    public static String mFullBitmapPath = "";
    public static String mUserAgent;
    
    public static final int MSG_DOWNLOAD_XML_COMPLETE = 1;
    public static final int MSG_STRAT_ADERTISEMENT = 2;
    
    private static PrilerexAdertisement mInstance;
    private String mDefaultFile = "";
    private String mDefaultUrl = "";
    private Context mContext;
    private AdSettings mAdSettings;

    private PrilerexAdertisement(Context context,String defaultFile, String defaultUrl) {
        mContext = context;
        mDefaultFile = defaultFile;
        mDefaultUrl = defaultUrl;
        mXMPPath = context.getFilesDir() + "/ad/ad.xml";
        mBitmapPath = context.getFilesDir() + "/ad/bitmap";
        mFullBitmapPath = context.getFilesDir() + "/ad/fullbitmap";
        
        // The listeners and mHandler are field initializers, so they are already set before this
        // body starts the tasks and a quick callback finds them ready.
        loadXMLFromLocal();
        mUserAgent = new WebView(context).getSettings().getUserAgentString();
        downLoadXMLFromServer();
    }

    public static synchronized void init(Context context,String defaultFile, String defaultUrl) {
        // A second call replaces the instance without closing the old one, so the old one's tasks
        // and pending messages carry on.
        mInstance = new PrilerexAdertisement(context,defaultFile,defaultUrl);
    }

    private void loadXMLFromLocal(){
        LoadXMLFromLocalAsyncTask task = new LoadXMLFromLocalAsyncTask(mContext,mDefaultFile,mAsyncTaskCompleteListener);
        task.start();
    }

    private void downLoadXMLFromServer(){
        DownloadXMLAsyncTask task = new DownloadXMLAsyncTask(mContext,mDefaultUrl,mAsyncTaskCompleteListener);
        task.start();
    }

    private void startAdertisement(){
        Intent intent = new Intent(AndroidAppInfo.getFullAction(mContext, ACTION_AD_SETTINGS_COMPLETE));
        mContext.sendBroadcast(intent);
        AdFull adFull = mAdSettings.getAdFull();
        // Reached only through MSG_STRAT_ADERTISEMENT, which xmlComplete posts just after storing
        // non-null settings.
        new FullAdAsyncTask(mContext, adFull.getAppId(), adFull.getServer(), mFullAdCompleteListener).start();
    }

    public static void close() {
        if(mInstance != null){
            // Only pending messages are dropped; tasks already started still call their listeners,
            // which can post to this handler again.
            mInstance.mHandler.removeMessages(MSG_STRAT_ADERTISEMENT);
            mInstance.mHandler.removeMessages(MSG_DOWNLOAD_XML_COMPLETE);
        }
        mInstance = null;
    }

    public static AdSettings getAdSettings(){
        // Null before init, after close, and until the first non-null settings arrive.
        return mInstance == null ? null : mInstance.mAdSettings;
    }
    
    private XMLCompleteListener mAsyncTaskCompleteListener = new XMLCompleteListener(){

        @Override
    	public void xmlComplete(AdSettings adSetting) {
    		if(null != adSetting){
                mAdSettings = adSetting;
    			// Removing first merges completions that land close together, such as the first
    			// load and the reload after a download, into one pending start. A null result
    			// leaves earlier settings in place.
    			mHandler.removeMessages(MSG_STRAT_ADERTISEMENT);
    			mHandler.sendEmptyMessage(MSG_STRAT_ADERTISEMENT);
    		}
    	}

        @Override
    	public void downloadXMLComplete() {
    		mHandler.sendEmptyMessage(MSG_DOWNLOAD_XML_COMPLETE);
    	}
    };
    
    private AdCompleteListener mFullAdCompleteListener = new AdCompleteListener(){

        @Override
        public void adComplete(boolean success, AdProbabilities adProbabilities, String adType, AdResponse adResponse) {
            if(success){
                Intent intent = new Intent(AndroidAppInfo.getFullAction(mContext, ACTION_FULL_ADVERTISEMENT_COMPLETE));
                intent.putExtra(EXTRA_FULL_AD, adResponse);
                mContext.sendBroadcast(intent);
            }
        }
    };

    private Handler mHandler = new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_DOWNLOAD_XML_COMPLETE:
    			// After a download the local XML is read again, so a second settings-complete
    			// cycle follows the first.
    			loadXMLFromLocal();
    			break;
    		case MSG_STRAT_ADERTISEMENT:
    			startAdertisement();
    			break;
    		}
    	}
    };
}
