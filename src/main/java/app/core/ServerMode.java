package app.core;

/**
 * The server collections in use: live writes to "users", any other mode to "users_test".
 */
public class ServerMode {
	public static final int live = 0;
	public static int current = live;
}
