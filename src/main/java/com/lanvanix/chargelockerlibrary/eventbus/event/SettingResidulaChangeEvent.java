/*
 * An empty class, so an instance carries no data beyond its type.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

public class SettingResidulaChangeEvent {

}
