/*
 * Turns an ad-settings XML document into an AdSettings tree while a SAX parser streams it.
 * startElement creates a fresh object for each recognised element and copies its attributes.
 * endElement attaches that object to its parent, so each current-object field holds the latest
 * element of its kind. Elements must nest as the attachments expect: Common and FullAd inside
 * AdSettings, and Dimension inside Probabilities inside AdCultureDescriptor. Names are matched on
 * localName.
 */
package com.prilerex.advertisement.sax;

import com.prilerex.advertisement.entity.AdCommon;
import com.prilerex.advertisement.entity.AdCultureDescriptor;
import com.prilerex.advertisement.entity.AdDimension;
import com.prilerex.advertisement.entity.AdFull;
import com.prilerex.advertisement.entity.AdProbabilities;
import com.prilerex.advertisement.entity.AdSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdHandler extends DefaultHandler {
	private AdSettings mAdSettings;
	private AdCommon mAdCommon;
	private AdFull mAdFull;
	private AdCultureDescriptor mAdCultureDescriptor;
	private AdProbabilities mAdProbabilities;
	private AdDimension mAdDimension;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Unknown element names and unknown attributes are ignored, and an absent attribute leaves
		// the entity's own default.
		if ("AdSettings".equals(localName)) {
			mAdSettings = new AdSettings();
		} else if ("Common".equals(localName)) {
			mAdCommon = new AdCommon();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if ("Interval".equals(attrName)) {
					// Integer.parseInt throws NumberFormatException on text such as "30s" or an
					// empty value, and that ends the whole parse.
					mAdCommon.setInterval(Integer.parseInt(attributes.getValue(i)));
				} else if ("IntervalAfterFailed".equals(attrName)) {
					mAdCommon.setIntervalAfterFailed(Integer.parseInt(attributes.getValue(i)));
				}
			}
		} else if ("FullAd".equals(localName)) {
			mAdFull = new AdFull();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if ("AppID".equals(attrName)) {
					mAdFull.setAppId(attributes.getValue(i));
				} else if ("Server".equals(attrName)) {
					mAdFull.setServer(attributes.getValue(i));
				}
			}
		} else if ("AdCultureDescriptor".equals(localName)) {
			mAdCultureDescriptor = new AdCultureDescriptor();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if ("CultureName".equals(attrName)) {
					mAdCultureDescriptor.setCultureName(attributes.getValue(i));
				} 
			}
		} else if ("Probabilities".equals(localName)) {
			mAdProbabilities = new AdProbabilities();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if ("Probability".equals(attrName)) {
					mAdProbabilities.setProbability(Integer.parseInt(attributes.getValue(i)));
				} else if ("AdType".equals(attrName)) {
					mAdProbabilities.setAdType(attributes.getValue(i));
				} else if ("AlternateAdType".equals(attrName)) {
					mAdProbabilities.setAlternateAdType(attributes.getValue(i));
				} else if ("IsTest".equals(attrName)) {
					// Only "true", in any letter case, gives true; any other text, including "1"
					// or "yes", gives false.
					mAdProbabilities.setTest(Boolean.parseBoolean(attributes.getValue(i)));
				} else if ("Server".equals(attrName)) {
					mAdProbabilities.setServer(attributes.getValue(i));
				} else if ("Retry".equals(attrName)) {
					mAdProbabilities.setRetry(Integer.parseInt(attributes.getValue(i)));
				} 
			}
		} else if ("Dimension".equals(localName)) {
			mAdDimension = new AdDimension();
			for (int i = 0; i < attributes.getLength(); i++) {
				String attrName = attributes.getLocalName(i);
				if ("Width".equals(attrName)) {
					mAdDimension.setWidth(Integer.parseInt(attributes.getValue(i)));
				} else if ("Height".equals(attrName)) {
					mAdDimension.setHeight(Integer.parseInt(attributes.getValue(i)));
				} else if ("AppID".equals(attrName)) {
					mAdDimension.setAppID(attributes.getValue(i));
				} else if ("SecondaryID".equals(attrName)) {
					mAdDimension.setSecondaryID(attributes.getValue(i));
				} 
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Children are attached at their end tag, so a Probabilities list is complete before its
		// descriptor is registered. For example, two Dimension elements inside one Probabilities
		// both end up in that Probabilities' list in document order.
		if ("Common".equals(localName)) {
			mAdSettings.setAdCommon(mAdCommon);
		} else if ("FullAd".equals(localName)) {
			mAdSettings.setAdFull(mAdFull);
		} else if ("AdCultureDescriptor".equals(localName)) {
			// The descriptor is keyed by the CultureName read from its start tag.
			mAdSettings.getAdCultureDescroptors().put(mAdCultureDescriptor.getCultureName(), mAdCultureDescriptor);
		} else if ("Probabilities".equals(localName)) {
			mAdCultureDescriptor.getAdProbabilitiesList().add(mAdProbabilities);
		} else if ("Dimension".equals(localName)) {
			mAdProbabilities.getAdDimensionList().add(mAdDimension);
		} 
	}

	/**
	 * Null until an AdSettings start tag has been seen.
	 */
	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void setAdSettings(AdSettings adSettings) {
		this.mAdSettings = adSettings;
	}
}
