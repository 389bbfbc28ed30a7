/*
 * Dagger adapter for ReportingModule that declares no injects, static injections or includes,
 * marks the module complete, not a library and not overriding, and builds it with its no-argument
 * constructor.
 */
package com.dorromex.reporting.dagger;

import dagger.internal.ModuleAdapter;

/**
 * A {@link dagger.internal.ModuleAdapter} for {@link ReportingModule}.
 */
public final class ReportingModule$$ModuleAdapter extends ModuleAdapter<ReportingModule> {
  private static final String[] INJECTS = {
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public ReportingModule$$ModuleAdapter() {
    super(INJECTS, STATIC_INJECTIONS, /*overrides=*/false, INCLUDES, /*complete=*/true, /*library=*/false);
  }

  @Override
  public ReportingModule newModule() {
    return new ReportingModule();
  }
}
