/*
 * Fetches a full-screen ad in the background. It checks the network, builds an AEAdRequest for the
 * app id and server, and reads the XML reply as a string. It parses that reply into an AdResponse
 * and then downloads the ad image to the shared full-bitmap path. Failures are recorded in the
 * inherited mErrorId rather than thrown. onTaskCompleted reads that code afterwards and reports
 * either success with the response or failure with null to the listener.
 */
package com.prilerex.advertisement.asynctask;

import android.content.Context;

import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.http.BaseHttpClient;
import com.prilerex.advertisement.http.request.AEAdRequest;
import com.prilerex.advertisement.http.request.BaseHttpRequest;
import com.prilerex.advertisement.sax.CommSAXParserUtil;
import com.prilerex.advertisement.util.AndroidSystemStatus;
import com.prilerex.advertisement.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * Description: 获取全屏广告
 * </p>
 */

public class FullAdAsyncTask extends BaseAsyncTask {

    /**
     * Used for the network check, the request and the parsing; a null context means no request is
     * made.
     */
    private Context mContext;

    private String mAppId;

    private String mServer;

    private AdCompleteListener mAdCompleteListener;

    /**
     * Assigned only after parsing and the image download return, and handed to the listener only
     * on success.
     */
    private AdResponse mAdResponse;

    /**
     * Created in doHttpRequest and kept as a field so the finally block in taskExecuteCode can
     * abort it; it stays null if the AEAdRequest constructor throws first.
     */
    private BaseHttpClient mHttpClient;

    public FullAdAsyncTask(Context context, String appId, String server, AdCompleteListener listener) {
        this.mContext = context;
        this.mAppId = appId;
        this.mServer = server;
        this.mAdCompleteListener = listener;
    }

    @Override
    protected void taskExecuteCode() {
        /*
         * 1、判断是否有网络 2、构造http request 3、进行请求 4、转换响应结果 5、封装数据回调给平台开发者
         */
        if (this.mContext != null && AndroidSystemStatus.isNetworkAvailable(this.mContext)) {
            AEAdRequest aRequest;
            String httpResponse;
            try {
                aRequest = new AEAdRequest(this.mContext, this.mAppId, this.mServer);

                httpResponse = doHttpRequest(aRequest);
                // A null response throws here, which is caught as ERROR_SERVICE_EXCEPTION.
                ByteArrayInputStream baInputStream = new ByteArrayInputStream(httpResponse.getBytes());
                AdResponse adResponse = CommSAXParserUtil.getAEAdResponse(this.mContext, baInputStream);
                // The image download runs before the response is stored. If the download fails, it
                // sets the error id but mAdResponse is still assigned, and the listener then gets
                // null because the error id is no longer ERROR_NONE.
                downloadBitmap(adResponse);
                this.mAdResponse = adResponse;
            } catch (Exception e1) {
                e1.printStackTrace();
                mErrorId = ERROR_SERVICE_EXCEPTION;
            } finally {
                if (mHttpClient != null) {
                    // Runs on success as well as on failure, so the client is aborted even after
                    // its string has been read.
                    mHttpClient.abortRequest();
                }

            }

        } else {
            // With no context or no network, no request is made.
            mErrorId = ERROR_UNAVAILABLE_NETWORK;
        }

    }

    /**
     * 下载广告位图片
     * 
     * @param adResponse
     */
    private void downloadBitmap(AdResponse adResponse) {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            // A null or malformed image URL throws an IOException, which sets
            // ERROR_SERVICE_EXCEPTION here rather than reaching the caller's catch.
            URL url = new URL(adResponse.getImageUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            // The old image is deleted only after the input stream has opened, so a failed
            // connection keeps the previous file; once deletion happens, the old image is gone
            // even if writing later fails.
            FileUtil.deleteFile(PrilerexAdertisement.mFullBitmapPath);
            File file = FileUtil.createFile(PrilerexAdertisement.mFullBitmapPath);
            os = new FileOutputStream(file);
            FileUtil.writeFile(is, os);

        } catch (IOException e) {
            e.printStackTrace();
            mErrorId = ERROR_SERVICE_EXCEPTION;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each close is wrapped separately so a failure closing the input still lets the
            // output close and the connection disconnect.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * @param request
     *            request请求
     * @return 返回xml文档内容
     * @throws Exception
     */
    private String doHttpRequest(BaseHttpRequest request) throws Exception {
        // Replaces any earlier client in the field that the finally block aborts.
        mHttpClient = new BaseHttpClient(request);
        return mHttpClient.doHTTPRequestAskString();
    }

    @Override
    protected void onTaskCompleted() {
        super.onTaskCompleted();
        if (this.mAdCompleteListener != null) {
            // Only ERROR_NONE counts as success. On failure the listener gets null and the message
            // is always empty.
            if (this.mErrorId == ERROR_NONE) {
                // The second argument is null in both branches.
                this.mAdCompleteListener.adComplete(true, null, "", mAdResponse);
            } else {
                this.mAdCompleteListener.adComplete(false, null, "", null);
            }

        }
    }

}
