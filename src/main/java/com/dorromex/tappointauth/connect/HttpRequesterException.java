/*
 * Checked exception that HttpRequester throws for invalid URLs, timeouts and failed responses,
 * optionally with the HTTP status code.
 */
package com.dorromex.tappointauth.connect;

public class HttpRequesterException extends Exception{

	private static final long serialVersionUID = -6940254581003917212L;
	
	/**
	 * Remains 0 unless the three-argument constructor sets it, so timeouts and URL errors report
	 * 0.
	 */
	private int mErrorCode;

	public HttpRequesterException(String message) {
		super(message);
	}
	
	public HttpRequesterException(Throwable cause) {
		super(cause);
	}
	
	public HttpRequesterException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpRequesterException(String message, Throwable cause, int errorCode) {
		this(message, cause);
		mErrorCode = errorCode;
	}
	
	public int getErrorResponseCode(){
		return mErrorCode;
	}

}
