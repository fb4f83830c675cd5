/*
 * Holds player settings, gold and per-stage progress and stores them in SharedPreferences as one
 * encrypted JSON string. The constructor reads the stored string, and load decrypts and parses it
 * over the defaults; save calls toString, which writes the same keys and encrypts them again. Gold
 * fields hold the real value plus GameActivity.sessionId, so sessionId must stay the same from a
 * load until the matching save or read.
 */
package app.core;

import android.content.SharedPreferences;

import app.progress.Counter;
import app.progress.GameProgress;

import com.jaltebex.blockpuzzleultimate.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveData {
	/**
	 * resetDefaults fills every slot, so getClearedCount meets no null after construction.
	 */
	public final Counter[] stageUnlocks = new Counter[8];
	public boolean musicOn;
	public boolean effectSoundOn;
	// Gold counts are kept shifted by GameActivity.sessionId while in memory.
	public int goldCount;
	public int totalGold;

	public final GameProgress progress = new GameProgress();
	public String serializedData = null;

	public String goldText;
	public int backupDifficulty;

	public SaveData(SharedPreferences preferences, String key) {
		load(preferences.getString(key, ""));
	}

	/**
	 * In memory the fields carry sessionId, and this removes it. Right after resetDefaults it
	 * returns 10.
	 */
	public int getGold() {
		return goldCount - GameActivity.sessionId;
	}

	public int getTotalGold() {
		return totalGold - GameActivity.sessionId;
	}

	/**
	 * Levels cleared over all stages.
	 */
	public int getClearedCount() {
		int total = 0;
		for (Counter stage : stageUnlocks) {
			total += stage.count;
		}
		return total;
	}

	public void save(SharedPreferences prefs, String prefName) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefName, toString());
		editor.apply();
	}

	public void updateGoldText() {
		goldText = String.valueOf(getGold());
	}

	public void resetDefaults() {
		effectSoundOn = true;
		musicOn = false;
		goldCount = 10 + GameActivity.sessionId;
		totalGold = 0 + GameActivity.sessionId;
		backupDifficulty = 0;
		updateGoldText();
		for (int i = 0; i < stageUnlocks.length; ++i) {
			stageUnlocks[i] = new Counter();
		}
	}

	public void load(String data) {
		// Defaults come first, so an early return on empty data or a failed decrypt leaves a
		// complete default state. A JSONException partway through keeps only the fields read
		// before it.
		resetDefaults();
		if (data == null || data.trim().equals(""))
			return;
		String decryptedData = null;
		try {
			// Must match the passphrase used in toString, or saved data cannot be read back.
			decryptedData = CipherUtil.decrypt("6034", data);
		} catch (Exception e) {
			return;
		}
		if (decryptedData == null || decryptedData.trim().equals(""))
			return;
		try {
			JSONObject json = new JSONObject(decryptedData);
			String version = json.getString("version");
			// This RuntimeException is not caught here, so it leaves load and the constructor.
			if (!version.equals("1.0"))
				throw new RuntimeException("UnExpected look format : " + version);

			musicOn = json.getBoolean("bMusic");
			effectSoundOn = json.getBoolean("bEffectSound");
			goldCount = json.getInt("iGoldblockNum") + GameActivity.sessionId;
			totalGold = json.getInt("iTotalGoldblockNum") + GameActivity.sessionId;

			for (int i = 0; i < stageUnlocks.length; ++i) {
				stageUnlocks[i] = new Counter();
				JSONObject stageJson = json.getJSONObject("stageunlock" + i);
				stageUnlocks[i].count = stageJson.getInt("iNum");
			}

			backupDifficulty = json.getInt("iBackupDifficulty");
		} catch (JSONException e) {
			return;
		}
	}

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("version", "1.0");
			json.put("bMusic", musicOn);
			json.put("bEffectSound", effectSoundOn);
			json.put("iGoldblockNum", goldCount - GameActivity.sessionId);
			json.put("iTotalGoldblockNum", totalGold - GameActivity.sessionId);

			// Writing stops at the first null slot, so stages after it are not saved.
			for (int i = 0; i < stageUnlocks.length; ++i) {
				if (stageUnlocks[i] == null)
					break;
				JSONObject stageJson = new JSONObject();
				stageJson.put("iNum", stageUnlocks[i].count);
				json.put("stageunlock" + i, stageJson);
			}

			json.put("iBackupDifficulty", backupDifficulty);
			String plainText = json.toString();
			// The ciphertext is also kept in serializedData as well as returned.
			serializedData = CipherUtil.encrypt("6034", plainText);
			return serializedData;
		} catch (JSONException je) {
			je.printStackTrace();
			throw new RuntimeException("Error converting save data to JSON.", je);
		} catch (Exception e) {
			throw new RuntimeException("Error converting save data to JSON.", e);
		}
	}
}
