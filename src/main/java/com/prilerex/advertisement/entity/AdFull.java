package com.prilerex.advertisement.entity;

/**
 * Stores the full screen ad settings
 * 
 */
public class AdFull {

	// The server
	private String mServer;

	// The app id
	private String mAppId;

	/**
	 * Both fields start empty rather than null, so the getters return null only after a null is
	 * set.
	 */
	public AdFull() {
		mServer = "";
		mAppId = "";
	}

	public String getServer() {
		return this.mServer;
	}

	public void setServer(String mServer) {
		this.mServer = mServer;
	}

	public String getAppId() {
		return this.mAppId;
	}

	public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}
}
