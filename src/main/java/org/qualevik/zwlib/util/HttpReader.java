/*
 * Opens an HTTP GET for a URL whose search text may need encoding, and hands back the body as
 * UTF-8 text; the caller owns the reader and must close it.
 */
package org.qualevik.zwlib.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpReader {
	/**
	 * GETs the url and returns a reader over the body. The query after "?q=" is encoded first; a
	 * status other than 200 is an IOException.
	 */
	public static Reader openUrl(String url) throws IOException {
		int query = url.indexOf("?q=");
		// Everything after the first "?q=" is encoded, other parameters included: "a b&x=1"
		// becomes "a+b%26x%3D1".
		String encoded = query < 0 ? url : url.substring(0, query + 3) + URLEncoder.encode(url.substring(query + 3), "UTF-8");
		if (Logger.DEBUG) Logger.verbose("HttpReader", "GET " + encoded);
		HttpURLConnection connection = (HttpURLConnection) new URL(encoded).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		if (connection.getResponseCode() != 200) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		return new InputStreamReader(connection.getInputStream(), "UTF-8");
	}
}
