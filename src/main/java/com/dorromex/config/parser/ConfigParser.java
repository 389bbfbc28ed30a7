package com.dorromex.config.parser;

import com.dorromex.config.model.TapPointConfig;

import org.json.JSONObject;

/**
 * ConfigParser
 * <p>
 * Parses JSON config files and turns them into a {@link com.dorromex.config.model.TapPointConfig}.
 * <p>
 */
public interface ConfigParser {

    /**
     * Populates the model instance from the given JSON representation.
     *
     * @param config JSON object with the details of a config.
     *
     * @return The {@link TapPointConfig} instance with the details from the given JSON object populated.
     */
    TapPointConfig getConfigFromResponse( final JSONObject config );

}
