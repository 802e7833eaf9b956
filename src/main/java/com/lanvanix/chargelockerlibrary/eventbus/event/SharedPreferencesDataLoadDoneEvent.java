/*
 * An empty class, so an instance signals something only by its type.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

public class SharedPreferencesDataLoadDoneEvent {

}
