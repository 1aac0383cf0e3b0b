/*
 * Static networking helpers: picking a charset from Volley response headers, dumping a Volley
 * response as text, a blocking OkHttp GET that hands back only successful responses, and a
 * content-type probe for image URLs. getResponse creates one OkHttpClient on its first call, with
 * a 5-second connect timeout, and reuses it on every later call. ArtGrabberUtils builds its
 * MusicBrainz, Cover Art Archive and image lookups on getResponse and hasAmazonImage.
 */
package mobi.synotor.api.utils;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Request.Builder;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods for networking.
 * 
 */
public final class NetworkUtils {
	public static final String TAG = NetworkUtils.class.getSimpleName();
	private static OkHttpClient client;

	private NetworkUtils() {
	}
	

	/**
	 * Skips the first semicolon segment, which is the media type, and reads the key=value pairs
	 * after it. "text/html; charset=ISO-8859-1" yields ISO-8859-1, while an invalid or unknown
	 * name is logged, the scan goes on, and the method ends with UTF-8.
	 */
	public static Charset parseCharset(Map<String, String> headers) {
		final String contentType = headers.get("Content-Type");
		if (contentType != null) {
			String[] params = contentType.split(";");
			for (int i = 1; i < params.length; i++) {
				String[] pair = params[i].trim().split("=");
				if (pair.length == 2 && pair[0].equals("charset")) {
					try {
						return Charset.forName(pair[1]);
					} catch (IllegalCharsetNameException e) {
						Log.e(TAG, "Provided charset " + pair[1] + " is invalid.");
					} catch (UnsupportedCharsetException e) {
						Log.e(TAG, "Provided charset " + pair[1]
								+ " is not supported.");
					}
				}
			}
		}
		return Charset.forName("UTF-8");
	}

	public static String toString(NetworkResponse response) {
		// The charset comes from the response's own Content-Type header, falling back to UTF-8.
		return toString(response, parseCharset(response.headers));
	}

	public static String toString(NetworkResponse response, Charset charset) {
		if (response == null) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		// The output looks like "Status: 200", a line with the header map, then the body decoded
		// with the given charset.
		builder.append("Status: ").append(response.statusCode).append("\n");
		builder.append("Headers: ").append(response.headers).append("\n");
		builder.append(new String(response.data, charset));

		return builder.toString();
	}

	/**
	 * Blocks the calling thread until the call finishes, so it cannot run on Android's main
	 * thread. It returns null after logging on a non-2xx status or an IOException, and a returned
	 * response's body is the caller's to read and close.
	 */
	public static Response getResponse(String url) {

		if (client == null) {
			client = new OkHttpClient();
			client.setConnectTimeout(5L, TimeUnit.SECONDS);
		}

		try {
			Request request = new Builder().url(url).build();

			Response response = client.newCall(request).execute();

			if (response.isSuccessful()) {
				return response;
			} else {
				Log.e(TAG, response.message() + " : "
						+ response.body().string());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Connects only to read the Content-Type header and returns true only for exactly image/jpeg.
	 * Any other type or an IOException gives false, and the cast to HttpURLConnection assumes an
	 * http or https URL.
	 */
	public static boolean hasAmazonImage(String imageUrl) {
		try {
			URL url = new URL(imageUrl);
			URLConnection urlConnection = url.openConnection();
			urlConnection.connect();
			String contentType = urlConnection.getContentType();
			((HttpURLConnection) urlConnection).disconnect();
			if ("image/jpeg".equals(contentType)) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
