/*
 * A single shared ApiClient hands out Request builders. Each Request collects URL-encoded form
 * pairs, and execute performs one blocking HTTP exchange, returning the body as an ApiResponse or
 * null on any I/O failure. The callers run execute on worker threads.
 */
package com.lormebex.promoter.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the promotion server: each request is one form-encoded POST to the base URL plus a
 * path. The base URL is the system property promoter.api.url, default http://localhost:8080.
 */
public final class ApiClient {
	private static final ApiClient INSTANCE = new ApiClient();

	private ApiClient() {
	}

	public static ApiClient getInstance() {
		return INSTANCE;
	}

	public Request request(final String path) {
		return new Request(System.getProperty("promoter.api.url", "http://localhost:8080") + path);
	}

	/**
	 * One POST being built: addParam calls chain, execute sends it.
	 */
	public static final class Request {
		private final String url;
		private final StringBuilder form = new StringBuilder();

		private Request(final String url) {
			this.url = url;
		}

		/** A null value is sent as an empty string. */
		public Request addParam(final String name, final String value) {
			// An & goes only between pairs: userId=u1 followed by appId=app1 builds
			// userId=u1&appId=app1.
			if (form.length() > 0) {
				form.append('&');
			}
			try {
				// The charset-name form: encode(String, Charset) only exists from Android 13.
				form.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this branch is not reached.
				throw new AssertionError(e);
			}
			return this;
		}

		public Request addParam(final String name, final int value) {
			return addParam(name, String.valueOf(value));
		}

		/**
		 * @return the reply, or null when the server can't be reached or the request fails
		 */
		public ApiResponse execute() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// Connecting and reading each wait at most 10 seconds before failing with an
				// IOException.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
				// For an HTTP error status this call throws, so 4xx and 5xx replies also end in
				// null.
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
				// The body is decoded as UTF-8 whatever charset the server declares.
				return new ApiResponse(body.toString(StandardCharsets.UTF_8.name()));
			} catch (IOException e) {
				Log.w("ApiClient", url + ": " + e);
				return null;
			} finally {
				if (conn != null) {
					// Runs on both the success path and the failure path.
					conn.disconnect();
				}
			}
		}
	}
}
