/*
 * Sends one GET or POST over HttpURLConnection and returns the response body as a string, or null
 * on failure. Both get and post go through sendRequest, which opens the connection with 30-second
 * connect and read timeouts via connect and openConnection. For POST it writes any body first,
 * then reads the success stream for 2xx codes and the error stream otherwise. The connection and
 * every stream are released in a finally block.
 */
package com.evlara.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class HttpHelper
 * <p/>
 * Http request helper methods
 */
public class HttpHelper {

    private static String sendRequest(Context context, String method, String url, byte[] postData) {
        HttpURLConnection httpURLConnection = null;
        InputStream httpInputStream = null;
        OutputStream httpOutputStream = null;
        ByteArrayOutputStream outputStream = null;

        Context ctx = context.getApplicationContext();

        try {
            httpURLConnection = connect(ctx, url);

            if (httpURLConnection == null) {
                return null;
            }

            httpURLConnection.setRequestMethod(method);
            // For GET the postData argument is ignored.
            if ("GET".equals(method)) {
                //ignore post data
            } else if ("POST".equals(method)) {
                // Must be set before getOutputStream; a null or empty body still opens and closes
                // the output stream, so a POST with no content is sent.
                httpURLConnection.setDoOutput(true);

                //write post data
                httpOutputStream = httpURLConnection.getOutputStream();
                if (postData != null && postData.length > 0) {
                    httpOutputStream.write(postData);
                    httpOutputStream.flush();
                }

                //close output
                if (httpOutputStream != null) {
                    httpOutputStream.close();
                    httpOutputStream = null;
                }
            }

            // Non-2xx responses still return their body, so a 404 with a JSON body reaches the
            // caller just like a success.
            if (httpURLConnection.getResponseCode() >= 200 &&
                    httpURLConnection.getResponseCode() < 300) {
                httpInputStream = httpURLConnection.getInputStream();
            } else {
                httpInputStream = httpURLConnection.getErrorStream();
            }


            // getErrorStream can yield null when the server sent no body.
            if (httpInputStream == null) {
                return null;
            }

            byte[] readBuf = new byte[1024];
            int readLength = -1;

            outputStream = new ByteArrayOutputStream();

            // Copies 1024-byte chunks until read returns a non-positive count.
            while ((readLength = httpInputStream.read(readBuf)) > 0) {
                outputStream.write(readBuf, 0, readLength);
            }

            outputStream.flush();
            byte[] data = outputStream.toByteArray();

            // Decoded with the platform default charset, which is UTF-8 on Android.
            return new String(data);
        } catch (Exception e) {

        } finally {
            //release resources
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Throwable t) {

                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {

                }
            }
            if (httpInputStream != null) {
                try {
                    httpInputStream.close();
                } catch (Throwable t) {
                }
            }
        }
        // Reached only after an exception, since every other path returns earlier.
        return null;
    }

    public static String get(Context context, String url)
    {
        return sendRequest(context, "GET", url, null);
    }

    public static String post(Context context, String url, byte[] postData)
    {
        return sendRequest(context, "POST", url, postData);
    }

    public static HttpURLConnection connect(Context context, String url) throws IOException
    {
        return openConnection(context, url, null, 30000, 30000);
    }

    /**
     * Sets timeouts in milliseconds, enables input and disables caching without connecting, so the
     * caller can still set the request method.
     */
    public static HttpURLConnection openConnection(Context context, String url, String contentType, int connectTimeoutMills, int readTimeoutMills) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeoutMills);
        conn.setReadTimeout(readTimeoutMills);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        return conn;
    }
}
