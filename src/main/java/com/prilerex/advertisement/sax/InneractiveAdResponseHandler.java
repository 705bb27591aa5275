package com.prilerex.advertisement.sax;

/**
 * Reads an InnerActive ad reply: &lt;Response&gt;&lt;Ad URL="..." Image="..."/&gt;&lt;/Response&gt;,
 * URL being the click-through and Image the banner. getAdResponse is null when the reply holds no Ad.
 */
public class InneractiveAdResponseHandler extends AEAdResponseHandler {
	public InneractiveAdResponseHandler() {
		super("URL", "Image");
	}
}
