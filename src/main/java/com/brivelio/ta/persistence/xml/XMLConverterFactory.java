/*
 * Hands out one shared XML converter, created lazily on the first getInstance call from the
 * XStream-based implementation and then reused.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.persistence.xml.xstream.XStreamXMLConverter;

/**
 * For Internal use only. 
 */

public class XMLConverterFactory {

	private static IXMLConverter xmlStorableConverter;
	
	public static IXMLConverter getInstance(){
		if (xmlStorableConverter == null) {
		    xmlStorableConverter = XStreamXMLConverter.getInstance();
		}
		return xmlStorableConverter;
	}
}
