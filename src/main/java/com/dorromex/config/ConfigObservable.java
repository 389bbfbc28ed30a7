/*
 * Gives Observable of ConfigManager its own type name, adding no members.
 */
package com.dorromex.config;

import com.dorromex.utility.Observable;

public interface ConfigObservable extends Observable<ConfigManager> {
}
