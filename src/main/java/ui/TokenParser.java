package ui;

/**
 * Trims the screen's country code: the trimmed code, or null when there is none.
 */
public class TokenParser {
	public static String parse(String key) {
		if (key == null) return null;
		String token = key.trim();
		return token.isEmpty() ? null : token;
	}
}
