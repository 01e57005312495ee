/*
 * Plays real rounds: GameActivity is started, its GameView renderer gets by hand the surface
 * callbacks a GL host would send, and touches are injected after converting world coordinates to
 * screen pixels. The game runs on its own thread behind the TurnController singleton, so tests
 * poll with waitFor, which drains the main looper between checks, instead of asserting straight
 * away. Each test resets the GameState singleton and stores speed 2 before starting. Teardown
 * destroys the activity and waits until the controller singleton is cleared, so the next test
 * never meets a running game thread.
 */
package com.ixteto.fenvitec15.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.fenvitec.render.Card;
import app.fenvitec.render.Transform.ObjectState;
import app.game.GameConfig;
import app.game.TurnController;
import app.game2.GameState;
import app.game2.GameStateReset;
import app.game2.Player;
import app.game2.Solution;
import app.render.GameView;

import com.ixteto.fenvitec15.R;
import com.ixteto.fenvitec15.res.ResultsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * A match played through GameActivity; the test stands in for the GL host and plays the human's
 * cards with touches on the GameView.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMatchTest {

    private SharedPreferences prefs;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameView view;
    private GameState gs;

    @Before
    public void setUp() throws Exception {
        GameStateReset.fresh();
        gs = GameState.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Speed 2 is the value the main screen labels fastest, which keeps the waits below short.
        prefs.edit().putInt("pref_speed_i", 2).commit();
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null when a test fails before start, and then there is nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
            // Waits up to twenty seconds, because the game thread has to notice the destroy and
            // end before the singleton becomes null.
            waitFor(() -> TurnController.getInstance() == null, 20000);
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.gameView);
        // There is no GL context under the test, so null stands for the GL and config arguments;
        // created comes before changed as a host would call them, with a 480 by 800 surface, and
        // touch converts with GameConfig's screen size and scale.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, 480, 800);
    }

    /** Runs the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Fails with "timed out" once the deadline passes; the 20 ms sleep per pass gives the game
        // thread time to run.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static boolean humanTurn() {
        TurnController tc = TurnController.getInstance();
        // The null check covers the time before the game starts and after it ends, when there is
        // no controller.
        return tc != null && tc.isWaitingForInput();
    }

    private ShadowActivity.IntentForResult resultsRequest() {
        // peek leaves the request queued, so the loops can test for it repeatedly and the test can
        // still take it with getNextStartedActivityForResult afterwards.
        return shadowOf(activity).peekNextStartedActivityForResult();
    }

    private void touch(int action, float worldX, float worldY) {
        // World x maps linearly from 0 to scaleX onto 0 to screenWidth; world y grows upward while
        // screen y grows downward, so it is flipped. For example, with scaleY of 2 and
        // screenHeight of 800, world y of 0.5 gives (2 - 0.5) * 800 / 2 = 600.
        float x = worldX * GameConfig.screenWidth / GameConfig.scaleX;
        float y = (GameConfig.scaleY - worldY) * GameConfig.screenHeight / GameConfig.scaleY;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags a card to a world point; a tap when the point is where it lies. */
    private void drag(Card card, float toX, float toY) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, card.x, card.y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        Thread.sleep(700); // past the double-tap time
        // Idling after the pause lets the view's posted tap or drop handling reach the game.
        ShadowLooper.idleMainLooper();
    }

    private Card handCard(int index) {
        Player me = gs.getPlayer(0);
        // Locks the hand because the game thread changes it; returns null when the hand holds no
        // more than index cards, for example index 0 on an empty hand.
        synchronized (me.hand) {
            return me.hand.size() > index ? me.hand.get(index) : null;
        }
    }

    /** Plays the human's first hand card by taps, choosing the first capture, until the round ends. */
    private void playUntilResults() throws InterruptedException {
        // Bounded at two minutes for the whole round. Each pass first answers an open capture
        // picker with its first entry and waits for it to close; otherwise it taps the first hand
        // card on the human's turn. The loop ends when the results screen has been requested.
        long end = System.currentTimeMillis() + 120000;
        while (resultsRequest() == null) {
            assertTrue("round not over", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("sols");
            if (picker != null && picker.getView() != null) {
                ((ListView) picker.getView()).performItemClick(null, 0, 0);
                waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("sols") == null, 5000);
            } else if (humanTurn() && handCard(0) != null) {
                Card card = handCard(0);
                drag(card, card.x, card.y);
            }
            // Leaves the game thread time between passes.
            Thread.sleep(50);
        }
    }

    @Test
    public void aRoundIsPlayedWithTapsAndDragsAndTheNextRoundFollows() throws Exception {
        prefs.edit().putInt("pref_point_win_i", 21).commit();
        start();
        waitFor(PlayMatchTest::humanTurn, 30000);

        Card card = handCard(0);
        float x = card.x, y = card.y;
        drag(card, x + 0.2f, Card.height * 0.5f); // released below the top of the hand row
        // The drop is refused: the card stays in the hand and returns to its exact earlier
        // position, within 1e-6.
        assertTrue(gs.getPlayer(0).hand.contains(card));
        assertEquals(x, card.x, 1e-6);
        assertEquals(y, card.y, 1e-6);

        drag(card, x, 0.6f); // released above it: played
        // The hand changes on the game thread, so it is polled; afterwards the card lies either on
        // the table or in a capture.
        waitFor(() -> !gs.getPlayer(0).hand.contains(card), 5000);
        assertTrue(card.state == ObjectState.CARD_ON_TABLE || card.state == ObjectState.CARD_TAKEN);

        playUntilResults();
        ShadowActivity.IntentForResult results = resultsRequest();
        // The results screen is opened for a result with code 7499.
        assertEquals(7499, results.requestCode);
        assertEquals(ResultsActivity.class.getName(), results.intent.getComponent().getClassName());
        // By the end of a round all forty cards lie in some seat's taken pile, so the takenSize
        // values of the four seats must add up to 40.
        int total = 0;
        for (int i = 0; i < 4; i++) {
            total += gs.getPlayer(i).takenSize;
        }
        assertEquals(40, total);
        assertTrue(gs.getPlayer(0).totalPoints + gs.getPlayer(2).totalPoints > 0);
        int[] points = {gs.getPlayer(0).totalPoints, gs.getPlayer(2).totalPoints};

        // Answering RESULT_OK starts the next round, recognised by the human's turn with three
        // cards in hand and hasCardsRemaining of 1; the totals must carry over unchanged.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> humanTurn() && gs.getPlayer(0).hand.size() == 3 && gs.hasCardsRemaining() == 1, 30000);
        assertEquals(points[0], gs.getPlayer(0).totalPoints);
        assertEquals(points[1], gs.getPlayer(2).totalPoints);
    }

    @Test
    public void aMatchWonAtLowPointsEndsAndANewMatchStarts() throws Exception {
        // With one point to win, the first round's results must show a total of at least one for
        // seat 0 or seat 2.
        prefs.edit().putInt("pref_point_win_i", 1).commit();
        start();
        TurnController first = TurnController.getInstance();
        playUntilResults();
        int max = Math.max(gs.getPlayer(0).totalPoints, gs.getPlayer(2).totalPoints);
        assertTrue(max >= 1);
        assertTrue(gs.roundStarted);
        // victories is 1 when seat 0 holds the higher total, a tie included, and 0 otherwise, and
        // it must match the stats counter.
        int victories = gs.getPlayer(0).totalPoints == max ? 1 : 0;
        assertEquals(victories, gs.stats.getVictories());

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // A new match is recognised by a controller instance other than the first reaching the
        // human's turn, with both totals back at zero.
        waitFor(() -> TurnController.getInstance() != null && TurnController.getInstance() != first && humanTurn(), 40000);
        assertEquals(0, gs.getPlayer(0).totalPoints);
        assertEquals(0, gs.getPlayer(2).totalPoints);
    }

    @Test
    public void aControllerMadeWhileTheOldThreadEndsStaysTheCurrentOne() throws Exception {
        prefs.edit().putInt("pref_point_win_i", 21).commit();
        start();
        waitFor(PlayMatchTest::humanTurn, 30000);
        TurnController first = TurnController.getInstance();
        // gameThread is private to GameActivity and read through reflection.
        java.lang.reflect.Field field = GameActivity.class.getDeclaredField("gameThread");
        field.setAccessible(true);
        Thread firstThread = (Thread) field.get(activity);

        // The second controller is built before the first is stopped, so the old thread ends while
        // a newer controller already exists; the assertSame shows the old thread's exit leaves the
        // newer singleton in place.
        TurnController second = new TurnController(activity, view);
        first.stop();
        firstThread.join(10000);
        assertFalse(firstThread.isAlive());
        assertSame(second, TurnController.getInstance());

        // the new controller's own thread ends it, as the game's does
        new Thread(second, "game").start();
        // second is stopped at the end so teardown's wait for an empty singleton can finish.
        waitFor(PlayMatchTest::humanTurn, 30000);
        second.stop();
    }

    @Test
    public void aCardWithTwoCapturesOpensThePickerAndTheChosenOneIsTaken() throws Exception {
        prefs.edit().putInt("pref_point_win_i", 21).commit();
        start();
        waitFor(PlayMatchTest::humanTurn, 30000);

        // the five of clubs in hand, the tens of cups and coins alone on the table
        Card five = gs.deck.allCards[24], tenOfCups = gs.deck.allCards[9], tenOfCoins = gs.deck.allCards[19];
        // The three cards are removed from every hand before they are placed, so none of them can
        // appear twice.
        java.util.List<Card> special = java.util.Arrays.asList(five, tenOfCups, tenOfCoins);
        // replaced ends as the last hand card not among the three; the five takes its slot and it
        // is hidden.
        Card replaced = null;
        for (Card c : new ArrayList<>(gs.getPlayer(0).hand)) {
            if (!special.contains(c)) replaced = c;
        }
        for (int i = 0; i < 4; i++) {
            gs.getPlayer(i).hand.removeAll(special);
        }
        gs.getPlayer(0).hand.set(gs.getPlayer(0).hand.indexOf(replaced), five);
        replaced.state = ObjectState.OBJ_HIDDEN;
        // The five takes the replaced card's position with the identity rotation (0, 0, 0, 1),
        // then its matrix and saved pose are refreshed from that position.
        five.setPosition(replaced.x, replaced.y, replaced.z);
        five.setRotation(0, 0, 0, 1);
        five.updateMatrix();
        five.savePose();
        five.state = ObjectState.CARD_INHAND;
        // The table holds only the two tens, so playing the five gives two capture choices, which
        // the adapter count of 2 checks.
        gs.table.clear();
        gs.table.add(tenOfCups);
        gs.table.add(tenOfCoins);
        tenOfCups.setPosition(0.3f, 0.9f, 0f);
        tenOfCoins.setPosition(0.7f, 0.9f, 0f);
        tenOfCups.state = ObjectState.CARD_ON_TABLE;
        tenOfCoins.state = ObjectState.CARD_ON_TABLE;

        drag(five, five.x, five.y);
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("sols");
            return f != null && f.getView() != null;
        }, 5000);
        ListView choices = (ListView) activity.getSupportFragmentManager().findFragmentByTag("sols").getView();
        assertEquals(2, choices.getAdapter().getCount());
        // The second choice is taken, and which ten it holds is read from its cards, so the test
        // does not depend on the order of the choices.
        Solution chosen = (Solution) choices.getAdapter().getItem(1);
        Card taken = chosen.cards.contains(tenOfCups) ? tenOfCups : tenOfCoins;
        Card left = taken == tenOfCups ? tenOfCoins : tenOfCups;
        choices.performItemClick(null, 1, 1);

        // Both captured cards reach CARD_TAKEN on the game thread, and the other ten stays on the
        // table.
        waitFor(() -> taken.state == ObjectState.CARD_TAKEN && five.state == ObjectState.CARD_TAKEN, 10000);
        assertTrue(gs.table.contains(left));
        assertFalse(gs.table.contains(taken));
    }

    @Test
    public void withoutOpponentsTheGameAsksForOne() throws Exception {
        // Zero for kl1, kl2 and kl3 leaves no opponent; the game then shows a dialog instead of
        // dealing, which is awaited because it appears after start.
        prefs.edit().putInt("kl1", 0).putInt("kl2", 0).putInt("kl3", 0).commit();
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Select at least one opponent", message.getText().toString());
    }
}
