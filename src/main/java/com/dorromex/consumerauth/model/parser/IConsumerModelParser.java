/*
 * Reduces a JSON data object to a string; callers treat a null result as a parse failure.
 */
package com.dorromex.consumerauth.model.parser;

import org.json.JSONObject;

public interface IConsumerModelParser {
    public String parse(JSONObject data);
}
