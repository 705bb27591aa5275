/*
 * Parses XML ad data from an InputStream with SAX, with one static method per document type. Ad
 * settings go through AdHandler, and ad responses through AEAdResponseHandler or
 * InneractiveAdResponseHandler. Each call builds a new namespace-aware factory, parser and
 * handler, stores them in the static fields, and parses the stream to its end. It then returns
 * what the handler collected.
 */
package com.prilerex.advertisement.sax;

import android.content.Context;

import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.entity.AdSettings;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class CommSAXParserUtil {
	/**
	 * Overwritten by each parse call, so no parser or handler from one call is reused by the next.
	 */
	private static SAXParserFactory mSAXParserFactory = null;
	private static SAXParser mSAXParser = null;
	private static AdHandler mAdHandler = null;
    private static AEAdResponseHandler mAEAdResponseHandler=null;
    private static InneractiveAdResponseHandler mInneractiveAdResponseHandler=null;
    
	
	/**
	 * Parses the ad settings XML.
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static  AdSettings getFeed(Context context,InputStream mInputStream)
			throws ParserConfigurationException, SAXException, IOException {
		mSAXParserFactory = SAXParserFactory.newInstance();
		// AdHandler matches on localName, which a parser that is not namespace-aware may leave
		// empty; then no element would match and getFeed would return null.
		mSAXParserFactory.setNamespaceAware(true);
		// External entities are not resolved
		mSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		mSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// setFeature and newSAXParser throw ParserConfigurationException or a SAXException
		// subclass when the platform parser does not support a setting, and these reach the
		// caller.
		mSAXParser = mSAXParserFactory.newSAXParser();
		mAdHandler = new AdHandler();
        // Malformed XML raises SAXException, a read failure raises IOException, and a non-numeric
        // attribute raises NumberFormatException from AdHandler. Each reaches the caller, and no
        // partial result is returned.
        mSAXParser.parse(mInputStream, mAdHandler);
        return mAdHandler.getAdSettings();

	}
	
	
	/**
	 * Parses an ad response from AE.
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static  AdResponse getAEAdResponse(Context context,InputStream mInputStream)
			throws ParserConfigurationException, SAXException, IOException {
		// Same setup as getFeed, with AEAdResponseHandler collecting an AdResponse.
		mSAXParserFactory = SAXParserFactory.newInstance();
		mSAXParserFactory.setNamespaceAware(true);
		mSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		mSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		mSAXParser = mSAXParserFactory.newSAXParser();
		mAEAdResponseHandler = new AEAdResponseHandler();
        mSAXParser.parse(mInputStream, mAEAdResponseHandler);
        return mAEAdResponseHandler.getAdResponse();

	}
	
	
	/**
	 * Parses an ad response from Inneractive.
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static  AdResponse getInneractiveAdResponse(Context context,InputStream mInputStream)
			throws ParserConfigurationException, SAXException, IOException {
		// Same setup again, with InneractiveAdResponseHandler collecting the AdResponse.
		mSAXParserFactory = SAXParserFactory.newInstance();
		mSAXParserFactory.setNamespaceAware(true);
		mSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		mSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		mSAXParser = mSAXParserFactory.newSAXParser();
		mInneractiveAdResponseHandler = new InneractiveAdResponseHandler();
        mSAXParser.parse(mInputStream, mInneractiveAdResponseHandler);
        return mInneractiveAdResponseHandler.getAdResponse();

	}
	
}
