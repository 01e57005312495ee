/*
 * Robolectric test of the settings screen: setUp resets and reloads the shared GameState, builds
 * PreferencesActivity and takes its preferences fragment from the settings container, and each
 * test then changes list preferences and checks the stored ints, the game state and the summary
 * texts. The first test also opens the player-name subscreen, runs the deck selection as a
 * separate activity and feeds its result back, and opens the table background and version dialogs.
 * The second plants a speed of 5 and a stored deck of 42, then checks that the other summaries
 * still come out right. The state is prepared before the activity is built.
 */
package com.ixteto.fenvitec15.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.game2.GameState;
import app.game2.GameStateReset;

import com.ixteto.fenvitec15.R;
import com.ixteto.fenvitec15.settings.deckselection.CardDeckSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The settings screen and the deck selection.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Rebuilt by setUp before every test; prefs is the application's default store, which the
     * assertions read.
     */
    private PreferencesActivity activity;
    private FenvitecPreferencesFragment fragment;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The reset and reload run before buildActivity, so the screen is built from the state
        // prepared here.
        GameStateReset.fresh();
        GameState.getInstance().loadState(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // setup() drives the lifecycle through resume, so the fragment committed into the settings
        // container can already be found on the next line.
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        fragment = (FenvitecPreferencesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * String.valueOf makes a null summary the text "null", so a missing summary fails the equality
     * check instead of throwing.
     */
    private String summary(String key) {
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    /**
     * setValue persists the string without going through the preference's change listener; idling
     * the main looper runs any work posted by the change, so stores and summaries are current when
     * the assertions run.
     */
    private void choose(String key, String value) {
        ((ListPreference) fragment.findPreference(key)).setValue(value);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsAreStoredWithTheirSummariesAndTheDeckIsChosen() {
        // One choice reaches three places: the active player count in GameState, the ints under
        // kl1 and kl3, and the summary.
        choose("pref_num_players", "4");
        GameState gs = GameState.getInstance();
        assertEquals(4, gs.countActivePlayers());
        assertEquals(2, prefs.getInt("kl1", 0));
        assertEquals(2, prefs.getInt("kl3", 0));
        assertEquals("4 players", summary("pref_num_players"));

        choose("pref_level_s", "0");
        choose("pref_speed_s", "2");
        choose("pref_point_win_s", "21");
        // The string values are mirrored as ints under the _i keys; the default of -1 keeps a
        // missing key from passing the check for 0.
        assertEquals(0, prefs.getInt("pref_level_i", -1));
        assertEquals(2, prefs.getInt("pref_speed_i", -1));
        assertEquals(21, prefs.getInt("pref_point_win_i", -1));
        assertEquals("Easy", summary("pref_level_s"));
        assertEquals("Fastest", summary("pref_speed_s"));
        assertEquals("Victory at 21", summary("pref_point_win_s"));
        assertEquals(21, gs.pointsToWin);

        // The click opens a nested fragment tagged "prefnames"; popping it right away makes the
        // later clicks go to the main fragment again.
        fragment.findPreference("prefnames").performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat names = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("prefnames");
        assertNotNull(names.findPreference("kp3"));
        assertEquals("Me, West, North, East", summary("prefnames"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The deck preference starts an activity for result rather than a subscreen, which the
        // shadow records.
        fragment.findPreference("pref_deck").performClick();
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CardDeckSelectionActivity.class.getName(), launched.getComponent().getClassName());

        // Built from the recorded intent so the selection screen gets the same extras.
        CardDeckSelectionActivity selection = Robolectric.buildActivity(CardDeckSelectionActivity.class, launched).setup().get();
        RecyclerView decks = selection.findViewById(R.id.deckList);
        assertEquals(10, decks.getAdapter().getItemCount());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.columnCount),
                ((androidx.recyclerview.widget.GridLayoutManager) decks.getLayoutManager()).getSpanCount());
        // Nothing lays the list out on its own here; without measure and layout at 480 by 800
        // there is no child 3 to click.
        decks.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        decks.layout(0, 0, 480, 800);
        // Child 3 is the fourth deck: it stores index 3 and finishes the selection.
        decks.getChildAt(3).performClick();
        assertEquals(3, prefs.getInt("pref_deck", -1));
        assertTrue(selection.isFinishing());

        // The result is a cancel with no data, yet the summary reads "Deck 4": it comes from the
        // stored index 3 shown from one, not from the result.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Deck 4", summary("pref_deck"));

        fragment.findPreference("pref_tablebg").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog backgrounds = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, backgrounds.getListView().getAdapter().getCount());
        // Position 3 of the six entries stores 3 and shows "Grey"; a null view is enough for the
        // list's click handling.
        backgrounds.getListView().performItemClick(null, 3, 3);
        assertEquals(3, prefs.getInt("pref_tablebg", -1));
        assertEquals("Grey", summary("pref_tablebg"));

        fragment.findPreference("pref_version").performClick();
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("capture the cards"));
    }

    @Test
    public void aStoredValueOutOfRangeLeavesTheOtherSummariesRight() {
        // commit() writes the deck 42 synchronously, so both planted values are in place before
        // the summaries are recomputed; the speed and deck summaries themselves are not checked.
        GameState.getInstance().speed = 5;
        prefs.edit().putInt("pref_deck", 42).commit();
        choose("pref_level_s", "1");
        choose("pref_point_win_s", "16");
        assertEquals("Medium", summary("pref_level_s"));
        assertEquals("Victory at 16", summary("pref_point_win_s"));
        // The first player and player count were never chosen here, so these are the summaries of
        // untouched settings.
        assertEquals("Always the same", summary("pref_first_player_s"));
        assertEquals("2 players", summary("pref_num_players"));
    }
}
