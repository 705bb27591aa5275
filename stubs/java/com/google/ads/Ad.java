// Stand-in for the AdMob SDK (not served in this API): an ad as its listener sees it.
package com.google.ads;

public interface Ad {
}
