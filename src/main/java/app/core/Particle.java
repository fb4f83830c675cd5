package app.core;

import android.net.Uri;

/**
 * The signed-in player. playerName is "" and playerId null until setPlayer runs.
 */
public class Particle {
	public String playerName = "";
	public String playerId;
	public String countryCode;

	public void setPlayer(String name, String id, Uri iconUri) {
		this.playerName = name;
		this.playerId = id;
	}
}
