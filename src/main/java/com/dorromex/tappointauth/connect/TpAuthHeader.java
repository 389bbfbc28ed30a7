/*
 * Builds the value of a TP-AUTH request header and sets it on an HTTP connection. The constructor
 * fixes the app id, app token, a timestamp in seconds and a random long. generateAuthHeader hashes
 * those four values with SHA-256 and formats them into the header string. addHeaders sets that
 * string as a request property and reports hashing or encoding failures as a false return instead
 * of throwing. Because the timestamp and random value are fixed when the object is built, every
 * header produced by one instance is identical.
 */
package com.dorromex.tappointauth.connect;

import android.util.Log;

import com.dorromex.utility.Parameter;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Connection header creator.
 */
public class TpAuthHeader implements IHttpHeader
{
    private static final String TAG = TpAuthHeader.class.getSimpleName();

    private static final String TP_AUTH_KEY = "TP-AUTH";
    private static final String TP_AUTH_HEADER_FORMAT = "appid=\"%s\", time=\"%s\", un=\"%s\", authtoken=\"%s\", "
            + "version=\"%s\"";
    private static final String SHA_256 = "SHA-256";

    /**
     * A SHA-256 digest is 32 bytes, which is 64 hex digits; the hex token is padded to this width.
     */
    private static final int TOKEN_LENGTH = 64;

    private final String mAppId;
    private final String mAppToken;
    private final long mTimestamp;
    private final long mRandom;

    public TpAuthHeader(final String appId, final String appToken)
    {
        // Milliseconds divided by 1000 give whole seconds since the epoch, and the random value
        // may be negative.
        this(appId, appToken, (System.currentTimeMillis() / 1000), new SecureRandom().nextLong());
    }

    /**
     * Constructor.
     *
     * @param appId     the application id.
     * @param appToken  the application token.
     * @param timestamp seconds.
     * @param random    random.
     */
    public TpAuthHeader(final String appId, final String appToken, final long timestamp, final long random)
    {
        Parameter.isNotNullOrEmpty(appId, "App ID must not be null or empty");

        Parameter.isNotNullOrEmpty(appToken, "App token must not be null or empty");

        mAppId = appId;
        mAppToken = appToken;
        mTimestamp = timestamp;
        mRandom = random;
    }

    @Override
    public boolean addHeaders(final HttpURLConnection connection)
    {
        Parameter.isNotNull(connection, "Connection must not be null");

        Log.d(TAG, "Adding TP-AUTH header to URL connection");

        // Stays true only if the property was set; on either caught exception no header is added
        // and the caller gets false.
        boolean result = true;

        try
        {
            connection.setRequestProperty(TP_AUTH_KEY, generateAuthHeader());
            Log.d(TAG, "TP-AUTH header successfully added to URL connection");
        }
        catch (NoSuchAlgorithmException e)
        {
            result = false;
            Log.e(TAG, "Invalid algorithm used creating TP-AUTH header: " + SHA_256 + ", " + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            result = false;
            Log.e(TAG, "Unsupport encoding used creating TP-AUTH header: UTF-8, " + e.getMessage());
        }

        return result;
    }

    /**
     * The authentication header format for the provided request.
     * <p/>
     * Format: appid="{yourappid}", time="{authTimestamp}", un="{authRandom}", authtoken="{authToken}", version="1"
     *
     * @return string of the request description.
     * @throws UnsupportedEncodingException if the UTF-8 format is not supported
     * @throws NoSuchAlgorithmException     if the algorithm SHA-256 is not supported.
     */
    public String generateAuthHeader() throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // The parts are joined with no separators in this order, and a negative random keeps its
        // minus sign: timestamp 100, id "a", random -5, token "t" give "100a-5t".
        final String authToken = Long.toString(mTimestamp) + mAppId + Long.toString(mRandom) + mAppToken;

        final MessageDigest messageDigest = MessageDigest.getInstance(SHA_256);
        final byte[] digest = messageDigest.digest(authToken.getBytes("UTF-8"));

        // BigInteger with signum 1 reads the digest as a positive number, but %x drops leading
        // zeros, so a digest starting with byte 0x0f yields only 63 digits.
        String authTokenSHA = String.format("%x", new BigInteger(1, digest));
        // Right-aligns the hex in 64 spaces and turns the spaces into zeros; hex digits contain no
        // spaces, so only the padding changes.
        authTokenSHA = String.format("%" + TOKEN_LENGTH + "s", authTokenSHA).replace(' ', '0');

        // The random value goes into the un field in decimal, and version is always 1.
        return String.format(TP_AUTH_HEADER_FORMAT,
                mAppId,
                mTimestamp,
                mRandom,
                authTokenSHA,
                1);
    }
}
