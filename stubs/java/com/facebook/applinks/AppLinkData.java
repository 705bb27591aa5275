// Stand-in for the Facebook SDK's AppLinkData: the deferred link lives on that network's server,
// which is not rebuilt, so fetchDeferredAppLinkData answers null (no deferred link) unless a test
// has set deferredTargetUri.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public static Uri deferredTargetUri = null;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(
                deferredTargetUri == null ? null : new AppLinkData(deferredTargetUri));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
