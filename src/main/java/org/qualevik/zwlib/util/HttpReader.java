package org.qualevik.zwlib.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

public class HttpReader {
	/**
	 * GETs the url and returns a reader over the body. Spaces, quotes and other characters that a
	 * URL may not hold are encoded first; a status other than 200 is an IOException.
	 */
	public static Reader openUrl(String url) throws UnsupportedEncodingException, ClientProtocolException, IOException {
		int query = url.indexOf("?q=");
		String encoded = query < 0 ? url : url.substring(0, query + 3) + URLEncoder.encode(url.substring(query + 3), "UTF-8");
		if (Logger.DEBUG) Logger.verbose("HttpReader", "GET " + encoded);
		HttpResponse response = HttpClients.createDefault().execute(new HttpGet(URI.create(encoded)));
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP " + response.getStatusLine());
		}
		return new InputStreamReader(response.getEntity().getContent(), "UTF-8");
	}
}
