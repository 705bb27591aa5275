/*
 * A banner container that rotates ads among several networks configured for the device locale. On
 * attach it registers for the settings-complete broadcast and starts a cycle. Each cycle picks a
 * network at random by weight, finds the dimension matching mAdWidth by mAdHeight, and requests an
 * ad from that network. Every follow-up step goes through mHandler messages: a success schedules
 * the next cycle after the configured interval, while a failure retries the same entry up to its
 * retry count, then tries its alternate ad type, then waits the after-failure interval. AEAd and
 * Inneractive results load a bitmap into mBaseImageView, while the SDK networks show their own
 * views, and hanldeShowAdView hides the other networks' views.
 */
package com.prilerex.advertisement.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.asynctask.AEAdAsyncTask;
import com.prilerex.advertisement.asynctask.AdCompleteListener;
import com.prilerex.advertisement.asynctask.InneractiveAdAsyncTask;
import com.prilerex.advertisement.asynctask.LoadImageFromSDAsyncTask;
import com.prilerex.advertisement.entity.AdCultureDescriptor;
import com.prilerex.advertisement.entity.AdDimension;
import com.prilerex.advertisement.entity.AdProbabilities;
import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.entity.AdSettings;
import com.prilerex.advertisement.util.AndroidAppInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AdViews extends RelativeLayout {

	/**
	 * Handler message codes; each step is posted by code so requestAdertisement and
	 * stopAdertisement can cancel pending steps by type.
	 */
	private static final int MSG_REQUEST_ADERTISEMENT = 1;
	private static final int MSG_REQUEST_NEXT_ADERTISEMENT = 2;
	private static final int MSG_REQUEST_SUCCESS = 3;
	/**
	 * Its arg1 is 1 when the bitmap loaded and 2 when it failed.
	 */
	private static final int MSG_BITMAP_COMPLETE = 4;

	/**
	 * The size this slot asks for, default 320 by 50; only AdDimension entries with exactly this
	 * width and height are used.
	 */
	private int mAdWidth = 320;
	private int mAdHeight = 50;
	/**
	 * True from startAdertisement until stopAdertisement; while false, requestAdertisement and the
	 * settings broadcast do nothing.
	 */
	private boolean mResume;
	private AdSettings mAdSettings;
	private View mTapjoyView;
	private BaseImageView mBaseImageView;
	/**
	 * Response from the last successful AEAd or Inneractive task; it becomes the image's tag once
	 * its bitmap loads, so a click can open its href.
	 */
	private AdResponse mAdResponse;
	/**
	 * Entry last requested through an SDK network (AdMob, Amazon, Tapjoy); the SDK listeners reset
	 * its retry count and onLoadAdFail reads it, while the task networks carry their own entry in
	 * the callback.
	 */
	private AdProbabilities mAdProbabilities;
	private Context mContext;
	private AdCultureDescriptor mAdCultureDescriptor;
	private AdView mAdView;
	private AdLayout mAmazonAdLayout;
	/**
	 * Alternate ad type of mAdProbabilities, set for AdMob, Amazon and Tapjoy alike; onLoadAdFail
	 * falls back to it.
	 */
	private String mAdmobAlternateAdType;
	private Button mFullScreenBtn;
	private boolean mFullScreenAd;
	private Activity mActivity;

	public AdViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public AdViews(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdViews(Context context) {
		this(context, null);
	}

	/**
	 * Call this before an AdMob or Amazon entry can be picked, since those SDK calls take
	 * mActivity; Tapjoy and the task networks use mContext.
	 */
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Creates the shared image view, which fills the layout and stays hidden until a bitmap
	 * arrives.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.mContext = context;
		mBaseImageView = new BaseImageView(context);
		mBaseImageView.setVisibility(View.INVISIBLE);
		mBaseImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mBaseImageView, lp);
		mBaseImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is null until the first bitmap has loaded, so earlier clicks do nothing.
				if (v.getTag() == null)
					return;
				if (v.getTag() instanceof AdResponse) {
					AdResponse adResponse = (AdResponse) v.getTag();
					Intent it = new Intent(Intent.ACTION_VIEW, Uri
							.parse(adResponse.getHref()));
					// The stock browser is tried first; when that component is absent, the catch
					// falls back to an implicit intent.
					it.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					try {
						context.startActivity(it);
					} catch (ActivityNotFoundException e) {
						// No stock browser: whatever handles the link opens it.
						it.setComponent(null);
						context.startActivity(it);
					}
				}
			}
		});
	}

	/**
	 * Starts a cycle when settings finish loading, which covers startAdertisement having returned
	 * early because PrilerexAdertisement had no settings yet.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 处理接收到的广播
			String action = intent.getAction();

			if (action.equals(AndroidAppInfo.getFullAction(mContext,
					PrilerexAdertisement.ACTION_AD_SETTINGS_COMPLETE))) {
				// Only acts while resumed, so a view that was stopped is not restarted by a late
				// broadcast.
				if (mResume)
					startAdertisement();
			}

		}

	};

	private void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AndroidAppInfo.getFullAction(context,
				PrilerexAdertisement.ACTION_AD_SETTINGS_COMPLETE));
		context.registerReceiver(mBroadcastReceiver, filter);
	}

	public int getAdWidth() {
		return mAdWidth;
	}

	/**
	 * Width and height only choose which AdDimension is used at the next request; they do not
	 * change this view's layout size.
	 */
	public void setAdWidth(int adWidth) {
		this.mAdWidth = adWidth;
	}

	public int getAdHeight() {
		return mAdHeight;
	}

	public void setAdHeight(int adHeight) {
		this.mAdHeight = adHeight;
	}

	/**
	 * Attaching registers the receiver and starts a cycle at once; if settings are not loaded yet,
	 * the broadcast starts it later.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerReceiver(mContext);
		startAdertisement();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Paired with the registration in onAttachedToWindow; each detach expects a matching
		// earlier attach.
		mContext.unregisterReceiver(mBroadcastReceiver);
		stopAdertisement();
	}

	/**
	 * The view is marked resumed before the null check so that a later settings broadcast can
	 * still start it.
	 */
	public void startAdertisement() {
		mResume = true;
		mAdSettings = PrilerexAdertisement.getAdSettings();
		if (mAdSettings == null)
			return;
		requestAdertisement();

	}

	/**
	 * Drops pending cycle, retry and success messages so this request alone drives the view.
	 */
	private void requestAdertisement() {
		mHandler.removeMessages(MSG_REQUEST_SUCCESS);
		mHandler.removeMessages(MSG_REQUEST_ADERTISEMENT);
		mHandler.removeMessages(MSG_REQUEST_NEXT_ADERTISEMENT);
		if (!mResume)
			return;
		// Key is language and country, e.g. "en-US"; a locale without a country gives "en-", and
		// any unmatched key falls back to the "default" descriptor.
		String culName = Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();
		mAdCultureDescriptor = mAdSettings
				.getAdCultureDescroptors().get(culName);
		if (mAdCultureDescriptor == null) {
			mAdCultureDescriptor = mAdSettings
					.getAdCultureDescroptors().get("default");
		}
		requestAdertisementByLanguage();
	}

	// Picks an ad network at random, weighted by the configured probabilities
	private void requestAdertisementByLanguage() {
		if (mAdCultureDescriptor != null) {
			// Stores running totals, e.g. probabilities 20, 30, 50 give 20, 50, 100.
			List<Integer> probabilityList = new ArrayList<Integer>();
			int probabilityTotal = 0;
			int size = mAdCultureDescriptor.getAdProbabilitiesList().size();
			for (int i = 0; i < size; i++) {
				AdProbabilities item = mAdCultureDescriptor
						.getAdProbabilitiesList().get(i);
				probabilityTotal += item.getProbability();
				probabilityList.add(probabilityTotal);
			}

			// No entries counts as a failure and waits the after-failure interval.
			if (probabilityList.size() <= 0) {
				sendRequestAdFailure();
				return;
			}

			// random lies in 1..total; with totals 20, 50, 100 a draw of 35 picks the second
			// entry, the first whose total is at least 35. An entry of probability 0 repeats an
			// earlier total and is never picked.
			int random = (int) (Math.random() * probabilityTotal) + 1;

			AdProbabilities currentProbabilities = null;
			for (int i = 0; i < probabilityList.size(); i++) {
				int hold = probabilityList.get(i);
				if (hold >= random) {
					currentProbabilities = mAdCultureDescriptor
							.getAdProbabilitiesList().get(i);
					break;
				}
			}

			// Null when all probabilities sum to 0: random is then 1 and no total reaches it.
			if (currentProbabilities == null) {
				sendRequestAdFailure();
				return;
			}

			requestAdertisement(currentProbabilities);
		} else {
			sendRequestAdFailure();
		}
	}

	/**
	 * Used both for the weighted pick and for retry or alternate entries posted as
	 * MSG_REQUEST_NEXT_ADERTISEMENT.
	 */
	private void requestAdertisement(AdProbabilities currentProbabilities) {
		List<AdDimension> pDimensionList = currentProbabilities
				.getAdDimensionList();
		AdDimension pCurrentDimension = null;
		for (int i = 0; i < pDimensionList.size(); i++) {
			AdDimension dimension = pDimensionList.get(i);
			// Width and height must match exactly; no match goes straight to the after-failure
			// wait without trying the alternate type.
			if (dimension.getWidth() == mAdWidth
					&& dimension.getHeight() == mAdHeight) {
				pCurrentDimension = dimension;
				break;
			}
		}

		if (pCurrentDimension == null) {
			sendRequestAdFailure();
			return;
		}

		// AEAd and Inneractive run tasks that report to mAdCompleteListener; the SDK branches
		// below record the entry in mAdProbabilities for their listeners and onLoadAdFail.
		if (PrilerexAdertisement.AD_TYPE_AEAD.equals(currentProbabilities.getAdType())) {
			requestAEAdertisement(currentProbabilities, pCurrentDimension);
		} else if (PrilerexAdertisement.AD_TYPE_INNERACTIVE.equals(currentProbabilities
				.getAdType())) {
			requestInneractiveAdertisement(currentProbabilities,
					pCurrentDimension);
		} else if (PrilerexAdertisement.AD_TYPE_ADMOB.equals(currentProbabilities.getAdType())) {
			// The AdMob view is built once and reused; later cycles only load a new request,
			// always as AdSize.BANNER whatever the matched dimension.
			if (mAdView == null) {
				mAdView = new AdView(mActivity, AdSize.BANNER,
						pCurrentDimension.getAppID());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				addView(mAdView, lp);
				mAdView.setVisibility(View.INVISIBLE);
				mAdView.setAdListener(mAdListener);
			}
			mAdView.loadAd(new AdRequest());
			mAdProbabilities = currentProbabilities;
			mAdmobAlternateAdType = currentProbabilities.getAlternateAdType();
		} else if (PrilerexAdertisement.AD_TYPE_ADAMAZON.equals(currentProbabilities
				.getAdType())) {
			// An exception while setting the key returns without scheduling any further request.
			try {
				AdRegistration.setAppKey(mActivity, pCurrentDimension
						.getAppID());
			} catch (Exception e) {
				Log.e("Amazon error", "Exception thrown: " + e.toString());
				return;
			}
			AdRegistration.enableLogging(mActivity, false);
			AdRegistration.enableTesting(mActivity, false);

			// The Amazon layout is rebuilt every cycle, so the previous one is removed first to
			// keep only one in the layout.
			if (mAmazonAdLayout != null) {
				removeView(mAmazonAdLayout);
			}
			mAmazonAdLayout = new AdLayout(mActivity,
					AdLayout.AdSize.AD_SIZE_320x50);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(mAmazonAdLayout, lp);
			mAmazonAdLayout.setVisibility(View.INVISIBLE);
			mAmazonAdLayout.setListener(mAmazonAdListener);
			mAmazonAdLayout.loadAd(new AdTargetingOptions());

			mAdProbabilities = currentProbabilities;
			mAdmobAlternateAdType = currentProbabilities.getAlternateAdType();
		} else if (PrilerexAdertisement.AD_TYPE_TAPJOY.equals(currentProbabilities
				.getAdType())) {
			Log.e("tapjoy", "tapjoy");
			// Tapjoy is connected with the entry's app ID and secondary ID on every cycle;
			// auto-refresh stays on only until one of the notifier callbacks turns it off.
			Hashtable<String, String> connectFlags = new Hashtable<String, String>();
			connectFlags.put("enable_logging", String.valueOf(true));
			TapjoyConnect.requestTapjoyConnect(mContext, pCurrentDimension
					.getAppID(), pCurrentDimension.getSecondaryID(),
					connectFlags);

			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(
					true);
			TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(
					mTapjoyDisplayAdNotifier);
			mAdProbabilities = currentProbabilities;
			mAdmobAlternateAdType = currentProbabilities.getAlternateAdType();
		}

	}

	private void requestInneractiveAdertisement(
			AdProbabilities currentProbabilities, AdDimension pDimension) {
		// The task reports success or failure through mAdCompleteListener, like the AEAd task
		// below.
		InneractiveAdAsyncTask task = new InneractiveAdAsyncTask(mContext,
				currentProbabilities, pDimension, mAdCompleteListener);
		task.start();
	}

	private void requestAEAdertisement(AdProbabilities currentProbabilities,
			AdDimension pDimension) {
		Log.e("AEAD", "aead");
		AEAdAsyncTask task = new AEAdAsyncTask(mContext, currentProbabilities,
				pDimension, mAdCompleteListener);
		task.start();
	}

	/**
	 * After this, a queued or future MSG_REQUEST_ADERTISEMENT does nothing because mResume is
	 * false.
	 */
	public void stopAdertisement() {
		mResume = false;
		mHandler.removeMessages(MSG_REQUEST_ADERTISEMENT);
		mHandler.removeMessages(MSG_REQUEST_SUCCESS);
		mHandler.removeMessages(MSG_REQUEST_NEXT_ADERTISEMENT);
	}

	/**
	 * Passes the load result to mHandler; removing the earlier message first means only the latest
	 * result stays queued.
	 */
	private LoadImageFromSDAsyncTask.BitmapSDCompleteListener mBitmapSDCompleteListener = new LoadImageFromSDAsyncTask.BitmapSDCompleteListener() {
		@Override
		public void bitmapSDComplete(boolean isSuccess, Bitmap pBitmap) {
			mHandler.removeMessages(MSG_BITMAP_COMPLETE);
			Message msg = new Message();
			msg.what = MSG_BITMAP_COMPLETE;
			msg.arg1 = (isSuccess ? 1 : 2);
			msg.obj = pBitmap;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Result of an AEAd or Inneractive task. On success the retry count resets, the next cycle is
	 * queued after getInterval() seconds (30 gives 30000 ms), and the response goes to the handler
	 * for the bitmap load.
	 */
	private AdCompleteListener mAdCompleteListener = new AdCompleteListener() {

		@Override
		public void adComplete(boolean success,
				AdProbabilities myAdProbabilities, String alternateAdType,
				AdResponse adResponse) {
			if (success) {
				myAdProbabilities.setHadRetry(0);
				mHandler.removeMessages(MSG_REQUEST_ADERTISEMENT);
				mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADERTISEMENT,
						mAdSettings.getAdCommon().getInterval() * 1000);

				mHandler.removeMessages(MSG_REQUEST_SUCCESS);
				Message msg = new Message();
				msg.what = MSG_REQUEST_SUCCESS;
				msg.obj = adResponse;
				mHandler.sendMessage(msg);
			} else {
				// Retries the same entry while hadRetry is below retry, e.g. retry 2 allows three
				// tries in all before falling back.
				if (myAdProbabilities.getHadRetry() < myAdProbabilities
						.getRetry()) {
					Message msg = new Message();
					msg.what = MSG_REQUEST_NEXT_ADERTISEMENT;
					myAdProbabilities
							.setHadRetry(myAdProbabilities.getHadRetry() + 1);
					msg.obj = myAdProbabilities;
					mHandler.removeMessages(MSG_REQUEST_NEXT_ADERTISEMENT);
					mHandler.sendMessage(msg);
				} else {
					// The count is reset before falling back so the entry starts fresh when it is
					// picked again.
					myAdProbabilities.setHadRetry(0);
					if (alternateAdType == null
							|| alternateAdType.length() == 0) {
						sendRequestAdFailure();
					} else {
						// The alternate is the first entry in the descriptor whose ad type equals
						// the string; if there is none, the after-failure wait follows.
						AdProbabilities currentProbabilities = null;
						int size = mAdCultureDescriptor
								.getAdProbabilitiesList().size();
						for (int i = 0; i < size; i++) {
							AdProbabilities item = mAdCultureDescriptor
									.getAdProbabilitiesList().get(i);
							if (alternateAdType.equals(item.getAdType())) {
								currentProbabilities = item;
								break;
							}
						}
						if (currentProbabilities == null) {
							sendRequestAdFailure();
						} else {
							Message msg = new Message();
							msg.what = MSG_REQUEST_NEXT_ADERTISEMENT;
							msg.obj = currentProbabilities;
							mHandler.removeMessages(MSG_REQUEST_NEXT_ADERTISEMENT);
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	};

	private AdListener mAdListener = new AdListener() {

		@Override
		public void onDismissScreen(Ad ad) {

		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			// Hides the AdMob view, then retries or falls back through onLoadAdFail.
			hideAdView(mAdView);
			onLoadAdFail();
		}

		@Override
		public void onLeaveApplication(Ad ad) {

		}

		@Override
		public void onPresentScreen(Ad ad) {

		}

		@Override
		public void onReceiveAd(Ad ad) {
			// Same success handling as the task path: reset retries, show AdMob, queue the next
			// cycle after getInterval() seconds.
			mAdProbabilities.setHadRetry(0);
			hanldeShowAdView(PrilerexAdertisement.AD_TYPE_ADMOB);
			mHandler.removeMessages(MSG_REQUEST_ADERTISEMENT);
			mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADERTISEMENT,
					mAdSettings.getAdCommon().getInterval() * 1000);
		}

	};

	/**
	 * Each give-up waits getIntervalAfterFailed() seconds and then runs a full new cycle, which
	 * looks up the locale again and redoes the weighted pick.
	 */
	private void sendRequestAdFailure() {
		mHandler.removeMessages(MSG_REQUEST_ADERTISEMENT);
		mHandler
				.sendEmptyMessageDelayed(
						MSG_REQUEST_ADERTISEMENT, mAdSettings
								.getAdCommon().getIntervalAfterFailed() * 1000);
	}

	/**
	 * Reads the image from PrilerexAdertisement.mBitmapPath, not from mAdResponse; the result
	 * comes back through mBitmapSDCompleteListener.
	 */
	private void requestBitmap() {
		LoadImageFromSDAsyncTask task = new LoadImageFromSDAsyncTask(
				PrilerexAdertisement.mBitmapPath, mBitmapSDCompleteListener);
		task.start();
	}

	private com.amazon.device.ads.AdListener mAmazonAdListener = new com.amazon.device.ads.AdListener() {

		@Override
		public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
			Log.e("Amazon", "onReceiveAd");
			mAdProbabilities.setHadRetry(0);
			hanldeShowAdView(PrilerexAdertisement.AD_TYPE_ADAMAZON);
			mHandler.removeMessages(MSG_REQUEST_ADERTISEMENT);
			mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADERTISEMENT,
					mAdSettings.getAdCommon().getInterval() * 1000);
		}

		@Override
		public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
			Log.e("Amazon", "onFailedToReceiveAd " + adError.getResponseCode()
					+ ">>" + adError.getResponseMessage());
			hideAdView(mAmazonAdLayout);
			onLoadAdFail();
		}

		@Override
		public void onAdExpanded(AdLayout adLayout) {

		}

		@Override
		public void onAdCollapsed(AdLayout adLayout) {

		}
	};

	/**
	 * Shrinks an ad wider than screenWidth to fit while keeping its aspect ratio; narrower ads
	 * come back unchanged. Only in the wider case is the view cast to WebView, so it must be one
	 * then.
	 */
	public static View scaleDisplayAd(View pAdView, int screenWidth) {
		int adWidth = pAdView.getLayoutParams().width;
		int adHeight = pAdView.getLayoutParams().height;
		if (adWidth > screenWidth) {
			int viewWidth = screenWidth;
			Double aScaler = Double.valueOf(viewWidth)
					/ Double.valueOf(adWidth);
			// E.g. a 480 by 75 ad on a 320 screen: the scaler is 0.666, the scale is 66 percent,
			// and the new size is 320 by 320*75/480 = 50.
			int scalePercentage = Double.valueOf(100.0 * aScaler).intValue();
			((WebView) pAdView).getSettings().setSupportZoom(true);
			((WebView) pAdView).setPadding(0, 0, 0, 0);
			((WebView) pAdView).setVerticalScrollBarEnabled(false);
			((WebView) pAdView).setHorizontalScrollBarEnabled(false);
			((WebView) pAdView).setInitialScale(scalePercentage);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					viewWidth, (viewWidth * adHeight / adWidth));
			pAdView.setLayoutParams(layout);
		}

		return pAdView;
	}

	private TapjoyDisplayAdNotifier mTapjoyDisplayAdNotifier = new TapjoyDisplayAdNotifier() {

		@Override
		public void getDisplayAdResponse(View view) {
			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(
					false);
			// Scaled against this view's measured width at the time the response arrives.
			mTapjoyView = scaleDisplayAd(view, getMeasuredWidth());
			// mTapjoyView holds this view so hanldeShowAdView can hide it when another network
			// shows.
			addView(mTapjoyView);
			mAdProbabilities.setHadRetry(0);
			hanldeShowAdView(PrilerexAdertisement.AD_TYPE_TAPJOY);
			mHandler.removeMessages(MSG_REQUEST_ADERTISEMENT);
			mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ADERTISEMENT,
					mAdSettings.getAdCommon().getInterval() * 1000);

		}

		@Override
		public void getDisplayAdResponseFailed(String error) {
			TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(
					false);
			// A Tapjoy failure follows the same retry and alternate rules as AdMob and Amazon.
			onLoadAdFail();
			Log.e("fail", "fail");
		}
	};

	// Retries the current network, then falls back to its alternate ad type
	private void onLoadAdFail() {
		// Same rule as the task path, but applied to mAdProbabilities, the entry last requested
		// through an SDK.
		if (mAdProbabilities.getHadRetry() < mAdProbabilities.getRetry()) {
			Message msg = new Message();
			msg.what = MSG_REQUEST_NEXT_ADERTISEMENT;
			mAdProbabilities.setHadRetry(mAdProbabilities.getHadRetry() + 1);
			msg.obj = mAdProbabilities;
			mHandler.removeMessages(MSG_REQUEST_NEXT_ADERTISEMENT);
			mHandler.sendMessage(msg);
		} else {
			mAdProbabilities.setHadRetry(0);
			if (mAdmobAlternateAdType == null
					|| mAdmobAlternateAdType.length() == 0) {
				sendRequestAdFailure();
			} else {
				AdProbabilities currentProbabilities = null;
				// Looks up the alternate in the descriptor picked by the latest
				// requestAdertisement.
				int size = mAdCultureDescriptor.getAdProbabilitiesList().size();
				for (int i = 0; i < size; i++) {
					AdProbabilities item = mAdCultureDescriptor
							.getAdProbabilitiesList().get(i);
					if (mAdmobAlternateAdType.equals(item.getAdType())) {
						currentProbabilities = item;
						break;
					}
				}
				if (currentProbabilities == null) {
					sendRequestAdFailure();
				} else {
					Message msg = new Message();
					msg.what = MSG_REQUEST_NEXT_ADERTISEMENT;
					msg.obj = currentProbabilities;
					mHandler.removeMessages(MSG_REQUEST_NEXT_ADERTISEMENT);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	private void hanldeShowAdView(String currentAdType) {
		// AEAd and InnerActive share mBaseImageView. The full-screen button is shown only when
		// setFullScreenAd enabled it, and hidden with the image for the other networks.
		if (currentAdType.equals(PrilerexAdertisement.AD_TYPE_AEAD)
				|| currentAdType.equals(PrilerexAdertisement.AD_TYPE_INNERACTIVE)) {
			if (mFullScreenAd)
				showAdView(mFullScreenBtn);
			showAdView(mBaseImageView);
			hideAdView(mAdView, mAmazonAdLayout, mTapjoyView);
		} else if (currentAdType.equals(PrilerexAdertisement.AD_TYPE_ADMOB)) {
			showAdView(mAdView);
			hideAdView(mBaseImageView, mAmazonAdLayout, mTapjoyView, mFullScreenBtn);
		} else if (currentAdType.equals(PrilerexAdertisement.AD_TYPE_ADAMAZON)) {
			showAdView(mAmazonAdLayout);
			hideAdView(mBaseImageView, mAdView, mTapjoyView, mFullScreenBtn);
		} else if (currentAdType.equals(PrilerexAdertisement.AD_TYPE_TAPJOY)) {
			// Tapjoy's view keeps the default visibility it was added with, so only the other
			// views are hidden.
			hideAdView(mBaseImageView, mAdView, mAmazonAdLayout, mFullScreenBtn);
		}
	}

	/**
	 * Null views are skipped because each network's view exists only after that network was first
	 * requested, and the button only after setFullScreenAd.
	 */
	private void showAdView(View advView) {
		if (advView != null) {
			advView.setVisibility(View.VISIBLE);
		}
	}

	private void hideAdView(View... advViews) {
		for (View v : advViews) {
			if (v != null) {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The button is only shown or hidden by this view; it is never added to this layout.
	 */
	public void setFullScreenAd(Button fullScreenBtn, boolean fullScreenAd) {
		this.mFullScreenBtn = fullScreenBtn;
		this.mFullScreenAd = fullScreenAd;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so every
	 * posted step runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_ADERTISEMENT:
				requestAdertisement();
				break;
			// A retry or alternate requests that entry directly, without the weighted pick.
			case MSG_REQUEST_NEXT_ADERTISEMENT:
				AdProbabilities tempAdProbabilities = (AdProbabilities) msg.obj;
				requestAdertisement(tempAdProbabilities);
				break;
			case MSG_REQUEST_SUCCESS:
				// Keeps the response so the bitmap step can tag the image with it.
				mAdResponse = (AdResponse) msg.obj;
				requestBitmap();
				break;
			case MSG_BITMAP_COMPLETE:
				// On success shows the image as AEAd, which also covers Inneractive, and tags it
				// for clicks; on failure it only hides the image, since the success callback
				// already queued the next cycle.
				if (msg.arg1 == 1) {
					hanldeShowAdView(PrilerexAdertisement.AD_TYPE_AEAD);
					mBaseImageView.setImageBitmapNormal((Bitmap) msg.obj);
					mBaseImageView.setTag(mAdResponse);
				} else {
					hideAdView(mBaseImageView);
				}
				break;
			}
		};
	};
}
