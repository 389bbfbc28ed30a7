/*
 * Adapter for ConfigSyncModule. It lists the members keys of the processor and requester as
 * injectable, with no static injections or includes, and passes non-overriding, complete,
 * non-library flags. newModule returns a fresh module.
 */
package com.dorromex.config.sync;

import dagger.internal.ModuleAdapter;

/**
 * Module adapter for {@link ConfigSyncModule}.
 */
public final class ConfigSyncModule$$ModuleAdapter extends ModuleAdapter<ConfigSyncModule> {
  private static final String[] INJECTS = { "members/com.dorromex.config.sync.ConfigSyncProcessorImpl", "members/com.dorromex.config.sync.ConfigSyncRequester", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ConfigSyncModule$$ModuleAdapter() {
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public ConfigSyncModule newModule() {
    return new ConfigSyncModule();
  }
}
