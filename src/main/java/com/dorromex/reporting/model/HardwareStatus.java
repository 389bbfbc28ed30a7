/*
 * States a hardware feature can report, sent in lower case.
 */
package com.dorromex.reporting.model;

public enum HardwareStatus {
	UNAVAILABLE,
	ENABLED,
	DISABLED
}
