/*
 * Serializable holder for one ad server reply, made of a link target and an image URL. Both are
 * empty strings until set.
 */
package com.prilerex.advertisement.entity;

import java.io.Serializable;

/**
 * Stores the response of the ad server
 * 
 */
public class AdResponse implements Serializable {

	/**
	 * Version id that Java serialization checks when it reads stored instances back.
	 */
	private static final long serialVersionUID = 1L;

	private String mHref;

	private String mImageUrl;

	public AdResponse() {
		mHref = "";
		mImageUrl = "";
	}

	public String getHref() {
		return this.mHref;
	}

	public void setHref(String mHref) {
		this.mHref = mHref;
	}

	public String getImageUrl() {
		return this.mImageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

}
