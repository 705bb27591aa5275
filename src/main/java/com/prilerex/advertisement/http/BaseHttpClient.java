/*
 * Builds and runs one HTTP call described by a BaseHttpRequest through Apache's DefaultHttpClient.
 * doHttpRequest creates a client with timeouts taken from the request and builds a GET, PUT,
 * DELETE or POST from the request method. It executes the call and hands back the response entity
 * only for status 200. The two public doHTTPRequest methods turn that entity into a string or a
 * stream. The current client and request are kept in fields so cancel and abortRequest can abort
 * the running call and shut the connection manager down.
 */
package com.prilerex.advertisement.http;

import android.util.Log;

import com.prilerex.advertisement.http.request.BaseHttpRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BaseHttpClient {

	// HTTP Request
	private final BaseHttpRequest mBaseHttpRequest;

	/**
	 * Set on each doHttpRequest call and cleared by abortRequest, which uses it to stop the
	 * running call.
	 */
	private HttpRequestBase mHttpRequestBase;

	/**
	 * Once set by cancel, later doHttpRequest calls on this object still build the request but
	 * skip executing it and return null.
	 */
	private boolean mIsCancelled;

	/**
	 * Replaced on each doHttpRequest call; releaseHttpClient shuts down its connection manager.
	 */
	private DefaultHttpClient mDefaultHttpClient;

	private final long mContentLength = 0L;

	public BaseHttpClient(BaseHttpRequest httpRequest) {
		this.mBaseHttpRequest = httpRequest;
	}

	/**
	 * Canceling http request
	 */
	public void cancel() {
		// The flag is set before aborting, so a doHttpRequest that has not yet executed sees it
		// and skips the call.
		mIsCancelled = true;

		// Once the request is cancelled the connection should be pulled from
		// under the running commands
		abortRequest();
	}

	/**
	 * Release Http Client
	 */
	public void releaseHttpClient() {
		if (mDefaultHttpClient != null) {
			// Shutting down the connection manager closes its connections; the field still points
			// at the client.
			mDefaultHttpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * To abort a Http Request
	 */
	public void abortRequest() {
		try {
			if (mHttpRequestBase != null) {
				// Aborting makes an execute blocked on this request fail with an exception, which
				// executeHttpRequest rethrows.
				mHttpRequestBase.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared so a later abort does not abort the same request a second time.
		mHttpRequestBase = null;
		releaseHttpClient();
	}

	/**
	 * Execute this HttpRequest and returns the body content as a string
	 * 
	 * @return response values
	 */
	public String doHTTPRequestAskString() throws Exception {
		// EntityUtils.toString rejects a null entity, so a cancelled call or a status other than
		// 200 ends in an exception here instead of an empty string.
		return EntityUtils.toString(doHttpRequest());
	}

	/**
	 * Execute this HttpRequest and returns the body content as a InputStream
	 * 
	 * @return response values
	 */
	public InputStream doHTTPRequestAskStream() throws Exception {
		// Calls getContent on the entity directly, so a null from doHttpRequest ends in a
		// NullPointerException.
		return doHttpRequest().getContent();
	}

	/**
	 * Returns the length of the http response. Always 0.
	 * 
	 * @return The length of the http response
	 */
	public long getContentLength() {
		return mContentLength;
	}

	/**
	 * Execute this HttpRequest and returns the entity of the response message
	 * if the status code is 200, otherwise null.
	 * 
	 * @return response entity
	 */
	private HttpEntity doHttpRequest() throws Exception {
		HttpEntity responseEntity = null;

		// A new client is created on every call, so the timeouts always follow the current
		// request.
		mDefaultHttpClient = createDefaultHttpClient();
		mHttpRequestBase = createHttpRequestBase();

		// The flag is checked after the request is built, so a cancel made before this point sends
		// nothing; a cancel made during execute works through abort instead.
		if (!mIsCancelled) {
			HttpResponse httpResponse = executeHttpRequest(mDefaultHttpClient, mHttpRequestBase);

			if (httpResponse != null) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					// Only exactly 200 counts, so a 201 or a 404 response returns null, just as a
					// cancelled call does.
					if (200 == httpResponse.getStatusLine().getStatusCode()) {
						responseEntity = httpEntity;
					}
				}
			}
		}

		return responseEntity;
	}

	/**
	 * Create the DefaultHttpClient
	 * 
	 * @return
	 */
	private DefaultHttpClient createDefaultHttpClient() {
		HttpParams httpParams = createHttpTimeoutParams();
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Create the HttpParams
	 * 
	 * @return timeoutparams
	 */
	private HttpParams createHttpTimeoutParams() {
		// This one value, in milliseconds, limits both the connect phase and each wait for data; 0
		// means no limit.
		int timeoutinterval = mBaseHttpRequest.getTimeoutInterval();

		HttpParams httpParams = new BasicHttpParams();

		// Turns off the check for stale pooled connections before use; each call builds a new
		// client anyway.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutinterval);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutinterval);

		return httpParams;
	}

	/**
	 * Create the HttpRequestBase
	 * 
	 * @return
	 */
	private HttpRequestBase createHttpRequestBase() {

		HttpRequestBase httpRequestBase = null;

		String url = mBaseHttpRequest.getHostAddress() + mBaseHttpRequest.getUrl();
		/**
		 * Get方式处理
		 */
		if (mBaseHttpRequest.getRequestMethod() == BaseHttpRequest.REQUEST_METHOD_GET) {
			// Values are URL-encoded but keys are not; params {a=1, b=x y} append "?a=1&b=x+y", in
			// the map's iteration order.
			Map<String, String> params = mBaseHttpRequest.getParams();
			if (params != null && params.size() > 0) {
				url += "?";
				Set<String> keys = params.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					url += key + "=" + URLEncoder.encode(params.get(key));
					// An ampersand goes only between pairs, never after the last one.
					if (i.hasNext()) {
						url += "&";
					}
				}
			}

			Log.e("url", url);
			HttpGet httpget = new HttpGet(url);
			/**
			 * Header处理
			 */
			Map<String, String> headparams = mBaseHttpRequest.getHeadParams();
			// For GET, the head params become request headers.
			if (headparams != null && headparams.size() > 0) {
				Set<String> keys = headparams.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					httpget.addHeader(key, headparams.get(key));
				}
			}
			httpRequestBase = httpget;
		} else if (mBaseHttpRequest.getRequestMethod() == BaseHttpRequest.REQUEST_METHOD_PUT) {
			HttpPut httpput = new HttpPut(url);
			/**
			 * Put参数
			 */
			ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// PUT sends its params as a UTF-8 form body and adds no head params as headers.
			Map<String, String> params = mBaseHttpRequest.getParams();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					paramsList.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
			}

			try {
				httpput.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpRequestBase = httpput;
		} else if (mBaseHttpRequest.getRequestMethod() == BaseHttpRequest.REQUEST_METHOD_DELETE) {
			// DELETE puts its params in the query the way GET does, but encodes neither keys nor
			// values and sets no headers.
			Map<String, String> params = mBaseHttpRequest.getParams();
			if (params != null && params.size() > 0) {
				url += "?";
				Set<String> keys = params.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					url += key + "=" + params.get(key);
					if (i.hasNext()) {
						url += "&";
					}
				}
			}
			Log.e("delete_url", url);
			HttpDelete httpdelete = new HttpDelete(url);
			httpRequestBase = httpdelete;
		} else {
			HttpPost httppost = new HttpPost(url);
			// When a multipart entity is present it replaces the form params, and no head params
			// are added as headers.
			if (mBaseHttpRequest.getMultipartEntity() != null) {
				httppost.setEntity(mBaseHttpRequest.getMultipartEntity());
			} else {
				/**
				 * Post参数
				 */
				ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				Map<String, String> params = mBaseHttpRequest.getParams();
				if (params != null) {
					for (Map.Entry<String, String> param : params.entrySet()) {
						paramsList.add(new BasicNameValuePair(param.getKey(), param.getValue()));
					}
				}

				// Head params become POST headers only on the form-encoded path.
				Map<String, String> headparams = mBaseHttpRequest.getHeadParams();
				if (headparams != null) {
					for (Map.Entry<String, String> param : headparams.entrySet()) {
						Header header = new BasicHeader(param.getKey(), param.getValue());
						httppost.addHeader(header);
					}
				}

				try {
					httppost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// On this path a failed encoding stops the request from being built, by
					// throwing IllegalArgumentException.
					throw new IllegalArgumentException("Unable to encode http parameters.");
				}
			}
			httpRequestBase = httppost;
		}
		return httpRequestBase;
	}

	/**
	 * Execute this HttpRequest and returns a HttpResponse
	 * 
	 * @return response values
	 */
	private HttpResponse executeHttpRequest(HttpClient httpClient, HttpRequestBase requestBase)
			throws Exception {
		try {
			// A null client or request gives a null response, which doHttpRequest treats as having
			// no entity.
			if (httpClient != null && requestBase != null) {
				return httpClient.execute(requestBase);
			} else {
				return null;
			}
		} catch (Exception e) {
			// Aborts the request so its connection is released before the exception reaches the
			// caller.
			requestBase.abort();
			throw e;
		}
	}
}
