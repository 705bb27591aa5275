package com.norvolio.games.aemotor3d;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.actvity.BaseAdActivity;
import com.zenvario.AndroidNativeNotification;
import com.zenvario.AndroidPackageManager;
import com.zenvario.analytics.AppLaunchAnalytics;

/**
 * The launcher: the game's screen with the banner along the bottom and the full-screen ad above it.
 */
public class MainActivity extends BaseAdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrilerexAdertisement.init(this, "ad.xml", getString(R.string.ad_settings_url));
		AppLaunchAnalytics.onActivityCreate(this);
		AndroidPackageManager.instance().setContext(this);
		AndroidNativeNotification.instance().setContext(this);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected RelativeLayout.LayoutParams getAdertisementPosition() {
		// The size of the ad that AdViews requests, 320x50 dp.
		float density = getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Math.round(320 * density), Math.round(50 * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return lp;
	}
}
