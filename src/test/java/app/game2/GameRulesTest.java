/*
 * Runs the game rules on a real GameState inside Robolectric. Before each test, GameStateReset
 * replaces the singleton and a fresh deck is built. The tests then set up the table, hands and
 * seats through the card helper and call the rule methods directly. Card ids index deck.allCards,
 * so card(n) always returns the same Card object, and tests can compare with assertSame or by id
 * sets. Preferences written with commit are visible at once to the scoring and save code that
 * reads them.
 */
package app.game2;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.fenvitec.render.Card;
import app.game.GameConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * The rules the game rests on: captures, the computer's choice, scoring, dealing and turns,
 * sweeps, team modes and the statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private Context context;
    private GameState state;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Replaced first, so that state left behind by an earlier test cannot leak into this one.
        GameStateReset.fresh();
        GameConfig.loadCardNames(context);
        state = GameState.getInstance();
        state.deck.init(context);
    }

    private Card card(int id) {
        return state.deck.allCards[id];
    }

    /**
     * Clears the table before adding, so each call sets the whole table.
     */
    private void table(int... ids) {
        state.table.clear();
        for (int id : ids) state.table.add(card(id));
    }

    /**
     * Compares a capture as a set of ids, because the order of cards inside a Solution is not
     * checked.
     */
    private static HashSet<Integer> ids(Solution s) {
        HashSet<Integer> set = new HashSet<>();
        for (Card c : s.cards) set.add(c.id);
        return set;
    }

    @Test
    public void computeCapturesFindsEverySumOf15OnceWithTheTableBonus() {
        // played: 5 of clubs; table: 10, 5, 4 and 6 of the other suits
        table(9, 4, 13, 5);
        LinkedList<Solution> solutions = new LinkedList<>();
        state.computeCaptures(card(24), solutions);

        // Five plus ten, and five plus four plus six, reach fifteen. The other five alone makes
        // only ten, so exactly two captures remain.
        assertEquals(2, solutions.size());
        // The list order is not fixed, so the two solutions are told apart by whether they contain
        // card 9.
        Solution withTen = ids(solutions.get(0)).contains(9) ? solutions.get(0) : solutions.get(1);
        Solution withFourAndSix = withTen == solutions.get(0) ? solutions.get(1) : solutions.get(0);
        assertEquals(new HashSet<>(Arrays.asList(9, 24)), ids(withTen));
        assertEquals(new HashSet<>(Arrays.asList(13, 5, 24)), ids(withFourAndSix));
        // the played card's scale, and one more card's, with no bonus: the table is not cleared
        assertEquals(card(24).scale, withTen.value, 1e-6);
        assertTrue(withFourAndSix.value > card(24).scale && withFourAndSix.value < 2f);

        // the played card on the table: taking the 10 leaves the 4, no bonus; clearing it earns +2
        table(9, 13, 24);
        // The same list is reused, and the first entry is read straight after, so the call must
        // replace earlier results.
        state.computeCaptures(card(24), solutions);
        assertEquals(card(24).scale, solutions.getFirst().value, 1e-6);
        table(9, 24);
        state.computeCaptures(card(24), solutions);
        assertEquals(card(24).scale + 2, solutions.getFirst().value, 1e-6);

        // A null card leaves the given list empty, even though it held results before.
        state.computeCaptures(null, solutions);
        assertTrue(solutions.isEmpty());

        // No set of these cards makes fifteen together with the played card, so nothing is found.
        table(0, 1);
        state.computeCaptures(card(24), solutions);
        assertTrue(solutions.isEmpty());
    }

    @Test
    public void computerChoosesByLevelAndFallsBackToTheLightestCard() {
        table(9);
        Player p = state.getPlayer(1);
        // seven of clubs (heavy, no capture), ace of cups (lightest), five of clubs (takes the 10)
        p.hand.addAll(Arrays.asList(card(26), card(0), card(24)));

        // Levels 0 and 1 both play the lightest card even though the five could take the 10. Only
        // level 2 of the three tried here chooses the capture.
        state.setLevel(0);
        assertSame(card(0), p.chooseCard());
        state.setLevel(1);
        assertSame(card(0), p.chooseCard());
        state.setLevel(2);
        assertSame(card(24), p.chooseCard());
    }

    @Test
    public void scoreCountsCoinsSevenOfCoinsAndPrime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Player p = state.getPlayer(0);
        // sevens of cups and coins, ace of clubs
        p.taken.addAll(Arrays.asList(card(6), card(16), card(20)));

        // Three taken cards give three cards, one coin and the seven of coins.
        p.updateScore(context);
        assertEquals(3, p.takenSize);
        assertEquals(1, p.diamondCount);
        assertEquals(1, p.hasDiamondSeven);
        assertEquals(14, p.primeScore);

        // Written with commit so that the next updateScore reads the new value. With this setting
        // off, a prime score needs every suit, so the result is 0 until a sword is taken.
        prefs.edit().putBoolean("pref_bool_primewith7", false).commit();
        p.updateScore(context);
        assertEquals(0, p.primeScore); // no card of swords
        p.taken.add(card(32)); // three of swords
        p.updateScore(context);
        // Once the three of swords is added, all four suits are present and each adds one term to
        // the sum.
        assertEquals(21 + 21 + 16 + 13, p.primeScore);
    }

    @Test
    public void dealAndTurnsSkipSeatsNotInPlay() {
        // Seat 0 is given type 1; team mode 3 leaves seat 2 out of play, as the teamModes test
        // shows.
        state.getPlayer(0).type = 1;
        state.setTeamMode(3);
        state.startRound();
        // startRound lays four cards on the table before any dealing.
        assertEquals(4, state.table.size());
        state.deal();
        // Only the three active seats get three cards each; seat 2 stays empty.
        assertEquals(3, state.getPlayer(0).hand.size());
        assertEquals(3, state.getPlayer(1).hand.size());
        assertEquals(0, state.getPlayer(2).hand.size());
        assertEquals(3, state.getPlayer(3).hand.size());
        assertEquals(1, state.hasCardsRemaining());

        int[] order = new int[4];
        for (int i = 0; i < 4; i++) {
            state.nextPlayer();
            order[i] = state.currentPlayer;
        }
        // nextPlayer skips seat 2 and wraps from 3 back to 0.
        assertArrayEquals(new int[]{0, 1, 3, 0}, order);
    }

    @Test
    public void roundIsOverOnlyWhenTheTableIsClearedWithCardsLeft() {
        state.getPlayer(0).type = 1;
        state.setTeamMode(2);
        state.startRound();
        assertFalse(state.isRoundOver());
        state.table.clear();
        // With an empty table and the stock still full, the round counts as over.
        assertTrue(state.isRoundOver()); // the stock still holds cards

        // draw returns null once the stock is exhausted.
        while (state.deck.draw() != null) {
            // empty the stock
        }
        // With no cards in the stock or any hand, a cleared table does not end the round.
        assertFalse(state.isRoundOver());
        state.getPlayer(2).hand.add(card(3));
        // A single card in any hand, even seat 2's, is enough to make it true again.
        assertTrue(state.isRoundOver());
    }

    @Test
    public void teamModesAreSavedAndLoaded() {
        state.setTeamMode(4);
        assertEquals(4, state.countActivePlayers());
        state.pointsToWin = 21;
        state.setLevel(1);
        state.getPlayer(1).name = "Anna";
        state.saveState(context);

        // Changed after saving, so that loadState has to bring the saved values back.
        state.setTeamMode(2);
        assertEquals(2, state.countActivePlayers());
        state.pointsToWin = 11;
        state.loadState(context);
        assertEquals(4, state.countActivePlayers());
        assertEquals(21, state.pointsToWin);
        assertEquals(1, state.getLevel());
        assertEquals("Anna", state.getPlayer(1).name);

        // Mode 3 takes seat 2 out by setting its type to 0.
        state.setTeamMode(3);
        assertEquals(0, state.getPlayer(2).type);
        assertEquals(3, state.countActivePlayers());
    }

    @Test
    public void statsAreKeptAcrossSaveAndLoad() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        GameStats stats = new GameStats();
        // Points add up: 3 + 4 is stored as 7 under knpt0.
        stats.addPoints(3);
        stats.addPoints(4);
        stats.addSweeps(2);
        stats.addDiamondSeven();
        stats.addVictory();
        stats.save(context);

        GameStats loaded = new GameStats();
        loaded.load(context);
        assertEquals(1, loaded.getVictories());
        // Saving the loaded copy writes back the same totals, which shows that load restored every
        // counter.
        loaded.save(context);
        assertEquals(7, prefs.getInt("knpt0", 0));
        assertEquals(2, prefs.getInt("knsb0", 0));
        assertEquals(1, prefs.getInt("knds0", 0));

        loaded.reset();
        loaded.save(context);
        // The -1 defaults prove the keys are written with zeros, not removed, while kvct5 keeps
        // the victory.
        assertEquals(0, prefs.getInt("knpt0", -1));
        assertEquals(0, prefs.getInt("knds0", -1));
        assertEquals(1, prefs.getInt("kvct5", 0));
    }
}
