package com.dorromex.reporting.dagger;

import dagger.Module;

/**
 * The Dagger module functioning as the dependency injection module for the Reporting SDK.
 *
 */
@Module
public class ReportingModule {
	/**
	 * Public constant; the module itself declares no provider methods.
	 */
	public static final int GRAPH_KEY = 9914;

	/**
	 * Dagger needs this constructor to create the module.
	 */
	public ReportingModule() {
		//Empty constructor needed for dagger.
	}
}
