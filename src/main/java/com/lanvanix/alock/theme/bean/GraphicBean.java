/*
 * Reads the look of the graphic (pattern) lock from the element the parser is on and its
 * descendants. That look covers the normal, error and check icons, the background, the back button
 * images, the paint colors and sizes for normal and error states, and two animation flags. It
 * fills public fields only.
 */
package com.lanvanix.alock.theme.bean;

import com.lanvanix.alock.common.utils.ClassUtils;

import org.xmlpull.v1.XmlPullParser;

public class GraphicBean implements IParseXml {
    public String normalIcon;
    public String errorIcon;
    public String checkIcon;
    public String bgIcon;
    public String backFg;
    public String backBgIcon;
    public String backBgPressIcon;
    public String normalPaintColor;
    public int normalPaintSize;
    public String errorPaintColor;
    public int errorPaintSize;
    public boolean hasCheckAnim;
    public boolean hasBackBtnPressAnim;

    @Override
    public void parseXml(XmlPullParser parser) {
        // Read from the element the parser is on when called; parseBoolean gives false for a
        // missing attribute or any value other than "true" in any case.
        hasCheckAnim = Boolean.parseBoolean(parser.getAttributeValue(null, "hasCheckAnim"));
        hasBackBtnPressAnim = Boolean.parseBoolean(parser.getAttributeValue(null, "hasBackBtnPressAnim"));
        try {
            int eventType = parser.getEventType();
            // Recorded so that only the end tag at this same depth, the element's own, ends the
            // loop; nested end tags do not.
            final int depth = parser.getDepth();
            // Reading stops at the closing tag of the element the parser was on when called, or at
            // the end of the document.
            while (true) {
                if (eventType == parser.END_DOCUMENT
                        || (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String startTagName = parser.getName();
                        if ("paintNormal".equals(startTagName)) {
                            normalPaintColor = parser.getAttributeValue(null, "color");
                            // A missing or non-numeric size throws NumberFormatException, caught
                            // below, which ends parsing with only the fields read so far.
                            normalPaintSize = Integer.parseInt(parser.getAttributeValue(null, "size"));
                            break;
                        } else if ("paintError".equals(startTagName)) {
                            errorPaintColor = parser.getAttributeValue(null, "color");
                            errorPaintSize = Integer.parseInt(parser.getAttributeValue(null, "size"));
                            break;
                        } else if ("back".equals(startTagName)) {
                            backFg = parser.getAttributeValue(null, "imageFg");
                            backBgIcon = parser.getAttributeValue(null, "imageBg");
                            backBgPressIcon = parser.getAttributeValue(null, "imageBgPress");
                        } else if ("normal".equals(startTagName)) {
                            normalIcon = parser.getAttributeValue(null, "image");
                        } else if ("error".equals(startTagName)) {
                            errorIcon = parser.getAttributeValue(null, "image");
                        } else if ("check".equals(startTagName)) {
                            checkIcon = parser.getAttributeValue(null, "image");
                        } else if ("background".equals(startTagName)) {
                            // A later tag with the same name overwrites the earlier value.
                            bgIcon = parser.getAttributeValue(null, "image");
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
