package com.prilerex.advertisement.entity;

/**
 * Stores the common ad settings
 * 
 */
public class AdCommon {

	// The default interval
	private int mInterval;

	// The interval used after a failed attempt
	private int mIntervalAfterFailed;

	/**
	 * Both intervals start at 5 until a setter overwrites them; no unit or range is enforced here.
	 */
	public AdCommon() {
		mInterval = 5;
		mIntervalAfterFailed = 5;
	}

	public int getInterval() {
		return this.mInterval;
	}

	public void setInterval(int mInterval) {
		this.mInterval = mInterval;
	}

	public int getIntervalAfterFailed() {
		return this.mIntervalAfterFailed;
	}

	public void setIntervalAfterFailed(int mIntervalAfterFailed) {
		this.mIntervalAfterFailed = mIntervalAfterFailed;
	}

}
