package ui;

/**
 * Reads the session token from the screen's key: the trimmed key, or null when there is none.
 */
public class TokenParser {
	public static String parse(String key) {
		if (key == null) return null;
		String token = key.trim();
		return token.isEmpty() ? null : token;
	}
}
