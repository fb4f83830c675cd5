package app.core;

import java.util.Locale;

/**
 * Turns a two-letter country code into the English country name sent with the profile. An unknown
 * code gives the code itself, and null gives "".
 */
public class CountryCodes {
	public static String resolve(String code) {
		if (code == null) return "";
		String name = new Locale("", code.toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
		return name.isEmpty() ? code : name;
	}
}
