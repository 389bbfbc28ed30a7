/*
 * Adds the app's registration credentials and the configured server timeout to each request, then
 * delegates it to HttpRequester. Each public method checks the URI, builds a fresh TpAuthHeader
 * from the current registration config (or none when credentials are missing) and returns the
 * response body.
 */
package com.dorromex.tappointauth.connect;

import com.dorromex.config.ConfigManager;
import com.dorromex.config.RegistrationConfig;
import com.dorromex.utility.Parameter;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Wrapper to make HTTP requests. Uses the tap point auth header to add authentication to the 
 * headers of the request
 *
 */
@Singleton
public class RequesterWrapper {
	
    /**
     * Package-private so the generated inject adapter can assign both fields after the no-argument
     * constructor runs.
     */
    @Inject HttpRequester mRequester;
    @Inject ConfigManager mConfigManager;
    
    @Inject
    public RequesterWrapper() {
    }
    
    /**
     * Lets the wrapper be built directly with its collaborators, without the injector.
     */
    public RequesterWrapper(HttpRequester requester, ConfigManager configManager) {
    	this.mRequester = requester;
    	this.mConfigManager = configManager;
    }
    
    public String get(String uri, Map<String, String> parameters) throws HttpRequesterException{
    	Parameter.isNotNullOrEmpty(uri,"Uri must not be null or empty");
    	// The timeout and header are read from ConfigManager on every call, so configuration
    	// changes apply to the next request.
    	return mRequester.get(uri, parameters, createHeader(), mConfigManager.getSDKConfig().getServerTimeout());
    }
    
    public String post(String uri, JSONObject parameters) throws HttpRequesterException{
    	Parameter.isNotNullOrEmpty(uri,"Uri must not be null or empty");
    	return mRequester.post(uri, parameters, createHeader(), mConfigManager.getSDKConfig().getServerTimeout());
    }

    public String post(String uri, Map<String, String> parameters) throws HttpRequesterException{
        Parameter.isNotNullOrEmpty(uri,"Uri must not be null or empty");
        return mRequester.post(uri, parameters, createHeader(), mConfigManager.getSDKConfig().getServerTimeout());
    }

    public String put(String uri, Map<String, String> parameters) throws HttpRequesterException{
        Parameter.isNotNullOrEmpty(uri,"Uri must not be null or empty");
        return mRequester.put(uri, parameters, createHeader(), mConfigManager.getSDKConfig().getServerTimeout());
    }

    public String put(String uri, JSONObject parameters) throws HttpRequesterException{
        Parameter.isNotNullOrEmpty(uri,"Uri must not be null or empty");
        return mRequester.put(uri, parameters, createHeader(), mConfigManager.getSDKConfig().getServerTimeout());
    }
	
	/**
	 * Returns null when the application id or the token is missing; HttpRequester skips header
	 * handling for null, so the request is sent without authentication headers.
	 */
	private TpAuthHeader createHeader(){
		RegistrationConfig registrationConfig = mConfigManager.getRegistrationConfig();
		final String appId = registrationConfig.getApplicationId();
		final String appToken = registrationConfig.getApplicationToken();
		
		// If either are null then this will be an anonymous request.
		return (appId == null || appToken == null) ? null : new TpAuthHeader(appId, appToken);
	}
}
