/*
 * Gives Observer of ConfigManager its own type name, adding no members.
 */
package com.dorromex.config;

import com.dorromex.utility.Observer;

public interface ConfigObserver extends Observer<ConfigManager> {

}
