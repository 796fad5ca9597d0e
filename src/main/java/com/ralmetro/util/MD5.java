/*
 * Reads the file in 8 KB chunks into a MessageDigest; try-with-resources closes the stream on
 * every path.
 */
package com.ralmetro.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private static final String TAG = "MD5";

	/**
	 * Returns the file's MD5 as 32 lower-case hex digits, or null when it cannot be read.
	 */
	public static String calculateMD5(File updateFile) {
		try (InputStream is = new FileInputStream(updateFile)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			// BigInteger drops leading zeros, so a digest that starts with a zero byte gives fewer
			// than 32 digits. %32s pads those on the left with spaces, which replace then turns
			// into zeros.
			return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
		} catch (IOException | NoSuchAlgorithmException e) {
			Log.e(TAG, "Unable to calculate MD5 of " + updateFile, e);
			return null;
		}
	}
}
