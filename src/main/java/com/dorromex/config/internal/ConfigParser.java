package com.dorromex.config.internal;

import com.dorromex.config.ConfigEditor;

import org.json.JSONObject;

/**
 * Implementations only put values into the editor. The caller commits, as updateConfigFromResponse
 * does right after parsing.
 */
interface ConfigParser
{
    /**
     * Updates values in a config editor based upon a JSON payload.
     *
     * @param json Configuration as a JSON payload.
     * @param into Config editor to update.
     */
    void updateConfigInEditor(JSONObject json, ConfigEditor into);

}
