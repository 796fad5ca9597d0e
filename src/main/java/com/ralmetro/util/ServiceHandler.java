/*
 * Two blocking HTTP calls, both sending HTTP Basic credentials. makeServiceCall sends a GET;
 * makeServiceCalltologin POSTs an XML body holding the escaped username and password. Each returns
 * the response body joined into one string with line breaks dropped. On failure each returns "",
 * except that an IOException after the server reported "Unauthorized" or "Precondition Failed"
 * yields {"ack":"0002"}, which SyncJSON treats as a non-data reply. Both perform network I/O and
 * so must run off the main thread.
 */
package com.ralmetro.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class ServiceHandler {
	private String TAG = "ServiceHandler";

	/*
	 * make HTTP call
	 */
	public String makeServiceCall(String url, String userName, String passWord) {

		HttpURLConnection connection = null;
		StringBuilder apiResponse = new StringBuilder();
		String serverResponseMessage = "";
		try {
			URL uploadUrl = new URL(url);
			connection = (HttpURLConnection) uploadUrl.openConnection();
			connection.setRequestMethod("GET");
			connection
					.setRequestProperty("Connection", "Keep-Alive");
			// A timeout throws an IOException while serverResponseMessage is still "", so the
			// result is "".
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);

			// / HTTP basic authentication
			String credentials = userName + ":" + passWord;
			// NO_WRAP keeps the header on one line; for example, "u:p" encodes to "dTpw".
			String base64EncodedCredentials = Base64.encodeToString(
					credentials.getBytes(), Base64.NO_WRAP);

			connection.setRequestProperty("Authorization", "Basic "
					+ base64EncodedCredentials);

			// The first getResponseCode sends the request; the message and status read next come
			// from that same response.
			connection.getResponseCode();

			serverResponseMessage = connection.getResponseMessage();
			Log.d(TAG, "serverResponseMessage is: "
					+ serverResponseMessage);

			int status = connection.getResponseCode();
			Log.d(TAG, "response code is"+status );
			if(status == 401){
				Log.e(TAG, "api triggered without parameters");
			}
			// getInputStream throws an IOException for statuses of 400 and above. A 401 or 412
			// therefore reaches the catch with serverResponseMessage already set.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				apiResponse.append(inputLine);
			}
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "API call failed with message: " + e + "\n");
			// Example: a 401 "Unauthorized" returns {"ack":"0002"}, while a 500 returns "".
			if (serverResponseMessage.equalsIgnoreCase("Unauthorized")
					| serverResponseMessage.equalsIgnoreCase("Precondition Failed")) {

				
				apiResponse = new StringBuilder("{ \"ack\": \"0002\" }");
			}

		} catch (Exception e) {
			Log.d(TAG, "Exception occurred at servicehandler=" + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		Log.d(TAG, "GetJSON API Response: " + apiResponse.toString());

		return apiResponse.toString();
	}

	public String makeServiceCalltologin(String url, String userName,
			String passWord) {

		HttpURLConnection connection = null;

		StringBuilder apiResponse = new StringBuilder();
		String serverResponseMessage = "";
		try {
			URL uploadUrl = new URL(url);
			// Escaping keeps markup in credentials from changing the XML; for example, "a<b"
			// becomes "a&lt;b".
			String loginXml = "<organizations><organization>" + "<username>"
					+ escapeXml(userName) + "</username>" + "<password>" + escapeXml(passWord)
					+ "</password>" + "</organization></organizations>";

			connection = (HttpURLConnection) uploadUrl.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "application/xml");
			connection.setRequestProperty("Content-Type", "application/xml");
			connection.setConnectTimeout(5000);
			// The read timeout is 5 seconds here, against 10 seconds in the GET.
			connection.setReadTimeout(5000);

			// / HTTP basic authentication
			String credentials = userName + ":" + passWord;
			String base64EncodedCredentials = Base64.encodeToString(
					credentials.getBytes(), Base64.NO_WRAP);

			connection.setRequestProperty("Authorization", "Basic "
					+ base64EncodedCredentials);

			OutputStream outputStream = new BufferedOutputStream(
					connection.getOutputStream());
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			outputStream.write(loginXml.getBytes());
			outputStream.flush();

			outputStream.close();

			connection.getResponseCode();

			serverResponseMessage = connection.getResponseMessage();
			Log.d(TAG, "serverResponseMessage is: "
					+ serverResponseMessage);

			int status = connection.getResponseCode();
			Log.d(TAG, "response code is"+status );
			if(status == 401){
				Log.e(TAG, "api triggered without parameters");
			}

			// Because the body read is skipped, a 401 throws no IOException and returns "" rather
			// than the ack JSON. A 412 still throws in getInputStream and yields {"ack":"0002"}.
			if (status != 401) {
				// read the response body unless the request was unauthorized
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));

				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					apiResponse.append(inputLine);
				}
				in.close();
			}
		} catch (UnknownHostException h) {
			Log.e(TAG, "Unable to resolve host,exception is ", h);
		} catch (IOException e) {
			Log.e(TAG, "API call failed with message: " + e + "\n");
			Log.e(TAG, "exception", e);
			
			if (serverResponseMessage.equalsIgnoreCase("Unauthorized")
					| serverResponseMessage.equalsIgnoreCase("Precondition Failed")) {
				
				apiResponse = new StringBuilder("{ \"ack\": \"0002\" }");
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception occurred at servicehandler=" + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		Log.d(TAG, "Login API Response: " + apiResponse.toString());

		return apiResponse.toString();
	}

	// escapes XML special characters; null stays null
	private static String escapeXml(String value) {
		// htmlEncode replaces &, <, >, ' and " with entities.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
