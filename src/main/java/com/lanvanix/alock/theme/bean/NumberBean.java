/*
 * Reads the number-pad section: two animation flags from the number element's attributes, one
 * indicator and a list of digit cells. It stops at the closing number tag.
 */
package com.lanvanix.alock.theme.bean;

import com.lanvanix.alock.common.utils.ClassUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class NumberBean implements IParseXml {
	public NumberIndicatorBean mNumberIndicatorBean;
	/**
	 * Cells are appended in document order; the list starts empty and is never cleared, so parsing
	 * twice appends again.
	 */
	public List<NumberCellBean> mNumberCells = new ArrayList<NumberCellBean>();
	public boolean hasPressAnim;
	public boolean hasPwdErrorAnim;

	@Override
	public void parseXml(XmlPullParser parser) {
		try {
			// Both flags are false when the attribute is absent.
			hasPressAnim = Boolean.parseBoolean(parser.getAttributeValue(null, "hasPressAnim"));
			hasPwdErrorAnim = Boolean.parseBoolean(parser.getAttributeValue(null, "hasPwdErrorAnim"));
			int eventType = parser.getEventType();
			while (true) {
				if (eventType == parser.END_DOCUMENT) {
					break;
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					final String startTagName = parser.getName();
					if ("indicator".equals(startTagName)) {
						mNumberIndicatorBean = new NumberIndicatorBean();
						// The indicator reads attributes only and does not move the parser, so
						// this loop goes on to its children itself.
						mNumberIndicatorBean.parseXml(parser);
					} else if ("cell".equals(startTagName)) {
						NumberCellBean cellBean = new NumberCellBean();
						// A cell whose number is missing or not numeric throws here; the catch
						// below then ends this whole section, keeping the cells added so far.
						cellBean.parseXml(parser);
						mNumberCells.add(cellBean);
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					final String endTagName = parser.getName();
					if ("number".equals(endTagName)) {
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
