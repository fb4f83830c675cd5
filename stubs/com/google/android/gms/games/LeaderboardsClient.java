// Stand-in for Play Games' LeaderboardsClient: gives an Intent that names the leaderboard to show and keeps submitted scores in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private final Map<String, Long> scores = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("leaderboard").putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        scores.put(leaderboardId, score);
    }
}
