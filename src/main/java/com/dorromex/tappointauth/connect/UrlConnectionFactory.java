/*
 * Implements the connection factory by rejecting a null URL and returning what URL.openConnection
 * gives, a connection object not yet connected.
 */
package com.dorromex.tappointauth.connect;

import com.dorromex.utility.Parameter;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens an URL connection for the URL given.
 */
public class UrlConnectionFactory implements IConnectionFactory
{
    @Override
    public URLConnection openConnection(final URL url) throws IOException
    {
        Parameter.isNotNull(url, "URL must not be null");

        return url.openConnection();
    }

}
