package com.dorromex.reporting.model;

import android.content.Context;

import com.dorromex.reporting.model.AnalyticsEvent.AnalyticsEventBuilder;
import com.dorromex.utility.Parameter;

public class AnalyticsEventBuilderFactory {
	/**
	 * Factory method to retrieve a new AnalyticsEventBuilder
	 * @param context The context used to retrieve hardware information for the new AnalyticsEventBuilder
	 * @return A new AnalyticsEventBuilder. It is guaranteed not to be null
	 */
	public AnalyticsEventBuilder getAnalyticsEventBuilder(Context context) {
		// The null check here comes before any builder work, not only in the builder constructor.
		Parameter.isNotNull(context, "Parameter context must not be null.");
		return new AnalyticsEventBuilder(context);
	}
}
