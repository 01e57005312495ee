package com.ixteto.fenvitec15.settings;

import android.content.Context;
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

import common.TitleStringRes;
import game.GameSettings;

import java.lang.ref.WeakReference;

import resources.ContentDescriptionRes;
import resources.XmlRes;
import resources.ColorRes;
import resources.IdRes;

/**
 * Settings screen that copies string list values into int keys and GameSettings, then rebuilds
 * every summary after each change.
 */
public class FenvitecPreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Registered in a field initializer, i.e. while the fragment is constructed, because
     * registerForActivityResult must run before the fragment is created.
     */
    final ActivityResultLauncher activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> handleResult(this, result));

    private static void handleResult(FenvitecPreferencesFragment fragment, ActivityResult result) {
        fragment.onSettingsReturned(result);
    }

    /**
     * Summaries are refreshed only while attached (context non-null); the adapter call is guarded
     * so a missing list or adapter just logs.
     */
    private void onSettingsReturned(ActivityResult result) {
        Context c = getContext();
        if(c != null) {
            updatePreferenceSummaries(J0().l());
        }

        try {
            H0().getAdapter().k();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // A nested screen opens as a new instance of this fragment rooted at that screen's key,
        // which also serves as the fragment tag; true marks the request as handled.
        Fragment fragment = new FenvitecPreferencesFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.A());

        fragment.setArguments(args);

        getActivity().S().n()
                .b(IdRes.settings_container, fragment, pref.A())
                .f(null)
                .g();

        return true;
    }

    /**
     * Each block catches its own exceptions so one bad stored value, e.g. speed 3 on the
     * three-entry array, leaves the other summaries updated.
     */
    private void updatePreferenceSummaries(SharedPreferences sharedPreferences) {
        GameSettings settings = GameSettings.instance;

        try {
            int[] strings = { TitleStringRes.speed_option_0, TitleStringRes.speed_option_1, TitleStringRes.speed_option_2 };
            Preference p = findPreference("pref_speed_s");

            if (p != null) {
                p.F0(strings[settings.speed]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int[] strings = { ContentDescriptionRes.first_player_option_0, ContentDescriptionRes.first_player_option_1 };
            Preference p = findPreference("pref_first_player_s");

            if (p != null)
                p.F0(strings[settings.firstPlayer]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int[] strings = { TitleStringRes.level_option_0, TitleStringRes.level_option_1, TitleStringRes.level_option_2 };
            Preference p = findPreference("pref_level_s");

            if(p != null) {
                p.F0(strings[settings.level()]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only 2, 3 and 4 players set a summary; any other count keeps the previous text.
        int numPlayers = settings.numPlayers();
        Preference p = findPreference("pref_num_players");

        if(p != null) {
            switch (numPlayers) {
                case 2:
                    p.G0(getString(ContentDescriptionRes.player_count_2));
                    break;

                case 3:
                    p.G0(getString(ContentDescriptionRes.player_count_3));
                    break;

                case 4:
                    p.G0(getString(ContentDescriptionRes.player_count_4));
                    break;
            }
        }

        p = findPreference("pref_point_win_s");
        if(p != null) {
            // Reads the int copy written by onSharedPreferenceChanged, 11 when none has been
            // stored yet.
            p.G0(getString(ContentDescriptionRes.points_to_win_label) + " " + sharedPreferences.getInt("pref_point_win_i", 11));
        }

        try {
            int[] strings = {
                    ContentDescriptionRes.deck_name_0,
                    ContentDescriptionRes.deck_name_1,
                    ContentDescriptionRes.deck_name_2,
                    ContentDescriptionRes.deck_name_3,
                    ContentDescriptionRes.deck_name_4,
                    ContentDescriptionRes.deck_name_5,
                    ContentDescriptionRes.deck_name_6,
                    ContentDescriptionRes.deck_name_7,
                    ContentDescriptionRes.deck_name_8,
                    ContentDescriptionRes.deck_name_9,
                    ContentDescriptionRes.deck_name_10
            };

            Preference pref = findPreference("pref_deck");

            if(pref != null) {
                // The stored index picks one of eleven names, 0 to 10; other values throw and are
                // caught, leaving the summary unchanged.
                pref.F0(strings[sharedPreferences.getInt("pref_deck", 1)]);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            int[] strings = {
                    TitleStringRes.table_bg_0,
                    TitleStringRes.table_bg_1,
                    TitleStringRes.table_bg_2,
                    TitleStringRes.table_bg_3,
                    TitleStringRes.table_bg_4,
                    TitleStringRes.table_bg_5
            };

            // Background index defaults to 2; valid values are 0 to 5.
            int selectedBg = sharedPreferences.getInt("pref_tablebg", 2);
            Preference pref = findPreference("pref_tablebg");

            if(pref != null) {
                pref.F0(strings[selectedBg]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Builds "a, b, c, d" from the four names, each falling back to its default name, and
            // hands each name to its own preference.
            String s = "", pk = "";

            s += (pk = sharedPreferences.getString("kp0", getString(ContentDescriptionRes.default_player_name_0))) + ", ";
            if ((p = findPreference("kp0")) != null) p.J0(pk);
            s += (pk = sharedPreferences.getString("kp1", getString(ContentDescriptionRes.default_player_name_1))) + ", ";
            if ((p = findPreference("kp1")) != null) p.J0(pk);
            s += (pk = sharedPreferences.getString("kp2", getString(ContentDescriptionRes.default_player_name_2))) + ", ";
            if ((p = findPreference("kp2")) != null) p.J0(pk);
            s += (pk = sharedPreferences.getString("kp3", getString(ContentDescriptionRes.default_player_name_3))) ;
            if ((p = findPreference("kp3")) != null) p.J0(pk);

            p = findPreference("prefnames");
            if(p != null) {
                p.G0(s);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Let the activity refresh its content after the summaries changed.
        getActivity().onContentChanged();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(XmlRes.preferences, rootKey);

        Preference deckPref = findPreference("pref_deck");

        // Only a DeckSelectionPreference receives the fragment reference it needs to launch the
        // deck picker.
        if(deckPref instanceof DeckSelectionPreference) {
            ((DeckSelectionPreference)deckPref).fragmentRef =
                    new WeakReference<>(this);
        }

        // Filled once at creation so summaries are right before any change arrives.
        updatePreferenceSummaries(PreferenceManager.getDefaultSharedPreferences(requireContext()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.settings_background));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is active only while resumed; changes made while paused are not seen here,
        // which is why onSettingsReturned refreshes summaries itself.
        K0().K().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        K0().K().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // A null key throws in this switch and is caught below; summaries are still rebuilt
            // afterwards.
            switch (key) {
                case "pref_speed_s":
                    // Non-numeric strings throw NumberFormatException, caught below, and
                    // GameSettings keeps its old value.
                    GameSettings.instance.speed = Integer.parseInt(
                            sharedPreferences.getString("pref_speed_s", "1"));

                    int s = GameSettings.instance.speed;
                    // apply() notifies this listener again with "pref_speed_i", which matches no
                    // case and only rebuilds the summaries.
                    sharedPreferences.edit().putInt("pref_speed_i", s).apply();
                    break;

                case "pref_first_player_s":
                    GameSettings.instance.firstPlayer = Integer.parseInt(
                            sharedPreferences.getString("pref_first_player_s", "0"));

                    int f = GameSettings.instance.firstPlayer;
                    sharedPreferences.edit().putInt("pref_first_player", f).apply();
                    break;

                case "pref_point_win_s":
                    GameSettings.instance.pointWin = Integer.parseInt(
                            sharedPreferences.getString("pref_point_win_s", "11"));

                    int p = GameSettings.instance.pointWin;
                    sharedPreferences.edit().putInt("pref_point_win_i", p).apply();
                    break;

                case "pref_num_players":
                    int numPlayers = Integer.parseInt(
                            sharedPreferences.getString("pref_num_players", "2"));

                    GameSettings.instance.setNumPlayers(numPlayers);
                    // The player count is applied right away; the other cases only set fields.
                    GameSettings.instance.apply(getActivity());
                    break;

                case "pref_bool_b":
                    try {
                        // Update admob settings.
                        MobileAds.b(
                                !sharedPreferences.getBoolean("pref_bool_b", true));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

                case "pref_bool_primewith7":
                    try {
                        GameSettings.instance.primeWith7 =
                                sharedPreferences.getBoolean("pref_bool_primewith7", true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

                case "pref_analyticsoptout":
                    try {
                        Context ctx = getContext();

                        boolean optout =
                                sharedPreferences.getBoolean("pref_analyticsoptout", false);

                        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(ctx);

                        // Logged before collection is turned off so the opt-out event itself is
                        // still recorded.
                        fa.logEvent("optout_" + optout, new Bundle());
                        fa.setAnalyticsCollectionEnabled(!optout);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;

                case "pref_level_s":
                    int level = Integer.parseInt(
                            sharedPreferences.getString("pref_level_s", "1"));

                    GameSettings.instance.setLevel(level);

                    sharedPreferences.edit().putInt("pref_level_i", level).apply();

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs for every key, including ones not handled above.
        updatePreferenceSummaries(sharedPreferences);
    }
}
