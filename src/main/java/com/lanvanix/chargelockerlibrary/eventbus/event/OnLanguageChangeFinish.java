/*
 * Signals a finished language change, carrying a key code string.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 更换语言完成事件
 */
public class OnLanguageChangeFinish {

	public String mKeyCode;

	public OnLanguageChangeFinish(String keyCode) {
		this.mKeyCode = keyCode;
	}
}
