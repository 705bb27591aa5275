/*
 * Callback for ad-fetch tasks: success flag, probabilities used, ad type to show, and response
 * (null on failure).
 */
package com.prilerex.advertisement.asynctask;

import com.prilerex.advertisement.entity.AdProbabilities;
import com.prilerex.advertisement.entity.AdResponse;

public interface AdCompleteListener {
	public void adComplete(final boolean success, final AdProbabilities adProbabilities, String adType, final AdResponse adResponse);
}
