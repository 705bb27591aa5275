// Stand-in for the Amazon Mobile Ads SDK (not served in this API): targeting of a request.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
