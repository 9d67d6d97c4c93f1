/*
 * Sends form-encoded POST requests to a base URL plus a method name and returns the response body
 * as text. Each call opens and disconnects its own connection. Every failure comes back as null,
 * from a malformed URL to an error status that makes getInputStream throw.
 */
package com.torsaria.referrer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Posts form data to a web service. HttpURLConnection, as Android's own org.apache.http.conn.ssl
 * classes clash with httpclient's.
 */
public class RestWebServiceClient {

	private String webServiceUrl;

	public RestWebServiceClient(String serviceUrl) {
		webServiceUrl = serviceUrl;
	}

	/**
	 * POSTs the pairs form-encoded (UTF-8) to the base URL plus methodName. Returns the response
	 * body, or null when the post fails.
	 */
	public String webPost(String methodName, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			// Plain concatenation, so the base URL or the method name must supply any slash needed
			// between them.
			connection = (HttpURLConnection) new URL(webServiceUrl + methodName).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// The pairs become percent-encoded name=value items joined by &, e.g.
			// referrer_type=3&device_id=abc.
			out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
			out.close();

			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[1024];
			for (int n; (n = reader.read(buffer)) != -1;) {
				body.append(buffer, 0, n);
			}
			reader.close();
			return body.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
