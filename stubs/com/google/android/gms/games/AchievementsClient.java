// Stand-in for Play Games' AchievementsClient: gives an Intent that says it shows the achievements and keeps unlocks in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    private final Set<String> unlocked = new HashSet<>();

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("achievements"));
    }

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }
}
