package com.prilerex.advertisement.sax;

import com.prilerex.advertisement.entity.AdResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an AE ad reply: &lt;AdResponse&gt;&lt;Ad Href="..." ImageUrl="..."/&gt;&lt;/AdResponse&gt;.
 * getAdResponse is null when the reply holds no Ad.
 */
public class AEAdResponseHandler extends DefaultHandler {
	private AdResponse mAdResponse;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Ad".equals(localName)) {
			mAdResponse = new AdResponse();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if ("Href".equals(attrName)) {
					mAdResponse.setHref(attributes.getValue(i));
				} else if ("ImageUrl".equals(attrName)) {
					mAdResponse.setImageUrl(attributes.getValue(i));
				}
			}
		}
	}

	public AdResponse getAdResponse() {
		return mAdResponse;
	}
}
