package com.dorromex.tappointauth.connect;

import com.dorromex.utility.Parameter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A container class for a number of Http request properties
 */
public class RequestDetailContainer {
	
	private final Map<String, String> mParameters;
	private final String mUri;

	/**
	 * @param uri the uri
	 * @param parameters the parameters to put into a map
	 */
	public RequestDetailContainer(String uri, Map<String, String> parameters) {
		Parameter.isNotNullOrEmpty(uri, "URI must not be null or empty");
		mUri = uri;
		// The map may be null and is stored as given, so later changes made by the caller show
		// through here.
		mParameters = parameters;
	}
	
	/**
	 * @return the Uri
	 */
	public String getUri() {
		return mUri;
	}
	
	/**
	 * @return the parameters
	 */
	public Map<String, String> getParameters() {
		return mParameters;
	}
	
	/**
	 * @return the parameters map as a JSONObject
	 * @throws JSONException if there is an issue with the put operation when adding to the JSONObject
	 */
	public JSONObject getParametersAsJson() throws JSONException{
		JSONObject json = new JSONObject();
		
		// A null map gives an empty JSONObject. A null value leaves its key out, because
		// JSONObject.put with null removes the key.
		if(mParameters != null){
			for(String key : mParameters.keySet()){
				json.put(key, mParameters.get(key));
			}
		}
		
		return json;
	}
}
