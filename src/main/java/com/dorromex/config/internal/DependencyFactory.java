/*
 * Lazily creates one process-wide DependencyFactory and, through it, one ConfigManagerImpl wired
 * with a new parser, config factory, subject and migrator. Both lazy checks sit in synchronized
 * methods, so concurrent first calls still produce a single instance. The context matters only on
 * the first getConfigManager call; later calls return the stored manager.
 */
package com.dorromex.config.internal;

import android.content.Context;

import com.dorromex.config.ConfigManager;

public class DependencyFactory {

    private static DependencyFactory sInstance;
    private ConfigManager configManager;

    private DependencyFactory() {
        // Empty constructor
    }

    public static synchronized DependencyFactory getInstance() {
        if (sInstance == null) {
            sInstance = new DependencyFactory();
        }
        return sInstance;
    }

    public synchronized ConfigManager getConfigManager(final Context context) {
        if (configManager == null) {
            configManager = new ConfigManagerImpl(context, getConfigFactory(), getConfigParser(),
                    getConfigSubject(), getMigrator());
        }
        return configManager;
    }

    protected ConfigParser getConfigParser() {
        return new ConfigParserImpl();
    }

    protected ConfigFactory getConfigFactory() {
        return new ConfigFactory();
    }

    protected ConfigSubject getConfigSubject() {
        return new ConfigSubject();
    }

    protected Migrator getMigrator() {
        return new SharedPrefsMigrator();
    }
}
