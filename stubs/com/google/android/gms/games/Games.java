// Stand-in for Google Play Games' leaderboards (Games.Leaderboards): no server; it keeps the scores
// submitted by a signed-in player, and its leaderboard screen is an Intent that nothing answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class Games {

    public static final class Leaderboards {

        /** Every score submitted, oldest first. */
        public static final List<Long> submittedScores = new ArrayList<>();

        /**
         * Ignores leaderboardId; every score goes into one shared list.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (!client.isConnected()) { throw new IllegalStateException("GoogleApiClient is not connected"); }
            submittedScores.add(score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            if (!client.isConnected()) { throw new IllegalStateException("GoogleApiClient is not connected"); }
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }
    }
}
