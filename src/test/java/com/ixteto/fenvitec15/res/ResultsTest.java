/*
 * Builds a fixed end-of-round state in the GameState singleton, turns it into a results intent
 * through ResultsActivity.createIntent, and checks both the parcelled per-seat results and the
 * screen built from them. show starts the activity and lays out its RecyclerView at 480 by 800 by
 * hand, since rows exist as children only after layout. Dialogs are read as the latest one shown,
 * and the rate tests show the screen repeatedly because the rate offer does not come on every
 * showing.
 */
package com.ixteto.fenvitec15.res;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvitec.render.Card;
import app.game.GameConfig;
import app.game2.GameState;
import app.game2.GameStateReset;
import app.game2.Player;

import com.ixteto.fenvitec15.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The results screen after each round.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private GameState gs;

    @Before
    public void setUp() throws Exception {
        GameStateReset.fresh();
        // Card names are loaded before the deck is initialised, and the fields written after
        // loadState override whatever it read from storage.
        GameConfig.loadCardNames(context);
        gs = GameState.getInstance();
        gs.loadState(context);
        gs.deck.init(context);
        gs.getPlayer(0).type = 1;
        gs.setTeamMode(2); // seats 0 and 2 in play
        // 11 to win is below the total of 12 that roundIntent gives seat 0, which makes seat 0 the
        // winner when the round is not partial.
        gs.pointsToWin = 11;
        gs.roundStarted = true;
    }

    /** Lays out the taken cards: seat 0 takes the sevens of cups and coins, seat 2 the ace of clubs. */
    private Intent roundIntent(boolean partial) {
        // The hand is emptied and the cards are laid on the table before capture takes them;
        // totals are written after the captures, so the intent carries 12 and 5 whatever capture
        // did to them.
        gs.getPlayer(0).hand.clear();
        Player me = gs.getPlayer(0);
        Player north = gs.getPlayer(2);
        gs.table.clear();
        gs.table.add(gs.deck.allCards[6]);
        gs.table.add(gs.deck.allCards[16]);
        gs.table.add(gs.deck.allCards[20]);
        gs.capture(0, gs.deck.allCards[6]);
        gs.capture(0, gs.deck.allCards[16]);
        gs.capture(2, gs.deck.allCards[20]);
        me.totalPoints = 12;
        me.roundPoints = 4;
        north.totalPoints = 5;
        // createIntent reads the singleton at this moment, so every change above must come before
        // it.
        return ResultsActivity.createIntent(context, partial);
    }

    private ResultsActivity show(Intent intent) {
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recyclerViewResults);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return activity;
    }

    private static View row(ResultsActivity activity, int i) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerViewResults)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheScoredPlayersTheLeaderAndTheWinner() {
        Intent intent = roundIntent(false);
        // There is one PlayerResults per seat, four in all, inactive seats included.
        ArrayList<PlayerResults> results = intent.getParcelableArrayListExtra("resultsaan");
        assertEquals(4, results.size());
        PlayerResults mine = results.get(0);
        assertTrue(mine.active);
        assertFalse(results.get(1).active);
        assertEquals(2, mine.cardCount);
        // cardCount of 2 and coinCount of 1 follow from seat 0's two captured cards, one of them
        // from coins.
        assertEquals(1, mine.coinCount);
        assertEquals(1, mine.settebello);
        assertEquals(14, mine.primiera);
        assertEquals(12, mine.totalPoints);
        assertFalse(intent.getBooleanExtra("part", true));

        ResultsActivity activity = show(intent);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView list = activity.findViewById(R.id.recyclerViewResults);
        assertEquals(3, list.getAdapter().getItemCount()); // two seats in play and the ad row
        View first = row(activity, 0);
        assertEquals("Me", text(first, R.id.rrstextViewResultPlayerName));
        assertEquals("12", text(first, R.id.rrstextViewResultsTotalPoints));
        // The leading row has a green background and a trophy, while North, with the lower total
        // of 5, has no trophy.
        assertEquals(Color.rgb(10, 100, 10), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageViewTrophy).getVisibility());
        View second = row(activity, 1);
        assertEquals("North", text(second, R.id.rrstextViewResultPlayerName));
        assertEquals(View.GONE, second.findViewById(R.id.imageViewTrophy).getVisibility());

        // The winner dialog appears on opening because seat 0's 12 reaches the 11 needed; its
        // message puts the name after "Winner:".
        AlertDialog winner = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = winner.findViewById(android.R.id.message);
        assertEquals("Winner:\n Me", message.getText().toString());

        // Clicking a row opens a separate detail dialog for that seat, starting with its round
        // points and its card count.
        second.performClick();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(winner, detail);
        TextView detailText = detail.findViewById(android.R.id.message);
        assertTrue(detailText.getText().toString().startsWith("Round points: 0\nCards: 1 ("));
    }

    @Test
    public void aPartialRoundShowsCountsWithoutTotalsOrHighlight() {
        ResultsActivity activity = show(roundIntent(true));
        View first = row(activity, 0);
        // A partial round leaves the total blank, shows the counts line instead, and shows neither
        // trophy nor winner dialog.
        assertEquals("", text(first, R.id.rrstextViewResultsTotalPoints));
        assertEquals("Cards 2, coins 1, sweeps 0 seven of coins", text(first, R.id.rrstextViewResultsPoints));
        assertEquals(View.GONE, first.findViewById(R.id.imageViewTrophy).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Shows results until the winner dialog offers the rate dialog, and opens it. */
    private AlertDialog openRateDialog(Intent intent) {
        // Tries up to 60 showings, each a new activity; the first time the winner dialog's
        // positive button is visible, it is clicked and the dialog shown after it is returned.
        // Returns null if no showing offered it.
        for (int i = 0; i < 60; i++) {
            show(intent);
            AlertDialog winner = (AlertDialog) ShadowDialog.getLatestDialog();
            if (winner.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                winner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        return null;
    }

    @Test
    public void rateAnswersAreRemembered() {
        Intent intent = roundIntent(false);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        openRateDialog(intent).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // not now
        ShadowLooper.idleMainLooper();
        // Not now leaves dkar2 false, so the offer can come back.
        assertFalse(prefs.getBoolean("dkar2", false));

        AlertDialog rate = openRateDialog(intent);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // yes
        ShadowLooper.idleMainLooper();
        // Yes stores dkar2 true and starts the store intent through the application context, so it
        // is read from the application's shadow rather than the activity's.
        assertTrue(prefs.getBoolean("dkar2", false));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixteto.fenvitec15", store.getDataString());
        // With dkar2 true, none of ten further showings offers rating.
        for (int i = 0; i < 10; i++) {
            show(intent);
            AlertDialog winner = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotEquals(View.VISIBLE, winner.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        }

        // dkar2 is cleared so the offer can return; answering no stores true as well.
        prefs.edit().putBoolean("dkar2", false).commit();
        openRateDialog(intent).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("dkar2", false));
    }
}
