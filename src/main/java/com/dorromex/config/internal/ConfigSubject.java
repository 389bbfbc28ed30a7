package com.dorromex.config.internal;

import com.dorromex.config.ConfigManager;
import com.dorromex.utility.Subject;

/** Deals with notifying observers on changes to the config. */
class ConfigSubject extends Subject<ConfigManager> {
}
