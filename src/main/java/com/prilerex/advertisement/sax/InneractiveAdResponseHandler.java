package com.prilerex.advertisement.sax;

import com.prilerex.advertisement.entity.AdResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an InnerActive ad reply: &lt;Response&gt;&lt;Ad URL="..." Image="..."/&gt;&lt;/Response&gt;,
 * URL being the click-through and Image the banner. getAdResponse is null when the reply holds no Ad.
 */
public class InneractiveAdResponseHandler extends DefaultHandler {
	private AdResponse mAdResponse;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Ad".equals(localName)) {
			mAdResponse = new AdResponse();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if ("URL".equals(attrName)) {
					mAdResponse.setHref(attributes.getValue(i));
				} else if ("Image".equals(attrName)) {
					mAdResponse.setImageUrl(attributes.getValue(i));
				}
			}
		}
	}

	public AdResponse getAdResponse() {
		return mAdResponse;
	}
}
