/*
 * Contract for storing the SDK version and API key in configuration.
 */
package com.dorromex.tappoint.internal.config.module;

public interface ConfigModule {

    void storeSdkVersion(String sdkVersion);

    void storeApiKey(String apiKey);

}
