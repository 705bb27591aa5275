/*
 * Holds one culture's ad setup: a culture name and an ordered list of AdProbabilities entries.
 * Both start empty rather than null.
 */
package com.prilerex.advertisement.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the ad settings of one culture
 * 
 */
public class AdCultureDescriptor {

	// The culture name
	private String mCultureName;

	// Probabilities matrix
	private List<AdProbabilities> mAdProbabilitiesList;

	public AdCultureDescriptor() {
		mCultureName = "";
		// The list starts empty, so callers can add entries through the getter without a null
		// check.
		mAdProbabilitiesList = new ArrayList<AdProbabilities>();
	}

	public String getCultureName() {
		return this.mCultureName;
	}

	public void setCultureName(String mCultureName) {
		this.mCultureName = mCultureName;
	}

	/**
	 * Returns the list itself, not a copy, so changes made by a caller show up in this descriptor.
	 */
	public List<AdProbabilities> getAdProbabilitiesList() {
		return this.mAdProbabilitiesList;
	}

	public void setAdProbabilitiesList(List<AdProbabilities> mAdProbabilitiesList) {
		this.mAdProbabilitiesList = mAdProbabilitiesList;
	}

}
