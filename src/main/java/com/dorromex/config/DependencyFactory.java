/*
 * Keeps one process-wide instance that lazily builds and caches the config DAO and parser from the
 * DAO and parser factory implementations, and hands out the config manager through Config.
 * ConfigManagerImpl reaches it through getInstance and asks for both dependencies once, in its
 * constructor.
 */
package com.dorromex.config;

import android.content.Context;

import com.dorromex.config.model.dao.ConfigDao;
import com.dorromex.config.model.dao.DaoDependencyFactory;
import com.dorromex.config.model.dao.DaoDependencyFactoryImpl;
import com.dorromex.config.parser.ConfigParser;
import com.dorromex.config.parser.ParserDependencyFactory;
import com.dorromex.config.parser.ParserDependencyFactoryImpl;

/**
 * Resolves and caches the {@link ConfigDao} and {@link ConfigParser} dependencies.
 *
 */
public class DependencyFactory {

    private DaoDependencyFactory mDaoDependencyFactory;
    private ParserDependencyFactory mParserDependencyFactory;
    private ConfigDao mConfigDao;
    private ConfigParser mConfigParser;
    private ConfigManager mConfigManager;

    // Singleton
    private static DependencyFactory sInstance;
    private static Object mLock = new Object();

    private DependencyFactory(DaoDependencyFactory daoDependencyFactory,
                              ParserDependencyFactory parserDependencyFactory) {
        mDaoDependencyFactory = daoDependencyFactory;
        mParserDependencyFactory = parserDependencyFactory;
    }

    /**
     * Creation happens inside the lock, so concurrent first calls still build a single instance.
     */
    public static DependencyFactory getInstance() {
        synchronized (mLock) {
            if (sInstance == null) {
                sInstance = new DependencyFactory(new DaoDependencyFactoryImpl(), new ParserDependencyFactoryImpl());
            }

            return sInstance;
        }
    }

    /**
     * The first context passed builds the DAO; later calls return that DAO and ignore their own
     * context.
     */
    public ConfigDao getConfigDao(Context context) {
        if(mConfigDao == null) {
            mConfigDao = mDaoDependencyFactory.getConfigDao(context);
        }

        return mConfigDao;
    }

    public ConfigParser getConfigParser() {
        if (mConfigParser == null) {
            mConfigParser = mParserDependencyFactory.getConfigParser();
        }

        return mConfigParser;
    }

    /**
     * Nothing is cached here; each call goes to Config.
     */
    public ConfigManager getConfigManager(Context applicationContext) {
        return Config.getConfigManager(applicationContext);
    }
}
