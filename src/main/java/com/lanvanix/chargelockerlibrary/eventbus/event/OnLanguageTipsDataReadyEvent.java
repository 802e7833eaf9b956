package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 语言提示数据准备就绪
 */

public class OnLanguageTipsDataReadyEvent {
}
