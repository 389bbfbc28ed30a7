package com.dorromex.tappointauth.connect;

import java.net.HttpURLConnection;

/**
 * HttpRequester calls this after the default properties are set and ignores the boolean it
 * returns.
 */
public interface IHttpHeader {
	/**
	 * Manages the header for a HTTP request
	 * @param conn the connection to set headers on
	 * @return true if headers can be added based on the supplied variables
	 */
	boolean addHeaders(HttpURLConnection conn);
}
