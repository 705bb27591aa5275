/*
 * Base activity that wraps a subclass layout with a banner and a full-screen image ad, and keeps
 * both in step with the ad broadcasts. setContentView puts the subclass layout in a fixed frame,
 * adds the banner at the subclass's chosen position, then adds an invisible image view above all.
 * A settings-complete broadcast restarts the banner while resumed. A full-ad broadcast tags the
 * image view with the response and loads the saved full-screen bitmap, which arrives through a
 * Handler. showFullAdvertisement shows the image only when both are present, then hides it after a
 * delay. Clicks open the response's link.
 */
package com.prilerex.advertisement.actvity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilerex.advertisement.R;
import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.asynctask.LoadImageFromSDAsyncTask;
import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.util.AndroidAppInfo;
import com.prilerex.advertisement.widget.AdViews;
import com.prilerex.advertisement.widget.BaseImageView;

public abstract class BaseAdActivity extends Activity{
    public static final int MSG_INVISIABLE_FULL_ADVERTISEMENT = 1;
    private static final int MSG_BITMAP_COMPLETE = 2;

    private RelativeLayout.LayoutParams mAdertisementPosition;
    private AdViews mAdViews;
    private BaseImageView mImageView;
    /**
     * True between onResume and onPause, so the receiver does not start the banner while the
     * activity is in the background.
     */
    private boolean mResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position is read here, so super.onCreate must run before the subclass calls
        // setContentView for the banner to be placed.
        mAdertisementPosition = getAdertisementPosition();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();
    }

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AndroidAppInfo.getFullAction(this, PrilerexAdertisement.ACTION_AD_SETTINGS_COMPLETE));
        intentFilter.addAction(AndroidAppInfo.getFullAction(this, PrilerexAdertisement.ACTION_FULL_ADVERTISEMENT_COMPLETE));
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The given layout id is not set directly. The base frame is set instead, and the subclass
        // layout is inflated into its rl_ad_except container so it fills it.
        super.setContentView(R.layout.ad_activity_base_float);
        RelativeLayout rl = findViewById(R.id.rl_ad_except);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutResID, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(v,lp);
        mAdViews = new AdViews(this);
        mAdViews.setActivity(this);
        rl.addView(mAdViews,mAdertisementPosition);
        mImageView = new BaseImageView(this);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setVisibility(View.INVISIBLE);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added last, so RelativeLayout draws it over the content and the banner when visible.
        rl.addView(mImageView,lp);

        mAdViews.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the banner's first child gets this listener, and it reacts only when that
                // child's tag holds an AdResponse.
                if(v.getTag() != null && v.getTag() instanceof AdResponse){
                    AdResponse adResponse = (AdResponse)v.getTag();
                    Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(adResponse.getHref())); 
                    it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        // No stock browser: whatever handles the link opens it.
                        it.setComponent(null);
                        startActivity(it);
                    }
                }
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-null tag is cast here; the receiver below sets only AdResponse values on
                // this view.
                if(v.getTag() != null){
                    AdResponse adResponse = (AdResponse)v.getTag();
                    Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(adResponse.getHref()));  
                    it.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        it.setComponent(null);
                        startActivity(it);
                    }
                }
            }
        });
    }

    public void showFullAdvertisement(long showTimeMillis){
        // Example: a call with 3000 at time 0 and another with 3000 at 2000 drops the first hide,
        // so the image hides at 5000. Without a tag and a loaded bitmap the call does nothing.
        if(mImageView.getTag() != null && mImageView.getImageBitmapNormal() != null){
            mImageView.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MSG_INVISIABLE_FULL_ADVERTISEMENT);
            mHandler.sendEmptyMessageDelayed(MSG_INVISIABLE_FULL_ADVERTISEMENT, showTimeMillis);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResume = true;
        mAdViews.startAdertisement();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResume = false;
        mAdViews.stopAdertisement();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    protected abstract RelativeLayout.LayoutParams getAdertisementPosition();

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(AndroidAppInfo.getFullAction(BaseAdActivity.this, PrilerexAdertisement.ACTION_AD_SETTINGS_COMPLETE))){
                // When paused, onResume starts the banner anyway, so skipping it here loses
                // nothing.
                if(mResume){
                    mAdViews.startAdertisement();
                }
            }else if(action.equals(AndroidAppInfo.getFullAction(BaseAdActivity.this, PrilerexAdertisement.ACTION_FULL_ADVERTISEMENT_COMPLETE))){
                AdResponse response = (AdResponse) intent.getSerializableExtra(PrilerexAdertisement.EXTRA_FULL_AD);
                // The load starts before the tag is set, but its result is applied through
                // mHandler after this main-thread callback returns, so the tag is in place first.
                requestBitmap();
                mImageView.setTag(response);
            }
        }
    };

    private void requestBitmap(){
        LoadImageFromSDAsyncTask task = new LoadImageFromSDAsyncTask(PrilerexAdertisement.mFullBitmapPath,mBitmapSDCompleteListener);
        task.start();
    }

    private LoadImageFromSDAsyncTask.BitmapSDCompleteListener mBitmapSDCompleteListener = new LoadImageFromSDAsyncTask.BitmapSDCompleteListener(){

        @Override
        public void bitmapSDComplete(boolean complete, Bitmap bitmap) {
            // Dropping an earlier result that has not been delivered yet means only the newest
            // bitmap is applied.
            mHandler.removeMessages(MSG_BITMAP_COMPLETE);
            Message msg = new Message();
            msg.what = MSG_BITMAP_COMPLETE;
            // Success is sent as 1 and failure as 2; a failed load clears the image, so
            // showFullAdvertisement will not show an old one.
            msg.arg1 = complete ? 1 : 2;
            msg.obj = bitmap;
            mHandler.sendMessage(msg);
        }

    };

    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_INVISIABLE_FULL_ADVERTISEMENT:
                    mImageView.setVisibility(View.INVISIBLE);
                    break;
                case MSG_BITMAP_COMPLETE:
                    if(msg.arg1 == 1){
                        mImageView.setImageBitmapNormal((Bitmap)msg.obj);
                    }else{
                        mImageView.setImageBitmapNormal(null);
                    }
                    break;
            }
        }
    };
}
