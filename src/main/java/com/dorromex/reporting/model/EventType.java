/*
 * Kinds of analytics event; build requires one to be set.
 */
package com.dorromex.reporting.model;

public enum EventType {
	TELEMETRY,
	LOCATION
}
