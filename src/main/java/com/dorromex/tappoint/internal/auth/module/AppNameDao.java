package com.dorromex.tappoint.internal.auth.module;

/** Provides access to application name. */
interface AppNameDao {

    /** Clears the application name. */
    boolean clear();

    /** Saves a new application name */
    boolean save(String appName);

    /** Loads an application name */
    String load();
}
