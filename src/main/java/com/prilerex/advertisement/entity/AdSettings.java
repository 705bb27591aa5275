/*
 * Top-level ad configuration, joining the common timing settings, the full screen settings and a
 * map of per-culture descriptors keyed by string. The constructor fills every part with a fresh
 * default, so each getter returns non-null until a setter is passed null.
 */
package com.prilerex.advertisement.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the ad settings
 * 
 */
public class AdSettings {

	// The common ad settings
	private AdCommon mAdCommon;

	// The full screen ad settings
	private AdFull mAdFull;

	// Culture descriptors by key
	private Map<String, AdCultureDescriptor> mAdCultureDescroptors;

	public AdSettings() {
		mAdCommon = new AdCommon();
		mAdFull = new AdFull();
		// The map keeps no key order and holds at most one descriptor per key, so putting a
		// duplicate key replaces the earlier descriptor.
		mAdCultureDescroptors = new HashMap<String, AdCultureDescriptor>();
	}

	public AdCommon getAdCommon() {
		return this.mAdCommon;
	}

	public void setAdCommon(AdCommon mAdCommon) {
		this.mAdCommon = mAdCommon;
	}

	public AdFull getAdFull() {
		return this.mAdFull;
	}

	public void setAdFull(AdFull mAdFull) {
		this.mAdFull = mAdFull;
	}

	/**
	 * Returns the map itself, so puts made by callers are seen by this object.
	 */
	public Map<String, AdCultureDescriptor> getAdCultureDescroptors() {
		return this.mAdCultureDescroptors;
	}

	public void setAdCultureDescroptors(Map<String, AdCultureDescriptor> mAdCultureDescroptors) {
		this.mAdCultureDescroptors = mAdCultureDescroptors;
	}

}
