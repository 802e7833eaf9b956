/*
 * Reads the menu section's head foreground and background images, body background and item
 * background from tags nested under the menu element. It returns at the closing menu tag.
 */
package com.lanvanix.alock.theme.bean;

import com.lanvanix.alock.common.utils.ClassUtils;

import org.xmlpull.v1.XmlPullParser;

public class MenuBean implements IParseXml {
	public String headIcon;
	public String headBgIcon;
	/**
	 * When several item tags appear, each overwrites this, so the last item's image is kept.
	 */
	public String bodyItemBg;
	public String bodyBgIcon;;

	@Override
	public void parseXml(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			while (true) {
				if (eventType == parser.END_DOCUMENT) {
					break;
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					final String startTagName = parser.getName();
					if ("head".equals(startTagName)) {
						headIcon = parser.getAttributeValue(null, "fgImage");
						headBgIcon = parser.getAttributeValue(null, "bgImage");
					} else if ("body".equals(startTagName)) {
						bodyBgIcon = parser.getAttributeValue(null, "image");
					} else if ("item".equals(startTagName)) {
						bodyItemBg = parser.getAttributeValue(null, "image");
					}
					break;
				case XmlPullParser.END_TAG:
					final String endTagName = parser.getName();
					if ("menu".equals(endTagName)) {
						// Leaves the parser on this end tag so the caller's next() moves past the
						// menu.
						return;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return ClassUtils.toString(getClass(), this, "\n");
	}
}
