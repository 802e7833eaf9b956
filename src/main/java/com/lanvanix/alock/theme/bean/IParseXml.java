/*
 * Contract for beans that fill their fields from an XmlPullParser positioned by the caller.
 */
package com.lanvanix.alock.theme.bean;

import org.xmlpull.v1.XmlPullParser;

public interface IParseXml {
	void parseXml(XmlPullParser parser);
}
