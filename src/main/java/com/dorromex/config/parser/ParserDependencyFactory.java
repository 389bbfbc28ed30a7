package com.dorromex.config.parser;

/**
 * ParserDependencyFactory
 * <p>
 * Declares all the methods required to create instances of TapPoint related parsers.
 * <p>
 */
public interface ParserDependencyFactory {

    /**
     * Creates a new {@link ConfigParser} instance.
     *
     * @return The {@link ConfigParser} instance.
     */
    ConfigParser getConfigParser();

}
