/*
 * Wraps Google Play Games sign-in, achievements and leaderboards around a given activity. Each
 * call that needs an account first asks GoogleSignIn for the last signed-in account, and it does
 * nothing when there is none. Screens open through startActivityForResultSafely with request codes
 * 9003 for achievements, 9004 for leaderboards and 653 for interactive sign-in. Launch errors are
 * discarded there. Only silent sign-in reports back to the UI: it switches MainActivity's
 * mainFragment between its sign-in and sign-out buttons.
 */
package app.game;

import android.app.Activity;
import android.content.Intent;

import com.ixteto.fenvitec15.main.MainActivity;
import com.ixteto.fenvitec15.main.MainFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

@SuppressWarnings("unused")
public final class GoogleSignInHelper {

    /**
     * True only when GoogleSignIn returns a cached last account; no sign-in is attempted here.
     */
    public static boolean isSignedIn(final Activity activity) {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public static void showAchievements(final Activity activity) {
        // The account lookup is repeated on every call, so signing out makes this a no-op without
        // extra checks.
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(activity);
        if (acc != null)
            Games.getAchievementsClient(activity, acc).getAchievementsIntent()
                    .addOnSuccessListener(intent -> startActivityForResultSafely(activity, intent, 9003));
    }

    public static void showLeaderboards(final Activity activity) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(activity);
        if (acc != null)
            Games.getLeaderboardsClient(activity, acc).getAllLeaderboardsIntent()
                    .addOnSuccessListener(intent -> startActivityForResultSafely(activity, intent, 9004));
    }

    /**
     * Signs in without showing any UI and uses only the outcome to pick which button the main
     * fragment shows.
     */
    public static void signInSilently(final Activity activity) {
        GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // Binding the listener to the activity lets the Tasks API drop the callback when that
        // activity stops.
        client.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                try {
                    if (activity instanceof MainActivity) {
                        // The callback may arrive after the activity started closing, so the UI is
                        // left alone in that case.
                        if (activity.isFinishing()) return;
                        if (activity.isDestroyed())
                            return;

                        // mainFragment can be null or in the middle of removal, and both cases
                        // skip the button update.
                        MainFragment m = ((MainActivity) activity).mainFragment;
                        if (m != null && !m.isRemoving()) {
                            // On success the user can sign out, and on any failure the sign-in
                            // button is offered instead.
                            if (task.isSuccessful())
                                m.showSignOutButton();
                            else
                                m.showSignInButton();
                        }
                    }
                } catch (Exception e) {
                    // Any error from the UI update is printed and swallowed so the callback never
                    // throws.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The completion listener is empty, so no button state is changed after signing out.
     */
    public static void signOut(final Activity activity) {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    public static void startSignIn(final Activity activity) {
        GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // The result returns to the activity's result callback under request code 653.
        startActivityForResultSafely(activity, client.getSignInIntent(), 653);
    }

    public static void unlockAchievement(final Activity activity, final String achievementId) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(activity);
        // Fire and forget: the unlock task's outcome is not observed.
        if (acc != null)
            Games.getAchievementsClient(activity, acc).unlock(achievementId);
    }

    public static void incrementAchievement(final Activity activity, final String achievementId, final int amount) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(activity);
        // amount is passed straight to the increment call with no range check.
        if (acc != null)
            Games.getAchievementsClient(activity, acc).increment(achievementId, amount);
    }

    static void submitScore(final Activity activity, final String leaderboardId, final long score) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(activity);
        // Nothing is submitted when no account is signed in, and the caller is not told.
        if (acc != null)
            Games.getLeaderboardsClient(activity, acc).submitScore(leaderboardId, score);
    }

    /**
     * Every exception, including a missing handler for the intent, is dropped silently, so callers
     * get no feedback.
     */
    private static void startActivityForResultSafely(final Activity activity, final Intent intent, final int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            //Do not do anything
        }
    }
}
