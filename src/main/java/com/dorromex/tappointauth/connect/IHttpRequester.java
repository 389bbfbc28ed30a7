package com.dorromex.tappointauth.connect;

import java.util.Map;

import org.json.JSONObject;

/**
 * Interface to make Http requests.
 */
public interface IHttpRequester {

	/**
	 * Makes a POST request to the supplied URI using the supplied POST body and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param parameters the POST parameters to be contained in the POST body
	 * @param header the header add to the request
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String post(String uri, Map<String, String> parameters, IHttpHeader header, int timeout) throws HttpRequesterException;

	/**
	 * Makes a POST request to the supplied URI using the supplied POST body and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param jsonBody the POST parameters to be contained in the POST body as a JSONObject
	 * @param header the header add to the request
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String post(String uri, JSONObject jsonBody, IHttpHeader header, int timeout) throws HttpRequesterException;

	/**
	 * Makes a POST request to the supplied URI using the supplied POST body and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param parameters the POST parameters to be contained in the POST body
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String post(String uri, Map<String, String> parameters, int timeout) throws HttpRequesterException;

	/**
	 * Makes a POST request to the supplied URI using the supplied POST body and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param jsonBody the POST parameters to be contained in the POST body as a JSONObject
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String post(String uri, JSONObject jsonBody, int timeout) throws HttpRequesterException;
	
	/**
	 * Makes a PUT request to the supplied URI using the supplied PUT body and returns the response as a String
	 * @param uri the uri to connect to
	 * @param parameters the PUT parameters to be contained in the PUT body
	 * @param header the header add to the request
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String put(String uri, Map<String, String> parameters, IHttpHeader header, int timeout) throws HttpRequesterException;

	/**
	 * Makes a PUT request to the supplied URI using the supplied PUT body and returns the response as a String
	 * @param uri the uri to connect to
	 * @param jsonBody the PUT parameters to be contained in the PUT body as a JSONObject
	 * @param header the header add to the request
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String put(String uri, JSONObject jsonBody, IHttpHeader header, int timeout) throws HttpRequesterException;
	

	/**
	 * Makes a GET request to the supplied URI using the supplied parameters and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param parameters the GET parameters to encode into the GET URI
	 * @param header the header add to the request
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String get(String uri, String parameters, IHttpHeader header, int timeout) throws HttpRequesterException;

	/**
	 * Makes a GET request to the supplied URI using the supplied parameters and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param parameters the GET parameters to encode into the GET URI
	 * @param header the header add to the request
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String get(String uri, Map<String, String> parameters, IHttpHeader header, int timeout) throws HttpRequesterException;

	/**
	 * Makes a GET request to the supplied URI using the supplied parameters and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param parameters the GET parameters to encode into the GET URI
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String get(String uri, String parameters, int timeout) throws HttpRequesterException;

	/**
	 * Makes a GET request to the supplied URI using the supplied parameters and returns the response as a String
	 * 
	 * @param uri the uri to connect to
	 * @param parameters the GET parameters to encode into the GET URI
	 * @param timeout the timeout to use for the request
	 * @return the response as a String
	 * @throws HttpRequesterException if an exception occurs during the request
	 */
	String get(String uri, Map<String, String> parameters, int timeout) throws HttpRequesterException;

}
