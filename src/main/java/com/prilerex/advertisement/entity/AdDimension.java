package com.prilerex.advertisement.entity;

/**
 * Stores one ad size of a probability entry with the ids the network knows it by
 * 
 */
public class AdDimension {

	// The width
	private int mWidth;

	// The height
	private int mHeight;

	// The app id
	private String mAppID;

	// The secondary id
	private String mSecondaryID;

	public int getWidth() {
		return this.mWidth;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public String getAppID() {
		return this.mAppID;
	}

	public void setAppID(String mAppID) {
		this.mAppID = mAppID;
	}

	public String getSecondaryID() {
		return this.mSecondaryID;
	}

	public void setSecondaryID(String mSecondaryID) {
		this.mSecondaryID = mSecondaryID;
	}

}
