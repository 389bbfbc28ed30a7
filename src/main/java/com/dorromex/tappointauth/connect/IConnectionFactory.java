package com.dorromex.tappointauth.connect;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * HttpRequester casts the result to HttpURLConnection, and to HttpsURLConnection for https URLs,
 * so implementations must return those types.
 */
public interface IConnectionFactory {
	
	/**
	 * Opens a URLConnection to the given URL.
	 * 
	 * @param url the URL for which to open a connection
	 * @return a URLConnection to the given URL
	 * @throws IOException if an error occurs while opening the connection
	 */
	URLConnection openConnection(URL url) throws IOException;
}
