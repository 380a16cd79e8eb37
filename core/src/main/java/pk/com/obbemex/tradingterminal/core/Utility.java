package pk.com.obbemex.tradingterminal.core;

import java.text.ParsePosition;
import java.util.Date;
import java.util.Vector;

/**
 * Date and list helpers of the terminal. Dates are written and read in the form of
 * CorePlugin.getDateFormat() (dd/MM/yyyy).
 */
public class Utility {

	/** Returns today's date as text. */
	public static String getCurrentDate() {
		return CorePlugin.getDateFormat().format(new Date());
	}

	/**
	 * Reads a date.
	 * @return the date, or null if the text is not a valid date
	 */
	public static Date getDate(String text) {
		ParsePosition position = new ParsePosition(0);
		Date date = CorePlugin.getDateParse().parse(text, position);
		if (date == null || position.getIndex() != text.length())
			return null;
		return date;
	}

	/** Returns the time of a date as text, e.g. 14:05:09. */
	public static String getTimeString(Date date) {
		return CorePlugin.getTimeFormat().format(date);
	}

	/**
	 * Joins codes (e.g. trader codes) with commas.
	 * @return the joined codes, "" for null or none
	 */
	public static String getClientExchanges(Vector<String> codes) {
		if (codes == null)
			return "";
		return String.join(",", codes);
	}
}
