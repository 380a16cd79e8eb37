package pk.com.obbemex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers: splitting records into fields and reading numbers with a default.
 */
public class Utility {

	/**
	 * Splits a text at each of the delimiter characters. Empty fields are kept, so the fields
	 * keep their positions: "a,,b" gives "a", "" and "b".
	 */
	public static String[] getTokens(String text, String delimiters) {
		List<String> tokens = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (delimiters.indexOf(text.charAt(i)) >= 0) {
				tokens.add(text.substring(start, i));
				start = i + 1;
			}
		}
		tokens.add(text.substring(start));
		return tokens.toArray(new String[tokens.size()]);
	}

	/** Reads a double; returns the default if the text is not a number. */
	public static double parseDouble(String text, double defaultValue) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Reads a long; returns the default if the text is not a whole number. */
	public static long parseLong(String text, long defaultValue) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Reads an int; returns the default if the text is not a whole number. */
	public static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
