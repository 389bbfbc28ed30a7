package com.dorromex.tappointauth.connect;

/**
 * Generic wrapper holding either the result or the error of an async task.
 * 
 * @param <T> the type of the result item to wrap.
 */
public class AsyncTaskResult<T> {
	/**
	 * Each constructor sets only one of the two fields, so the other one reads back as null.
	 */
	private T mResult;
	private Exception mError;

	/**
	 * Constructs an AsyncTaskResult with the specified result.
	 * 
	 * @param result the result of the task
	 */
	public AsyncTaskResult(T result) {
		mResult = result;
	}

	/**
	 * Constructs an AsyncTaskResult with the specified error.
	 * 
	 * @param error the error that occurred during the task
	 */
	public AsyncTaskResult(Exception error) {
		mError = error;
	}

	/**
	 * @return the result of the task
	 */
	public T getResult() {
		return mResult;
	}

	/**
	 * @return the error that occurred during the execution of the task
	 */
	public Exception getError() {
		return mError;
	}

}
