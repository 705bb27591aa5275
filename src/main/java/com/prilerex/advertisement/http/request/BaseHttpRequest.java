/*
 * Holds the settings of one HTTP request for code elsewhere to read back through the getters:
 * host, URL, query and header parameter maps, method, optional multipart body and timeout.
 * Subclasses fill these in their constructors.
 */
package com.prilerex.advertisement.http.request;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public  class BaseHttpRequest {
	
	/**
	 * Method codes stored in mRequestMethod; GET is the default.
	 */
	public static final int REQUEST_METHOD_GET = 1;
	public static final int REQUEST_METHOD_POST = 2;
	public static final int REQUEST_METHOD_PUT = 3;
	public static final int REQUEST_METHOD_DELETE = 4;

	/**
	 * Default for mTimeoutInterval; its unit is set by whatever code reads getTimeoutInterval.
	 */
	private static final int DEFAULT_TIMEOUT_INTERVAL = 30000;
	
	protected String mHostAddress = "";
	protected String mUrl = "";
	/**
	 * Created at field declaration, so the map exists before a subclass constructor starts adding
	 * entries.
	 */
	protected Map<String, String> mParams = new HashMap<String, String>();
	protected Map<String, String> mHeadParams = new HashMap<String, String>();
	
	protected MultipartEntity mMultipartEntity;
	protected int mRequestMethod = REQUEST_METHOD_GET;

	private int mTimeoutInterval = DEFAULT_TIMEOUT_INTERVAL;
	
	public BaseHttpRequest() {
		super();
	}


	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * Returns the live map, not a copy, so callers can add or change parameters.
	 */
	public Map<String, String> getParams() {
		return mParams;
	}

	/**
	 * Replaces the map itself, so entries put by a constructor are lost unless the new map holds
	 * them.
	 */
	public void setParams(Map<String, String> params) {
		this.mParams = params;
	}
	
	public int getRequestMethod() {
		return mRequestMethod;
	}

	public void setRequestMethod(int requestMethod) {
		this.mRequestMethod = requestMethod;
	}
	
	public Map<String, String> getHeadParams() {
		return mHeadParams;
	}

	public void setHeadParams(Map<String, String> headParams) {
		this.mHeadParams = headParams;
	}
	
	public void setTimeoutInterval(int timeoutInterval) {
		this.mTimeoutInterval = timeoutInterval;
	}
	
	public int getTimeoutInterval() {
		return mTimeoutInterval;
	}

	public String getHostAddress() {
		return mHostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.mHostAddress = hostAddress;
	}

	public MultipartEntity getMultipartEntity() {
		return mMultipartEntity;
	}


	public void setMultipartEntity(MultipartEntity multipartEntity) {
		this.mMultipartEntity = multipartEntity;
	}

}
