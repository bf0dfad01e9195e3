/*
 * Fetches web content over HTTP and returns it as strings, raw entities or images. sendGet and its
 * overloads share one lazily built client that uses the GET timeout constants. getDataFromUrl and
 * getImageBitmap share a second one, which has its own timeouts and a pooled thread-safe
 * connection manager for http and https. downloadImage uses neither client and reads through
 * URL.openStream. Depending on the method, a failure is either logged and returned as null, or
 * rethrown as an unchecked exception.
 */
package com.welsanex.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welsanex.mobile.conf.SystemConstants;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebUtils {

	/**
	 * Decodes the whole stream with BitmapFactory and then wraps the result. Any exception, such
	 * as a malformed URL or an I/O error, is logged and makes the method return null.
	 */
	public static Drawable downloadImage(String _url) {
		Drawable drawable = null;
		try {
			URL url = new URL(_url);
			InputStream in = url.openStream();
			BufferedInputStream buf = new BufferedInputStream(in);
			Bitmap bMap = BitmapFactory.decodeStream(buf);
			if (in != null) {
				in.close();
			}
			if (buf != null) {
				buf.close();
			}

			drawable = new BitmapDrawable(bMap);
		} catch (Exception e) {
			Log.e("Error reading file", e.toString());
		}

		return drawable;
	}

	/**
	 * These overloads pass null for the user agent and the credentials, so no User-Agent header
	 * and no credentials are added.
	 */
	public static String sendGet(String url) {
		return sendGet(url, null);
	}
	public static String sendGet(String url, String userAgent) {
		return sendGet(url, userAgent, null, null);
	}

    /**
     * Built on the first call and reused by every later sendGet, so credentials put into its
     * provider stay there across calls.
     */
    private static DefaultHttpClient httpClientForGet = null;
	/**
	 * Returns the cached client if one exists; otherwise builds a client with the GET connect and
	 * read timeouts and caches it.
	 */
	private static DefaultHttpClient prepareHttpClientForGet() {
		if (httpClientForGet != null) {
			return httpClientForGet;
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				SystemConstants.HTTP_CONNECTION_TIMEOUT_FOR_GET);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SystemConstants.HTTP_SOCKET_TIMEOUT_FOR_GET);
		httpClientForGet = new DefaultHttpClient(httpParameters);
		return httpClientForGet;
	}
    /**
     * Cached client for getDataFromUrlWithUserAgent, created on first use by prepareHttpClient.
     */
    private static DefaultHttpClient httpClient = null;
	private static DefaultHttpClient prepareHttpClient() {
        if (httpClient != null) {
            return httpClient;
        }
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Ports 80 and 443 are the defaults when a URL names no port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		// A thread-safe manager pools connections, so several threads can use this single client.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		HttpConnectionParams.setConnectionTimeout(params, SystemConstants.HTTP_CONNECTION_TIMEOUT); // http.connection.timeout
		HttpConnectionParams.setSoTimeout(params, SystemConstants.HTTP_SOCKET_TIMEOUT); // http.socket.timeout
		httpClient = new DefaultHttpClient(manager, params);
		Logger.getLogger("httpclient.wire.header")
				.setLevel(Level.FINEST);
		Logger.getLogger("httpclient.wire.content")
				.setLevel(Level.FINEST);
        return httpClient;
	}

	/**
	 * Sends a GET request.
     *
	 * @param url       The URL address we will GET the response from.
     * @param userAgent The Useragent specified to the remote server.
	 * @param user      The username for the login.
     * @param pass      The password for login.
	 * @return The response as a String.
	 */
	public static String sendGet(String url, String userAgent, String user, String pass) {
		// Uses the shared GET client; the credentials set below apply to any later request to the
		// same host and port.
		DefaultHttpClient httpclient = prepareHttpClientForGet();

        if (user != null && pass != null) {
            CredentialsProvider cp = httpclient.getCredentialsProvider();
            Credentials credentials = new UsernamePasswordCredentials(user, pass);
            // The client is shared, so the credentials are kept for this URL's host and port alone.
            URI uri = URI.create(url);
            cp.setCredentials(new AuthScope(uri.getHost(), uri.getPort()), credentials);
        }

		Log.i(SystemConstants.TAG, "Fetching data from url: " + url);

		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		HttpGet getMethod = new HttpGet(url);
        if (userAgent != null) {
            getMethod.setHeader("User-Agent", userAgent);
        }
        // With expect-continue off, the request is sent without first waiting for a 100 Continue
        // reply.
        getMethod.getParams().setBooleanParameter(
                "http.protocol.expect-continue", false);

		String response;
		try {
            // BasicResponseHandler returns the body as a string and throws HttpResponseException
            // for status 300 or above; Throwables.propagate rethrows that and any other
            // IOException unchecked.
            response = httpclient.execute(getMethod, responseHandler);
		} catch (IOException e) {
            throw Throwables.propagate(e);
		}
		return response;
	}



	public static HttpEntity getDataFromUrl(String url) {
		return getDataFromUrlWithUserAgent(url, null);
	}

	/**
	 * An empty user agent is treated like null here, whereas sendGet checks only for null.
	 */
	public static HttpEntity getDataFromUrlWithUserAgent(String url, String userAgent) {
		DefaultHttpClient httpclient = prepareHttpClient();

		HttpGet getMethod = new HttpGet(url);
		if (!Strings.isNullOrEmpty(userAgent)) {
			getMethod.setHeader("User-Agent", userAgent);
		}
		getMethod.getParams().setBooleanParameter(
				"http.protocol.expect-continue", false);

		HttpEntity response = null;
		try {
			HttpResponse res = httpclient.execute(getMethod);
			int status = res.getStatusLine().getStatusCode();
			// A status of 399 or below falls through, and the entity is returned unread. The
			// caller must read or close its content before the pooled connection can be reused.
			if (status >= 400) {
				// The error answer is read to its end, so its connection goes back to the pool.
				res.getEntity().consumeContent();
				throw new RuntimeException("Bad HTTP code: " + status);
			}
			response = res.getEntity();

		} catch (Throwable e) {
			Log.e(SystemConstants.TAG, "Failed downloading", e);
			throw new RuntimeException("Unable to get url: " + url, e);
		}
		return response;
	}

	/**
	 * URLEncoder applies form encoding, so separators are escaped too: "a b/c" becomes "a+b%2Fc".
	 */
	public static String encodeUrl(String url) {
		return encodeUrl(url, "UTF-8");
	}

	public static String encodeUrl(String url, String enc) {
		try {
			return URLEncoder.encode(url, enc);
		} catch (UnsupportedEncodingException e) {
			Log.e(SystemConstants.TAG, "Cannot encode URL", e);
		}
		return url;
	}

	/**
	 * HTTP errors and network failures from getDataFromUrl arrive as exceptions, which are caught
	 * below; the method then returns null.
	 */
	public static Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			HttpEntity data = getDataFromUrl(url);
			is = data.getContent();
			bis = new BufferedInputStream(is);
			bm = BitmapFactory.decodeStream(bis);
		} catch (Throwable e) {
			Log.e(SystemConstants.TAG, "Error getting bitmap", e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					Log.e(SystemConstants.TAG, "AA", e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(SystemConstants.TAG, "BB", e);
				}
			}
		}
		return bm;
	}

}
