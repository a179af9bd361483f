// Stand-in for Play Games: leaderboard screens are plain intents and scores stay in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play Games, which sends scores to its service, this stub keeps the highest score per id
 * in an in-memory map.
 */
public class Games
{
    public static class Leaderboards
    {
        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
        public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

        /** Best score per leaderboard id. */
        public static final Map<String, Long> scores = new HashMap<>();

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            scores.merge(leaderboardId, score, Math::max);
        }
    }
}
