/*
 * Shows the settings screens and keeps GameState, the mirror int keys and every visible summary in
 * step with the user's edits. onCreatePreferences inflates the XML (or only the sub-screen named
 * by rootKey), links the deck row back to this fragment and fills the summaries. Between onResume
 * and onPause the fragment listens for preference changes. Each change is parsed in
 * onSharedPreferenceChanged and then redrawn by updatePreferenceSummaries. Nested screens open as
 * new instances of this same fragment. Returning from the deck activity also triggers a refresh.
 */
package com.ixteto.fenvitec15.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.game2.GameState;

import com.ixteto.fenvitec15.R;

import java.lang.ref.WeakReference;

/**
 * Settings screen that copies string list values into int keys and GameState, then rebuilds
 * every summary after each change.
 */
public class FenvitecPreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Registering in a field initializer happens during construction, before the fragment is
     * created, as the Activity Result API requires. The callback is routed through the static
     * handleResult.
     */
    final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> handleResult(this, result));

    private static void handleResult(FenvitecPreferencesFragment fragment, ActivityResult result) {
        fragment.onSettingsReturned(result);
    }

    /**
     * The result code and data are ignored, so both OK and cancel trigger a refresh.
     */
    private void onSettingsReturned(ActivityResult result) {
        Context c = getContext();
        if(c != null) {
            updatePreferenceSummaries(getPreferenceManager().getSharedPreferences());
        }

        try {
            // Rebinding every row reruns DeckSelectionPreference.onBindViewHolder. Any failure
            // here, such as a missing list or adapter, is only logged.
            getListView().getAdapter().notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // The new instance gets ARG_PREFERENCE_ROOT set to the screen's key, so its
        // onCreatePreferences inflates only that subtree.
        Fragment fragment = new FenvitecPreferencesFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());

        fragment.setArguments(args);

        // Adding the transaction to the back stack makes Back return to the parent screen.
        // Returning true marks the navigation as handled.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, fragment, pref.getKey())
                .addToBackStack(null)
                .commit();

        return true;
    }

    /**
     * Each block has its own try, so a bad index in one block leaves that summary unchanged
     * without stopping the rest. Speed, first player and level are read from GameState, while
     * points, deck and background are read from the preferences passed in.
     */
    private void updatePreferenceSummaries(SharedPreferences sharedPreferences) {
        GameState gameState = GameState.getInstance();

        try {
            int[] strings = { R.string.speed_option_0, R.string.speed_option_1, R.string.speed_option_2 };
            Preference p = findPreference("pref_speed_s");

            if (p != null) {
                // With speed 3, strings[3] throws ArrayIndexOutOfBoundsException. The exception is
                // caught and the old summary stays.
                p.setSummary(strings[gameState.speed]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int[] strings = { R.string.first_player_option_0, R.string.first_player_option_1 };
            Preference p = findPreference("pref_first_player_s");

            if (p != null)
                p.setSummary(strings[gameState.firstPlayer]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int[] strings = { R.string.level_option_0, R.string.level_option_1, R.string.level_option_2 };
            Preference p = findPreference("pref_level_s");

            if(p != null) {
                p.setSummary(strings[gameState.getLevel()]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int numPlayers = gameState.countActivePlayers();
        Preference p = findPreference("pref_num_players");

        if(p != null) {
            // Only counts 2, 3 and 4 have text; any other count leaves the summary as it was.
            switch (numPlayers) {
                case 2:
                    p.setSummary(getString(R.string.player_count_2));
                    break;

                case 3:
                    p.setSummary(getString(R.string.player_count_3));
                    break;

                case 4:
                    p.setSummary(getString(R.string.player_count_4));
                    break;
            }
        }

        p = findPreference("pref_point_win_s");
        if(p != null) {
            // The summary shows the mirrored int, not the string key. With nothing stored it shows
            // the label followed by 11.
            p.setSummary(getString(R.string.points_to_win_label) + " " + sharedPreferences.getInt("pref_point_win_i", 11));
        }

        try {
            int[] strings = {
                    R.string.deck_name_0,
                    R.string.deck_name_1,
                    R.string.deck_name_2,
                    R.string.deck_name_3,
                    R.string.deck_name_4,
                    R.string.deck_name_5,
                    R.string.deck_name_6,
                    R.string.deck_name_7,
                    R.string.deck_name_8,
                    R.string.deck_name_9,
                    R.string.deck_name_10
            };

            Preference pref = findPreference("pref_deck");

            if(pref != null) {
                // The default is deck 1. Unlike the row's preview, this lookup is not clamped, so
                // an out-of-range value throws and is caught here.
                pref.setSummary(strings[sharedPreferences.getInt("pref_deck", 1)]);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            int[] strings = {
                    R.string.table_bg_0,
                    R.string.table_bg_1,
                    R.string.table_bg_2,
                    R.string.table_bg_3,
                    R.string.table_bg_4,
                    R.string.table_bg_5
            };

            // With nothing stored, background 2 is shown.
            int selectedBg = sharedPreferences.getInt("pref_tablebg", 2);
            Preference pref = findPreference("pref_tablebg");

            if(pref != null) {
                pref.setSummary(strings[selectedBg]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String s = "", pk = "";

            // Builds a comma-joined list of the four names, for example "A, B, C, D", and titles
            // each kp row with its own name. Defaults come from resources.
            s += (pk = sharedPreferences.getString("kp0", getString(R.string.default_player_name_0))) + ", ";
            if ((p = findPreference("kp0")) != null) p.setTitle(pk);
            s += (pk = sharedPreferences.getString("kp1", getString(R.string.default_player_name_1))) + ", ";
            if ((p = findPreference("kp1")) != null) p.setTitle(pk);
            s += (pk = sharedPreferences.getString("kp2", getString(R.string.default_player_name_2))) + ", ";
            if ((p = findPreference("kp2")) != null) p.setTitle(pk);
            s += (pk = sharedPreferences.getString("kp3", getString(R.string.default_player_name_3))) ;
            if ((p = findPreference("kp3")) != null) p.setTitle(pk);

            p = findPreference("prefnames");
            if(p != null) {
                p.setSummary(s);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Let the activity refresh its content after the summaries changed.
        getActivity().onContentChanged();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey inflates the whole file.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        Preference deckPref = findPreference("pref_deck");

        // The instanceof check is false when findPreference returns null, as on sub-screens
        // without pref_deck, so the link is skipped there.
        if(deckPref instanceof DeckSelectionPreference) {
            ((DeckSelectionPreference)deckPref).fragmentRef =
                    new WeakReference<>(this);
        }

        updatePreferenceSummaries(PreferenceManager.getDefaultSharedPreferences(requireContext()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.settings_background));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with onPause, so the listener is active only while the fragment
        // is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // A null key makes the String switch throw NullPointerException. The outer catch logs
            // it, and the summaries are still rebuilt.
            switch (key) {
                case "pref_speed_s":
                    // Non-numeric strings throw NumberFormatException, caught below, and
                    // GameState keeps its old value.
                    GameState.getInstance().speed = Integer.parseInt(
                            sharedPreferences.getString("pref_speed_s", "1"));

                    // Writing the mirror int fires this listener again with pref_speed_i. That key
                    // matches no case, so the second call only rebuilds the summaries.
                    int s = GameState.getInstance().speed;
                    sharedPreferences.edit().putInt("pref_speed_i", s).apply();
                    break;

                case "pref_first_player_s":
                    GameState.getInstance().firstPlayer = Integer.parseInt(
                            sharedPreferences.getString("pref_first_player_s", "0"));

                    int f = GameState.getInstance().firstPlayer;
                    sharedPreferences.edit().putInt("pref_first_player", f).apply();
                    break;

                case "pref_point_win_s":
                    GameState.getInstance().pointsToWin = Integer.parseInt(
                            sharedPreferences.getString("pref_point_win_s", "11"));

                    int p = GameState.getInstance().pointsToWin;
                    sharedPreferences.edit().putInt("pref_point_win_i", p).apply();
                    break;

                case "pref_num_players":
                    int numPlayers = Integer.parseInt(
                            sharedPreferences.getString("pref_num_players", "2"));

                    // The player count has no mirror int key. It lives in GameState and is
                    // persisted through saveState.
                    GameState.getInstance().setTeamMode(numPlayers);
                    GameState.getInstance().saveState(getActivity());
                    break;

                case "pref_bool_b":
                    try {
                        // Update admob settings.
                        MobileAds.setAppMuted(
                                !sharedPreferences.getBoolean("pref_bool_b", true));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

                case "pref_bool_primewith7":
                    // Player.updateScore reads this preference itself.
                    break;

                case "pref_analyticsoptout":
                    try {
                        Context ctx = getContext();

                        boolean optout =
                                sharedPreferences.getBoolean("pref_analyticsoptout", false);

                        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(ctx);

                        // The event name is "optout_true" or "optout_false". It is logged before
                        // collection is switched, so it goes out under the previous collection
                        // setting.
                        fa.logEvent("optout_" + optout, new Bundle());
                        fa.setAnalyticsCollectionEnabled(!optout);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

                case "pref_level_s":
                    int level = Integer.parseInt(
                            sharedPreferences.getString("pref_level_s", "1"));

                    GameState.getInstance().setLevel(level);

                    // The parsed number is stored as is, not a value read back from GameState as
                    // in the speed case.
                    sharedPreferences.edit().putInt("pref_level_i", level).apply();

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs after every key, including unmatched keys and failed parses.
        updatePreferenceSummaries(sharedPreferences);
    }
}
