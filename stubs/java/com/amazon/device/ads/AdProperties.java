// Stand-in for the Amazon Mobile Ads SDK (not served in this API): what a loaded ad is.
package com.amazon.device.ads;

public class AdProperties {
}
