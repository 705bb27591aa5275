// Stand-in for the AdMob SDK (not served in this API): a banner request.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
