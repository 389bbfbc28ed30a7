/*
 * Sends form-encoded or JSON HTTP requests through an injected connection factory and returns the
 * response body as a string. Every public get, post and put overload funnels into query, which
 * handles GET, POST and PUT with URL-encoded parameters, or into queryJson, which handles POST and
 * PUT with a JSON body. Both build the URL, open and configure the connection via
 * prepareConnection, write any body, then pass the connection to checkResponse, which reads 200
 * and 201 bodies and throws HttpRequesterException for any other status. Once a connection has
 * been opened, it is disconnected on every path, and I/O failures are logged and converted into
 * HttpRequesterException.
 */
package com.dorromex.tappointauth.connect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorromex.utility.Parameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class HttpRequester implements IHttpRequester{
	private static final String TAG = "HttpRequester";

	/**
	 * Suffix appended to the app's package name to form the broadcast action sent on a 401, so
	 * package com.example.app gives com.example.app.APPLICATION_UNAUTHORISED.
	 */
	public static final String APPLICATION_UNAUTHORISED_ACTION = ".APPLICATION_UNAUTHORISED";
	
	// Method names
	private final static String METHOD_GET = "GET";
	private final static String METHOD_POST = "POST";
	private final static String METHOD_PUT = "PUT";
	
	// Protocol 
	private final static String HTTPS = "https";

	// Parameters
	private final static String PARAMETER_EQUALS = "=";
	private final static String PARAMETER_AMPERSAND = "&";
	private final static String PARAMETER_QUESTION_MARK = "?";
	
    private final Context mContext;
    /**
     * prepareConnection casts what this returns to HttpURLConnection, and to HttpsURLConnection
     * for https URLs, so it must supply those types.
     */
    private final IConnectionFactory mConnectionFactory;
    
	@Inject
    public HttpRequester(IConnectionFactory connectionFactory, Context context){
    	mConnectionFactory = connectionFactory;
    	mContext = context;
    }
	
	/** {@inheritDoc} */
	@Override
	public String post(String uri, Map<String, String> parameters, IHttpHeader header, int timeout) throws HttpRequesterException{
		// A null map gives null parameters from parseParameterMap, so the request is sent without
		// a body.
		return query(uri, parseParameterMap(parameters), header, timeout, METHOD_POST);
	}
	
	/** {@inheritDoc} */
	@Override
	public String post(String uri, JSONObject jsonBody, IHttpHeader header, int timeout) throws HttpRequesterException{
		return queryJson(uri, jsonBody.toString(), header, timeout, METHOD_POST);
	}
	
	/** {@inheritDoc} */
	@Override
	public String post(String uri, Map<String, String> parameters, int timeout) throws HttpRequesterException{
		return query(uri, parseParameterMap(parameters), null, timeout, METHOD_POST);
	}
	
	/** {@inheritDoc} */
	@Override
	public String post(String uri, JSONObject jsonBody, int timeout) throws HttpRequesterException{
		return queryJson(uri, jsonBody.toString(), null, timeout, METHOD_POST);
	}
		
	/** {@inheritDoc} */
	@Override
	public String put(String uri, Map<String, String> parameters, IHttpHeader header, int timeout) throws HttpRequesterException{
		return query(uri, parseParameterMap(parameters), header, timeout, METHOD_PUT);
	}
	
	/** {@inheritDoc} */
	@Override
	public String put(String uri, JSONObject jsonBody, IHttpHeader header, int timeout) throws HttpRequesterException{
		return queryJson(uri, jsonBody.toString(), header, timeout, METHOD_PUT);
	}
	
	/** {@inheritDoc} */
	@Override
	public String get(String uri, String parameters, IHttpHeader header, int timeout) throws HttpRequesterException{
		return query(uri, parameters, header, timeout, METHOD_GET);
	}
	
	/** {@inheritDoc} */
	@Override
	public String get(String uri, Map<String, String> parameters, IHttpHeader header, int timeout) throws HttpRequesterException{
		// The map is encoded into a query string and then takes the same path as the String
		// overload; a null map sends the bare URI.
		return get(uri, parseParameterMap(parameters), header, timeout);
	}

	/** {@inheritDoc} */
	@Override
	public String get(String uri, String parameters, int timeout) throws HttpRequesterException{
		return get(uri, parameters, null, timeout);
	}
	
	/** {@inheritDoc} */
	@Override
	public String get(String uri, Map<String, String> parameters, int timeout) throws HttpRequesterException{
		return get(uri, parameters, null, timeout);
	}
	
	/**
	 * Parameters go into the URL for GET and into the request body for POST and PUT.
	 */
	private String query(String uri, String urlParameters, IHttpHeader header, int timeout, String httpMethod) throws HttpRequesterException{
		Parameter.isNotNullOrEmpty(httpMethod, "HTTP method cannot be null or empty");
		Parameter.isNotNullOrEmpty(uri, "HTTP_"+httpMethod+" URI cannot be null or empty");
		
		// Any other method is rejected before a URL or connection is created.
		if(!METHOD_GET.equals(httpMethod) && !METHOD_POST.equals(httpMethod) && !METHOD_PUT.equals(httpMethod)){
			throw new IllegalArgumentException("Unsupported HTTP request method '"+httpMethod+"'");
		}
		HttpURLConnection conn = null;
		
		// Create the URL
		URL url = null;
		try {
			url = (urlParameters != null && METHOD_GET.equals(httpMethod)) ? 
					new URL(uri + PARAMETER_QUESTION_MARK + urlParameters) : new URL(uri);
		} catch (MalformedURLException e) {
			Log.e(TAG, uri + " request failed. Invalid URL: " + e.getMessage());
			throw new HttpRequesterException("Request failed. Invalid URL " + uri);
		}
		
		String response = null;
		try {
			// Create a connection with the appropriate settings
			conn = prepareConnection(header, timeout, url, httpMethod);
			
			// We need to now write the parameters to the connection if present
			// It is possible that GET encodes its parameters 
			// into the URL, but posts may need these writing 
			// directly to the connection output stream.
			if(!METHOD_GET.equals(httpMethod) && urlParameters != null){
				// Output must be enabled before getOutputStream is called; the bytes are UTF-8 to
				// match the charset in the form content type.
				conn.setDoOutput(true);
				
				OutputStream out = null;
				try{
					out = conn.getOutputStream();
					out.write(urlParameters.getBytes("UTF-8"));
				}finally{
					if(out != null){
						try{
							out.close();
						}catch(IOException e){}
					}
				}
			}
			
			// An HttpRequesterException thrown here for a non-success status is not an
			// IOException, so it skips the catch clauses below and reaches the caller after the
			// finally block disconnects.
			response = checkResponse(conn);
		} catch (ConnectTimeoutException cte) {
			// Both timeout types are IOException subclasses, so they must be caught before the
			// general clause; the resulting exception has the timeout as its cause and no status
			// code.
			Log.e(TAG, uri + " connection timed out: " + cte.getMessage());
			throwHttpException("Connection timed out", cte);
		}catch(SocketTimeoutException ste){
			Log.e(TAG, uri + " request timed out: " + ste.getMessage());
			throwHttpException("Request timed out", ste);
		}catch(IOException e){
			Log.e(TAG, uri + " request failed: " + e.getMessage());
			// For other I/O failures the connection is asked for its status so the thrown
			// exception can carry it.
			interrogateErrorResponse(conn);
		}finally{
			if(conn != null) conn.disconnect();
		}
		
		return response;
	}
	
	/**
	 * Same flow as query, except that the body is always the JSON text and only POST and PUT are
	 * accepted.
	 */
	private String queryJson(String uri, String jsonBody, IHttpHeader header, int timeout, String httpMethod) throws HttpRequesterException{
		Parameter.isNotNullOrEmpty(httpMethod, "HTTP method cannot be null or empty");
		Parameter.isNotNullOrEmpty(uri, "HTTP_"+httpMethod+" URI cannot be null or empty");
		Parameter.isNotNull(jsonBody, "JSON cannot be null");
		
		if(!METHOD_POST.equals(httpMethod) && !METHOD_PUT.equals(httpMethod)){
			throw new IllegalArgumentException("Unsupported HTTP request method '"+httpMethod+"'");
		}
		
		HttpURLConnection conn = null;
		URL url = null;
		
		// Create the URL
		try {
			url = new URL(uri);
		} catch (MalformedURLException e) {
			Log.e(TAG, uri + " request failed. Invalid URL: " + e.getMessage());
			throw new HttpRequesterException("Request failed. Invalid URL " + uri);
		}
		
		String response = null;
		try {
			// Create a connection with the appropriate settings
			conn = prepareConnection(header, timeout, url, httpMethod, "application/json; charset=UTF-8");
			conn.setDoOutput(true);
			
			OutputStream out = null;
			try{
				out = conn.getOutputStream();
				out.write(jsonBody.getBytes("UTF-8"));
			}finally{
				if(out != null){
					try{
						out.close();
					}catch(IOException e){}
				}
			}
			
			response = checkResponse(conn);
		} catch (ConnectTimeoutException cte) {
			Log.e(TAG, uri + " connection timed out: " + cte.getMessage());
			throwHttpException("Connection timed out", cte);
		}catch(SocketTimeoutException ste){
			Log.e(TAG, uri + " request timed out: " + ste.getMessage());
			throwHttpException("Request timed out", ste);
		}catch(IOException e) {
			Log.e(TAG, uri + " request failed: " + e.getMessage());
			interrogateErrorResponse(conn);
		}finally{
			if(conn != null) conn.disconnect();
		}
		
		return response;
	}
	
	private HttpURLConnection prepareConnection(IHttpHeader header, int timeout, URL url, String httpMethod) throws IOException{
		return prepareConnection(header, timeout, url, httpMethod, "application/x-www-form-urlencoded;charset=UTF-8");
	}
	
	private HttpURLConnection prepareConnection(IHttpHeader header, int timeout, URL url, String httpMethod, String contentType) throws IOException{
		HttpURLConnection conn = null;
		// Create a connection with the appropriate settings
		// We need a HTTPS connection if that is the protocol in the URL, so cast if that is the case.
		if(HTTPS.equals(url.getProtocol())){
			// The factory must return an HttpsURLConnection for https URLs for this cast to
			// succeed.
			HttpsURLConnection httpsConn = (HttpsURLConnection) mConnectionFactory.openConnection(url);
			conn = httpsConn;
		}else{
			conn = (HttpURLConnection) mConnectionFactory.openConnection(url);
		}
		
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", contentType);
		// Custom headers are added after the defaults, so a header that sets Accept-Charset or
		// Content-Type replaces them; the boolean returned by addHeaders is not checked.
		if(header != null) header.addHeaders(conn);
		// The same millisecond value bounds both the connect and each read, and 0 means no limit
		// for HttpURLConnection.
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		// Every property is set here before getOutputStream or getResponseCode in the callers
		// opens the connection, because these setters cannot be used after that.
		conn.setRequestMethod(httpMethod);
		
		return conn;
	}
	
	/**
	 * Returns the body only for 200 and 201 and throws for every other status, so callers never
	 * receive the body of an error response.
	 */
	private String checkResponse(HttpURLConnection conn) throws HttpRequesterException, IOException{
		int responseCode = conn.getResponseCode();
		
		String responseText = null;
		

		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_CREATED:
			// The request was successful so read the input stream into a string
	        BufferedReader bodyReader = null;
	        String line = null;
	        StringBuilder responseBuilder = new StringBuilder();
	        
	        try{
	        	// The stream is decoded with the platform default charset, and readLine drops line
	        	// terminators, so a body with the lines a and b comes back as ab.
	        	bodyReader =  new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        	while((line = bodyReader.readLine()) != null){
	        		responseBuilder.append(line);
	        	}
	        }finally{
	        	if(bodyReader != null){
	        		try{
	        			bodyReader.close();
	        		}catch(IOException e){}
	        	}
	        }
	        
	        // Setting the response text
	        responseText = responseBuilder.toString();
			break;
		default:
			// A 404 with message Not Found gives 404 Not Found, which is used for both the log
			// entry and the exception text.
			final String message = responseCode + " " + conn.getResponseMessage();
			Log.e(TAG, conn.getURL() + " request failed. "+ message);
			
			// On a 401 the broadcast is sent before the exception is thrown, so it goes out
			// however the caller handles the failure.
			if(HttpURLConnection.HTTP_UNAUTHORIZED == responseCode){
				final String append = APPLICATION_UNAUTHORISED_ACTION;
				final String packageNamePrepend = mContext.getPackageName();
				final String action = packageNamePrepend+append;
				final Intent intent = new Intent(action);
				mContext.sendBroadcast(intent);
			}
			
			// The request failed
			throwHttpException("Request failed. " + message, null, responseCode);
			break;
		}
		
		return responseText;
	}
	
	/**
	 * Builds name=value pairs joined by ampersands in the map's iteration order, so {q: a b, n: &}
	 * becomes q=a+b&n=%26; a null map returns null and an empty map returns an empty string.
	 */
	private String parseParameterMap(Map <String, String> parameters) {
		StringBuilder paraBuilder = new StringBuilder();
		String paraString = null;
		
		if(parameters != null){
			try {
				for(Iterator<String> it = parameters.keySet().iterator(); it.hasNext();){
					
					String key = it.next();
					String name = URLEncoder.encode(key, "UTF-8");
					String value = URLEncoder.encode(parameters.get(key), "UTF-8");
					
					// Add the parameter to the string
					paraBuilder.append(name);
					paraBuilder.append(PARAMETER_EQUALS);
					paraBuilder.append(value);
	
					// The ampersand is added only when another entry follows, so the string never
					// ends with one.
					if(it.hasNext()) paraBuilder.append(PARAMETER_AMPERSAND);
				}
				
				paraString = paraBuilder.toString();
			} catch (UnsupportedEncodingException e1) {}
		}
		return paraString;
	}
	
	/**
	 * If the connection can still report a status, the exception carries that code; if reading it
	 * fails as well, the exception carries that IOException as its cause.
	 */
	private void interrogateErrorResponse(HttpURLConnection conn) throws HttpRequesterException{
		if(conn != null){
			try {
				int responseCode = conn.getResponseCode();
				Log.e(TAG, "Error code reported by connection. URL: " + conn.getURL() + ". Response: " + conn.getResponseCode());
				throwHttpException("Error code reported by connection", null, responseCode);
			} catch (IOException e2) {
				Log.e(TAG, "Error attempting to retrieve response code", e2);
				throwHttpException("Error attempting to retrieve response code", e2);
			}
		}
	}
	
	/**
	 * Both helpers always throw, but because they are declared void, code after each call, such as
	 * the break in checkResponse, is still required.
	 */
	private void throwHttpException(String message, Exception cause) throws HttpRequesterException {
		throw new HttpRequesterException(message, cause);
	}

	private void throwHttpException(String message, Exception cause, int responseCode) throws HttpRequesterException {
		throw new HttpRequesterException(message, cause, responseCode);
	}
}
