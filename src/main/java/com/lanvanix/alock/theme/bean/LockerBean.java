/*
 * Parses a whole lock-screen theme document into one bean per section: menu, number pad and
 * graphic lock, plus the wallpaper image from the root locker tag. Each section parser consumes
 * its own subtree and leaves the parser on that section's end tag, so the loop here resumes after
 * it.
 */
package com.lanvanix.alock.theme.bean;

import com.lanvanix.alock.common.utils.ClassUtils;

import org.xmlpull.v1.XmlPullParser;

public class LockerBean implements IParseXml {
	/**
	 * Null when the document has no menu element.
	 */
	public MenuBean menuBean;
	public NumberBean numberBean;
	public GraphicBean graphicBean;
	public String bgIcon;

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
					if ("locker".equals(startTagName)) {
						bgIcon = parser.getAttributeValue(null, "wallpaper");
					} else if ("menu".equals(startTagName)) {
						// A repeated section replaces the earlier bean, so only the last one is
						// kept.
						menuBean = new MenuBean();
						menuBean.parseXml(parser);
					} else if ("number".equals(startTagName)) {
						numberBean = new NumberBean();
						numberBean.parseXml(parser);
					} else if ("graphic".equals(startTagName)) {
						graphicBean = new GraphicBean();
						// A failure inside a section is caught there and printed, so this loop
						// keeps scanning for later sections.
						graphicBean.parseXml(parser);
						break;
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
