// Stand-in for the AdMob SDK (not served in this API): banner sizes.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
