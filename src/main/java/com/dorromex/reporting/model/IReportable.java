/*
 * Supplies extra event properties; build rejects any reserved key.
 */
package com.dorromex.reporting.model;

import java.util.Map;

public interface IReportable {
	Map<String, Object> getProperties();
}
