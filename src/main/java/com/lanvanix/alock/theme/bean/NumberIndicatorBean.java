/*
 * Reads the indicator's normal, check and error images from the current tag's attributes only,
 * leaving the parser where it is.
 */
package com.lanvanix.alock.theme.bean;

import com.lanvanix.alock.common.utils.ClassUtils;

import org.xmlpull.v1.XmlPullParser;

public class NumberIndicatorBean implements IParseXml {
	public String normalIcon;
	public String checkIcon;
	public String errorIcon;

	@Override
	public void parseXml(XmlPullParser parser) {
		// A missing attribute leaves the field null.
		normalIcon = parser.getAttributeValue(null, "image");
		checkIcon = parser.getAttributeValue(null, "imageCheck");
		errorIcon = parser.getAttributeValue(null, "imageError");
	}

	@Override
	public String toString() {
		return ClassUtils.toString(getClass(), this, "\n");
	}
}
