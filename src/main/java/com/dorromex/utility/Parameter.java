package com.dorromex.utility;

/** 
 * Generic methods to validation of parameter passed in to a constructor/method.
*/
public class Parameter {

    /**
     * Check that the parameter is not null, if this is the case
     * the exception contains exception message.
     * @param param the parameter to check.
     * @param exMessage the exception message in case of failure.
     */
    public static void isNotNull(Object param, String exMessage) {
        // Throws IllegalArgumentException rather than NullPointerException, so all checks here
        // fail with one exception type.
        if (param == null) {
            throw new IllegalArgumentException(exMessage);
        }        
    }
    
    /**
     * Check that the String parameter is not null nor empty, if this is the case
     * the exception contains exception message.
     * @param param the parameter to check.
     * @param exMessage the exception message in case of failure.
     */
    public static void isNotNullOrEmpty(String param, String exMessage) {
        // The null check runs first so length() is never called on null. Whitespace-only strings
        // pass.
        isNotNull(param, exMessage);
        
        if (param.length() == 0) {
            throw new IllegalArgumentException(exMessage);
        }        
    }
}
