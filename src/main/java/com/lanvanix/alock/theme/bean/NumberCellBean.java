/*
 * Reads one digit cell of the number pad. The number comes from the cell tag's attribute, and the
 * foreground, background and pressed background images come from child tags. It stops at the
 * closing cell tag.
 */
package com.lanvanix.alock.theme.bean;

import com.lanvanix.alock.common.utils.ClassUtils;

import org.xmlpull.v1.XmlPullParser;

public class NumberCellBean implements IParseXml {
    public String foregroundIcon;
    public String backgroundIcon;
    public String backgroundPressIcon;
    public int number;

    @Override
    public void parseXml(XmlPullParser parser) {
        // Runs before the try, so a missing or non-numeric number attribute throws to the caller
        // instead of being caught here.
        number = Integer.parseInt(parser.getAttributeValue(null, "number"));
        try {
            int eventType = parser.getEventType();
            while (true) {
                if (eventType == parser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String startTagName = parser.getName();
                        if ("foreground".equals(startTagName)) {
                            foregroundIcon = parser.getAttributeValue(null, "image");
                        } else if ("background".equals(startTagName)) {
                            backgroundIcon = parser.getAttributeValue(null, "image");
                            backgroundPressIcon = parser.getAttributeValue(null, "imagePress");
                            break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        final String endTagName = parser.getName();
                        if ("cell".equals(endTagName)) {
                            // Leaves the parser on the cell end tag for the caller to step past.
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
