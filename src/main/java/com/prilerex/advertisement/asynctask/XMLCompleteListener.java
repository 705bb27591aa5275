/*
 * LoadXMLFromLocalAsyncTask calls xmlComplete with the parsed settings, or null when both sources
 * fail.
 */
package com.prilerex.advertisement.asynctask;

import com.prilerex.advertisement.entity.AdSettings;

public interface XMLCompleteListener {
	public void xmlComplete(final AdSettings adSettings);
	public void downloadXMLComplete();
}
