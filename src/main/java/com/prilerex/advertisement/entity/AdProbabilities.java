package com.prilerex.advertisement.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one entry of the ad probability matrix
 * 
 */
public class AdProbabilities {

	// The probability (share of ad)
	private int mProbability;

	// The ad type
	private String mAdType;
	
	// The alternate ad type
	private String mAlternateAdType;

	// Whether the ad is a test
	private boolean mTest;

	// The server
	private String mServer;

	// Number of the retry
	private int mRetry;
	
	// Number of retries already done
	private int mHadRetry;
	
	// The matrix of sizes
	private List<AdDimension> mAdDimensionList;

	/**
	 * Only the numeric fields, the test flag and the size list get defaults; the ad type,
	 * alternate type and server stay null until set.
	 */
	public AdProbabilities() {
		mProbability = 0;
		mTest = false;
		mRetry = 0;
		mHadRetry = 0;
		mAdDimensionList = new ArrayList<AdDimension>();
	}

	public int getProbability() {
		return this.mProbability;
	}

	public void setProbability(int mProbability) {
		this.mProbability = mProbability;
	}

	public String getAdType() {
		return this.mAdType;
	}

	public void setAdType(String mAdType) {
		this.mAdType = mAdType;
	}

	public String getAlternateAdType() {
		return this.mAlternateAdType;
	}

	public void setAlternateAdType(String mAlternateAdType) {
		this.mAlternateAdType = mAlternateAdType;
	}
	
	public boolean isTest() {
		return this.mTest;
	}

	public void setTest(boolean mTest) {
		this.mTest = mTest;
	}

	public String getServer() {
		return this.mServer;
	}

	public void setServer(String mServer) {
		this.mServer = mServer;
	}

	/**
	 * Returns the live list, so edits made through it change this entry.
	 */
	public List<AdDimension> getAdDimensionList() {
		return this.mAdDimensionList;
	}

	public void setAdDimensionList(List<AdDimension> mAdDimensionList) {
		this.mAdDimensionList = mAdDimensionList;
	}
	
	public int getRetry() {
		return this.mRetry;
	}

	public void setRetry(int mRetry) {
		this.mRetry = mRetry;
	}
	
	/**
	 * Nothing here ties this counter to getRetry(); any limit between the two is kept by callers.
	 */
	public int getHadRetry() {
		return this.mHadRetry;
	}

	public void setHadRetry(int mHadRetry) {
		this.mHadRetry = mHadRetry;
	}

}
