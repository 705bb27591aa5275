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
	private final String mHrefName;
	private final String mImageUrlName;
	private AdResponse mAdResponse;

	public AEAdResponseHandler() {
		this("Href", "ImageUrl");
	}

	/**
	 * For replies of the same form whose Ad element names its attributes otherwise.
	 */
	protected AEAdResponseHandler(String hrefName, String imageUrlName) {
		mHrefName = hrefName;
		mImageUrlName = imageUrlName;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Ad".equals(localName)) {
			mAdResponse = new AdResponse();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if (mHrefName.equals(attrName)) {
					mAdResponse.setHref(attributes.getValue(i));
				} else if (mImageUrlName.equals(attrName)) {
					mAdResponse.setImageUrl(attributes.getValue(i));
				}
			}
		}
	}

	public AdResponse getAdResponse() {
		return mAdResponse;
	}
}
