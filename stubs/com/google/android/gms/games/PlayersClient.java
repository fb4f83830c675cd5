// Stand-in for Play Games' PlayersClient: the current player is a local player without an icon.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player() {
            @Override
            public String getDisplayName() {
                return "Player";
            }

            @Override
            public String getPlayerId() {
                return "local-player";
            }

            @Override
            public Uri getIconImageUri() {
                return null;
            }
        });
    }
}
