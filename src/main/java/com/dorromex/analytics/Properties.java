package com.dorromex.analytics;

import java.util.LinkedHashMap;

/**
 * The properties of one tracked event, sent as the event's "properties" object.
 */
public class Properties extends LinkedHashMap<String, Object> {
}
