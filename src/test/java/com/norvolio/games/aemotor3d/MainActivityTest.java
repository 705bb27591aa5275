/*
 * Launches MainActivity and checks the ad layout. rl_ad_except must hold the game frame, the
 * AdViews banner and the full-screen BaseImageView in that order, with the banner on the parent's
 * bottom and the full-screen view hidden.
 */
package com.norvolio.games.aemotor3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prilerex.advertisement.widget.AdViews;
import com.prilerex.advertisement.widget.BaseImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithGameLayoutBannerAndHiddenFullScreenAd() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RelativeLayout rl = activity.findViewById(R.id.rl_ad_except);
        assertEquals(3, rl.getChildCount());
        assertTrue(rl.getChildAt(0) instanceof FrameLayout);
        assertTrue(rl.getChildAt(1) instanceof AdViews);
        RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) rl.getChildAt(1).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, banner.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Running the main looper lets the layout pass complete, so heights and bottoms are
        // measured values rather than 0.
        shadowOf(Looper.getMainLooper()).idle();
        View game = rl.getChildAt(0), adViews = rl.getChildAt(1);
        // The banner height is 50 dp rounded to pixels; for example, density 1.5 gives 75.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), adViews.getHeight());
        // The bottom equals the layout's height, so the banner touches the bottom edge.
        assertEquals(rl.getHeight(), adViews.getBottom());
        assertTrue(game.getHeight() > adViews.getHeight());
        assertTrue(rl.getChildAt(2) instanceof BaseImageView);
        assertEquals(View.INVISIBLE, rl.getChildAt(2).getVisibility());
    }
}
