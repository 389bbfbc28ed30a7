package com.dorromex.config.parser;

/**
 * ParserDependencyFactoryImpl
 * <p>
 * A factory that returns parser related instances.
 * <p>
 */
public class ParserDependencyFactoryImpl implements ParserDependencyFactory {

    private ConfigParser mConfigParser;

    /**
     * Constructor for this {@link ParserDependencyFactoryImpl}
     */
    public ParserDependencyFactoryImpl() {

    }


    @Override
    public ConfigParser getConfigParser() {
        // Built lazily on the first call. The same parser instance is returned on every later
        // call.
        if ( mConfigParser == null ) {
            mConfigParser = new ConfigParserImpl();
        }

        return mConfigParser;
    }

}
