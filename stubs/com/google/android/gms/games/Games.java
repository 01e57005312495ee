// Stand-in for the Play Games v1 clients (Play Games is not served here). No player is ever
// signed in to Play Games here: the intents fail with SIGN_IN_REQUIRED, and unlocks, increments,
// scores and popups are dropped.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games {

    private Games() {
    }

    public static final class AchievementsClient {
        public Task<Intent> getAchievementsIntent() {
            return notSignedIn();
        }

        public void unlock(String id) {
        }

        public void increment(String id, int steps) {
        }
    }

    public static final class LeaderboardsClient {
        public Task<Intent> getAllLeaderboardsIntent() {
            return notSignedIn();
        }

        public void submitScore(String leaderboardId, long score) {
        }
    }

    public static final class GamesClient {
        public void setViewForPopups(View view) {
        }
    }

    /**
     * The activity and account are ignored and each call returns a new object, whereas the real
     * Play Games call gives a client bound to that signed-in account.
     */
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    private static Task<Intent> notSignedIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
