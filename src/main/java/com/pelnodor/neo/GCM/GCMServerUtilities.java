package com.pelnodor.neo.GCM;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelnodor.neo.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Registers the GCM token with the app server through a form-encoded HTTPS POST.
 */
public final class GCMServerUtilities {

	private static final int MAX_ATTEMPTS = 2;
	private static final int BACKOFF_MILLI_SECONDS = 2000;

	private static final Random random = new Random();

	/**
	 * Returns true as soon as one post succeeds. Returns false after MAX_ATTEMPTS failures, or
	 * when interrupted during the wait.
	 */
	public static boolean register(Context context, String regId) {
		boolean isSuccess = true;

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", regId);

		// The first wait is 2000-2999 ms and doubles after each failure, for example 2500 then
		// 5000. With MAX_ATTEMPTS at 2, only one wait happens.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		// Once GCM returns a registration id, register it on our server,
		// retrying a couple of times.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				post("https://neo-app.example/neo/mobile/push/register/android/",
						params, context);
				return isSuccess;
			} catch (IOException e) {
				// Here we are simplifying and retrying on any error; in a real
				// application, it should retry only on unrecoverable errors
				// (like HTTP error code 503).
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt status so that callers can still see it.
					Thread.currentThread().interrupt();
					isSuccess = false;
					break;
				}
				backoff *= 2;
			}
		}
		isSuccess = false;
		return isSuccess;
	}

	public static String post(String endpoint, Map<String, String> params,
			Context context) throws IOException {

		try {
			// Starts the query with ? or &, depending on whether the endpoint already has one. It
			// then adds v, platform and appid. If the package lookup fails, only that separator is
			// added.
			endpoint += (endpoint.indexOf('?') == -1 ? "?" : "&");
			String query = "";
			query = query
					+ "v="
					+ context.getApplicationContext().getPackageManager()
							.getPackageInfo(
									context.getApplicationContext()
											.getPackageName(), 0).versionName;
			query = query + "&platform=android";
			query = query + "&appid=" + Utils.getDeviceId(context);
			endpoint += query;
		} catch (PackageManager.NameNotFoundException e) {
			// post without the version details
		}
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();

		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The declared length must equal the number of bytes written below. Fixed-length
			// streaming sends the body without buffering it.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			// Any status other than 200 becomes an IOException, which register then retries.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
			InputStream is = conn.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			// Only the first line of the response is returned, or null when the body is empty.
			String res = br.readLine();

			return res;
		} finally {
			// Runs on both success and failure, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
