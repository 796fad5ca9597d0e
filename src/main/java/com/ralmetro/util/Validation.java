/*
 * Checks strings against precompiled regular expressions: one allows only ASCII letters and
 * digits, the other allows letter-led names with spaces and hyphens.
 */
package com.ralmetro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {
	private static final String isAlphaNumericWithoutSpace_REGEX = "^[a-zA-Z0-9]+$";
	/**
	 * Must start with a letter, then letters, hyphens or whitespace in any order, so "Saint-Denis"
	 * passes but "-Denis" or "Denis2" fails.
	 */
	private static final String isAlphaWithSpace_REGEX = "^[a-zA-Z]+[a-zA-Z-\\s]*[a-zA-Z]*$";
	static final String isAlphaWithoutSpace_REGEX = "^[a-zA-Z]+$";

	private static final Pattern isAlphaNumericWithoutSpacePattern = Pattern.
			compile(isAlphaNumericWithoutSpace_REGEX);
	private static final Pattern isAlphaWithSpacePattern = Pattern.
			compile(isAlphaWithSpace_REGEX);
	static final Pattern isAlphaWithoutSpacePattern = Pattern.
			compile(isAlphaWithoutSpace_REGEX);

	public static boolean isInputValid(final String trimedCraft){
		// matches() needs the whole string to fit, so an empty string or one containing a space
		// returns false.
		Matcher matcher = isAlphaNumericWithoutSpacePattern.matcher(trimedCraft);
		return matcher.matches();
	}

	public static boolean isAlphaWithSpace(String name){
		Matcher withSpaceMatcher = isAlphaWithSpacePattern.matcher(name);
		Matcher withoutSpaceMatcher = isAlphaWithoutSpacePattern.matcher(name);

		return withSpaceMatcher.matches() || withoutSpaceMatcher.matches();
	}
}
