/*
 * Drives one match of a four-seat card game on its own thread: run() waits for the view, lays out
 * pile points, then loops over rounds and, inside each round, over turns until no cards remain.
 * Computer seats pick a card with chooseCard(), which playCard() animates to a spot found by
 * findFreeSpot() before chooseBestCapture() takes the highest-valued capture. The human seat
 * blocks the game thread on a lock and condition until continueTurn() releases it; PlayTask does
 * so after capturing the option chosen in the picker that findCaptures() shows when several
 * captures are possible. Game data lives in the GameState singleton, while this class owns layout
 * sizes, animation timing and the static instance PlayTask looks up. At a round's end the last
 * captor takes the table, scores are computed and stored, and the thread waits for the results
 * screen.
 */
package app.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.render.CardAnimator;
import app.render.GameView;
import app.game2.GameState;
import app.game2.Player;
import app.game2.Solution;

import app.fenvitec.render.Card;
import app.fenvitec.render.Transform;
import app.fenvitec.render.Transform.ObjectState;
import app.fenvitec.ui.CardPickerDialog;

import com.ixteto.fenvitec15.R;
import com.ixteto.fenvitec15.main.GameActivity;
import com.ixteto.fenvitec15.res.ResultsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Questa classe gestisce la singola partita
 */
public final class TurnController implements Runnable {
    /**
     * Shared empty result that findCaptures() returns when the played card captures nothing; being
     * one static list, anything added to it would show up in every later empty result.
     */
    private static final ArrayList<Card> noCaptures = new ArrayList<>();

    /**
     * Leaderboard string ids indexed by GameState.getLevel() in recordMatchResult(), one entry
     * each for levels 0, 1 and 2.
     */
    private static final int[] leaderboardIds = new int[] {
            R.string.leaderboard_easy,
            R.string.leaderboard_medium,
            R.string.leaderboard_difficult
    };

    /**
     * Controller last constructed; read through getInstance() by PlayTask, which runs on a pool
     * thread and holds no reference of its own.
     */
    private static TurnController instance = null;

    /**
     * Cleared by stop() from another thread; volatile so the game thread's checks after each turn
     * and in the human wait loop see the change.
     */
    private volatile boolean running;
    /**
     * Table geometry computed by layoutPlayers() and read by redrawTable(), layoutHand() and
     * findFreeSpot(), in the same units as GameConfig.scaleX/scaleY and the static Card sizes.
     */
    private float marginX, marginY, areaWidth, areaHeight, handSpacing;
    /**
     * Animation durations passed to the animator; these values apply to speed 1 and any speed
     * other than 0 or 2, for which the constructor substitutes slower or faster sets.
     */
    private long moveDuration = 200, sweepDuration = 600, takeDuration = 800, throwDuration = 800, dealDuration = 300;
    /**
     * currentPlayer is the seat each round, and each re-deal within it, starts counting from,
     * advanced by startRound(); captorIndex is the last seat that captured, which receives
     * whatever is left on the table when the round ends.
     */
    private int currentPlayer, captorIndex;

    /**
     * Handshake between the game thread and continueTurn(): the game thread sets inputReady and
     * waits on turnSignal while it stays true; continueTurn() clears it and signals under the same
     * lock, and because the wait loop re-checks the flag, a release that happens before the wait
     * begins is not lost.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition turnSignal = lock.newCondition();
    private volatile boolean inputReady = false;
    private final GameView scene;
    private final GameActivity activity;

    /**
     * Plays the game's sounds; CardAnimator keeps only a weak reference to it, so this field is
     * what keeps it reachable.
     */
    public final SoundPlayer soundPlayer;

    /**
     * largeCards mirrors the preference read in loadPreferences() and also narrows the human
     * hand's spacing; gameOver lets updateScores() report the end of the match only once per
     * run().
     */
    private boolean largeCards = false, gameOver = false;
    private final Random random = new Random();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * controller; used for the delayed finishAll(), resumeGame() and the sweep toast.
     */
    private final Handler handler = new Handler();

    /**
     * Costruttore della classe
     *
     * @param activity Riferimento alla GameActivity
     * @param scene    Riferimento alla GameView
     */
    public TurnController(GameActivity activity, GameView scene) {
        // The most recently built controller is what getInstance() returns; run() clears it on
        // exit unless a newer controller has taken its place.
        synchronized (TurnController.class) {
            instance = this;
        }
        this.scene = scene;
        this.activity = activity;

        // roundStarted starts false; startRound() calls redrawTable(true) only while it is false,
        // and updateScores() sets it to true when the match ends.
        GameState gameState = GameState.getInstance();
        gameState.roundStarted = false;

        // Player i sits at position i, which layoutPlayers(), layoutHand() and findFreeSpot() turn
        // into coordinates.
        for (int i = 0; i < 4; i++) gameState.getPlayer(i).position = i;

        // il giocatore 0 e' umano (tipo 1)
        gameState.getPlayer(0).type = 1;

        // 0 = lento, 2 = veloce
        switch (gameState.speed) {
            // Speed 0 lengthens the defaults and speed 2 shortens them; for example a table throw
            // takes 1100 at speed 0, 800 by default and 500 at speed 2.
            case 0:
                moveDuration = 400;
                sweepDuration = 800;
                takeDuration = 1100;
                throwDuration = 1100;
                dealDuration = 500;
                break;
            case 2:
                moveDuration = 150;
                sweepDuration = 200;
                takeDuration = 600;
                throwDuration = 500;
                dealDuration = 200;
                break;
            default:
                break;
        }

        soundPlayer = new SoundPlayer();
        CardAnimator.soundPlayerRef = new WeakReference<>(soundPlayer);
    }

    /**
     * Gathers every card of the deck face down and enabled into one stack near the origin corner,
     * then blocks until the animator is idle, so the deal that follows starts from a settled
     * stack.
     */
    private void dealDeck() {
        GameState gameState = GameState.getInstance();

        float x = Card.halfWidth, y = Card.halfHeight;

        for (Card card : gameState.deck.allCards) {
            card.state = ObjectState.CARD_BACK;
            card.enabled = true;

            // Every card is enqueued with zero delay, so the whole deck moves together over one
            // dealDuration.
            scene.animator.enqueue(card, x, y, card.z, 0, dealDuration, card.state, false);

            // ogni carta viene spostata leggermente rispetto alla precedente
            x += 0.0002;
            // The shared per-card offset makes the stack grow diagonally: after 20 cards it spans
            // 0.004 in x and in y.
            y += 0.0002;
        }

        soundPlayer.playCardOpen(activity);

        scene.animator.awaitEmpty();
    }

    /**
     * Computes table geometry and each seat's pile point, the target captured cards fly to;
     * preferences are loaded first because the static Card sizes they set feed every value below.
     */
    private void layoutPlayers() {
        float x, y;

        loadPreferences();

        handSpacing = 0.01F;

        GameState gameState = GameState.getInstance();

        marginX = 0.02F;
        marginY = 0.02F + Card.height;
        // The play area is the width minus both margins and the height minus two card heights;
        // with halfHeight 0.13 a card is 0.26 high, so marginY is 0.28 and areaHeight is scaleY -
        // 0.52.
        areaWidth = GameConfig.scaleX - (marginX * 2f);
        areaHeight = GameConfig.scaleY - Card.height - Card.height;

        for (int i = 0; i < 4; i++) {
            Player player = gameState.getPlayer(i);

            // prendo la posizione del player (0 = sud, 1 = ovest, 2 = nord, 3 = est)
            int seat = gameState.getPlayer(i).position;

            // Each pile point lies beyond the visible range on its own side (seat 0 at y = -height
            // - 0.1, seat 2 above scaleY), so taken cards leave the screen toward the captor; a
            // position outside 0 to 3 leaves the previous pile point unchanged.
            switch (seat) {
                case 0:
                    x = GameConfig.scaleX * 0.5F - Card.halfWidth;
                    y = -Card.height - 0.1F;

                    player.pileX = x;
                    player.pileY = y;
                    break;
                case 1:
                    x = -2F * Card.width - 0.1F;
                    y = GameConfig.scaleY * 0.5F + Card.height;

                    player.pileX = x;
                    player.pileY = y;
                    break;
                case 2:
                    x = GameConfig.scaleX * 0.5F - Card.halfWidth;
                    y = GameConfig.scaleY + Card.height + 0.1F;

                    player.pileX = x;
                    player.pileY = y;
                    break;
                case 3:
                    x = GameConfig.scaleX + Card.width + 0.2F;
                    y = GameConfig.scaleY * 0.5F + Card.height;

                    player.pileX = x;
                    player.pileY = y;
                    break;
            }
        }
    }

    /**
     * Starts a round unless no opponent is active; count begins at 1 for the human seat 0 and adds
     * each seat 1 to 3 whose type is not 0.
     */
    private void startRound() {
        GameState gameState = GameState.getInstance();
        int count = 1;

        for (int i = 1; i < 4; i++) {
            int type = gameState.getPlayer(i).type;

            if (type != 0) {
                count++;
            }
        }

        // With only the human active, the warning dialog is shown on the UI thread and nothing is
        // dealt.
        if (count <= 1) {
            activity.runOnUiThread(this::showSelectOpponentDialog);
            return;
        }

        gameState.startRound();

        // Moves the starting seat forward to the next seat whose type is not 0, so successive
        // rounds start from different players; with currentPlayer 2 and seat 3 inactive, the loop
        // passes 3 and stops at 0.
        do {
            currentPlayer++;
            currentPlayer %= 4;
        } while (gameState.getPlayer(currentPlayer).type == 0);

        gameState.currentPlayer = currentPlayer;

        dealDeck();

        if (!gameState.roundStarted) {
            redrawTable(true);
        }
    }

    /**
     * Update the player scores
     *
     * @return true if game is over
     */
    private boolean updateScores() {
        GameState gameState = GameState.getInstance();
        int maxCaptures = 0, maxDiamonds = 0, maxPrime = 0;
        int maxCapturesPlayerId = 0, maxDiamondsPlayerId = 0, maxPrimePlayerId = 0;
        int maxCapturesPlayerCount = 0, maxDiamondsPlayerCount = 0, maxPrimePlayerCount = 0;
        boolean res = false;

        // First pass refreshes each player's counts and finds the highest diamond count,
        // captured-card count and prime score.
        for (int i = 0; i < 4; i++) {
            Player player = gameState.getPlayer(i);

            player.updateScore(activity);

            maxDiamonds = Math.max(maxDiamonds, player.diamondCount);
            maxCaptures = Math.max(maxCaptures, player.takenSize);
            maxPrime = Math.max(maxPrime, player.primeScore);
        }

        // Second pass counts how many players share each maximum; the id kept is the last one that
        // matches.
        for (int i = 0; i < 4; i++) {
            Player player = gameState.getPlayer(i);

            if (maxDiamonds == player.diamondCount) {
                maxDiamondsPlayerId = i;
                maxDiamondsPlayerCount++;
            }
            if (maxCaptures == player.takenSize) {
                maxCapturesPlayerId = i;
                maxCapturesPlayerCount++;
            }
            if (maxPrime == player.primeScore) {
                maxPrimePlayerId = i;
                maxPrimePlayerCount++;
            }
        }

        // A category point goes only to a sole leader: captured counts 22, 18, 0, 0 give player 0
        // the card point, while 20, 20, 0, 0 give it to nobody.
        if (maxDiamondsPlayerCount == 1) {
            gameState.getPlayer(maxDiamondsPlayerId).coinPoints = 1;
        }

        if (maxCapturesPlayerCount == 1) {
            gameState.getPlayer(maxCapturesPlayerId).cardPoints = 1;
        }

        if (maxPrimePlayerCount == 1) {
            gameState.getPlayer(maxPrimePlayerId).primePoints = 1;
        }

        for (int i = 0; i < 4; i++) {
            Player player = gameState.getPlayer(i);

            int oldTotalPoints = player.totalPoints;

            // The round total adds the three category points, the diamond-seven value and one
            // point per sweep.
            player.roundPoints = player.cardPoints + player.coinPoints
                    + player.hasDiamondSeven + player.primePoints + player.sweepCount;

            player.totalPoints = oldTotalPoints + player.roundPoints;

            // The match ends the first time any player moves from below pointsToWin to at least
            // it; with pointsToWin 11, a total of 9 plus 3 this round crosses it, and gameOver
            // keeps a later crossing from reporting again.
            if (oldTotalPoints < gameState.pointsToWin && player.totalPoints >= gameState.pointsToWin) {
                if (!gameOver) {
                    gameOver = true;
                    res = true;
                }
            }
        }

        // se devo fermare il gioco non devo eseguire altre mosse
        gameState.roundStarted = res;

        return res;
    }

    /**
     * Closes a round: scores it, stores stats and the persistent score, opens ResultsActivity and
     * then blocks the game thread on activity.resultLatch until the results screen lets it go.
     */
    private void finishRound() {
        boolean gameEnd = updateScores();

        recordMatchResult();

        Intent results = ResultsActivity.createIntent(activity, false);

        activity.startActivityForResult(results, 7499);

        try {
            // On a match end the victory is recorded and queued animations are finished half a
            // second later on the handler.
            if (gameEnd) {
                recordVictory();

                handler.postDelayed(scene.animator::finishAll, 500);
            }
            activity.resultLatch.await();

            // After the results screen, a finished match asks the activity to resume through the
            // handler instead of from the game thread.
            if (gameEnd) {
                handler.post(() -> activity.resumeGame(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metodo statico per prendere l'istanza
     *
     * @return L'istanza corrente di TurnController, null se non esiste un TurnController Attivo
     */
    public static TurnController getInstance() {
        return instance;
    }

    /**
     * Runs once per run(), before the first round: clears every total and picks the seat that
     * startRound() will advance from.
     */
    private void initRound() {
        GameState gameState = GameState.getInstance();

        for (int i = 0; i < 4; i++) {
            gameState.getPlayer(i).totalPoints = 0;

        }

        // With firstPlayer 0 the value 2 makes startRound() begin with seat 3 if it is active;
        // otherwise the start is drawn from 0 to 3 before that advance.
        if (gameState.firstPlayer == 0) {
            currentPlayer = 2;
        } else {
            currentPlayer = random.nextInt(4);
        }

    }

    /**
     * Runs on the UI thread from startRound(); a dialog fragment left under the tag "resdialog" is
     * dismissed first, and the alert is shown only while the activity and fragment manager are
     * still alive, so a late call after leaving the screen shows nothing.
     */
    private void showSelectOpponentDialog() {
        FragmentManager fs = activity.getSupportFragmentManager();
        if (fs == null) return;

        try {
            String tag = "resdialog";

            DialogFragment prev = (DialogFragment) fs.findFragmentByTag(tag);
            if (prev != null) {
                prev.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage("Select at least one opponent");
            builder.setNeutralButton(android.R.string.ok, null);
            builder.setTitle(android.R.string.dialog_alert_title);

            Dialog res = builder.create();

            if (!activity.isFinishing() && !fs.isDestroyed() && !activity.isDestroyed()) {
                res.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Flushes pending fragment transactions such as the dismissal above, skipped once state is
        // saved or the screen is going away; errors are only printed.
        try {
            if (!fs.isStateSaved() && !fs.isDestroyed() && !activity.isFinishing() && !activity.isDestroyed()) {
                fs.executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carica le preferenze
     */
    private void loadPreferences() {
        // Writes the card-size settings into the static Card fields, which every card and every
        // layout method share.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

        int selectedDeck = settings.getInt("pref_deck", 1);

        largeCards = settings.getBoolean("key_bool_largercards", false);

        // Larger cards raise the half height from 0.13 to 0.16, so a full card is 0.26 or 0.32
        // high.
        if (largeCards) {
            Card.halfHeight = 0.16f;
        } else {
            Card.halfHeight = 0.13f;
        }
        Card.height = Card.halfHeight * 2.0f;


        // Width is the height times the deck's ratio over 400; for deck 1 with normal cards that
        // is 0.26 * 260 / 400 = 0.169 wide and 0.0845 half wide. Decks not listed, including 2,
        // use 280/400.
        switch (selectedDeck) {
            case 1:
                Card.width = Card.height * 260F / 400F;
                break;
            case 3:
                Card.width = Card.height * 221F / 400F;
                Card.halfWidth = Card.width * 0.5f;
                break;
            case 4:
                Card.width = Card.height * 204F / 400F;
                break;
            case 5:
                Card.width = Card.height * 232F / 400F;
                break;
            case 6:
                Card.width = Card.height * 221F / 400F;
                break;
            case 7:
                Card.width = Card.height * 246F / 400F;
                break;
            case 8:
                Card.width = Card.height * 245F / 400F;
                break;
            case 9:
                Card.width = Card.height * 196F / 400F;
                break;
            default:
                Card.width = Card.height * 280F / 400F;
                break;
        }
        Card.halfWidth = Card.width * 0.5f;

    }

    /**
     * Stores the human player's round results: local stats, a cumulative score per difficulty
     * level and, when signed in, leaderboard and achievement updates through GoogleSignInHelper.
     */
    private void recordMatchResult() {
        String key;
        SharedPreferences.Editor editor;
        GameState gameState = GameState.getInstance();

        int level = gameState.getLevel();

        // Levels 0 and 1 each have their own key; every other level shares dkl3.
        switch (level) {
            case 0:
                key = "dkl1";
                break;
            case 1:
                key = "dkl2";
                break;
            default:
                key = "dkl3";
        }

        Player player0 = gameState.getPlayer(0);

        // Stats are reset before adding, so save() receives only this round's points, sweeps and
        // diamond seven of player 0.
        gameState.stats.reset();

        gameState.stats.addPoints(player0.roundPoints);
        gameState.stats.addSweeps(player0.sweepCount);
        if (player0.hasDiamondSeven > 0) {
            gameState.stats.addDiamondSeven();
        }
        gameState.stats.save(activity.getApplicationContext());


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

        // The stored score keeps growing across rounds and matches: 12 stored plus 3 this round
        // writes 15.
        int score = settings.getInt(key, 0);

        score += player0.roundPoints;

        // salvo il nuovo punteggio
        editor = settings.edit();

        editor.putInt(key, score);

        if (GoogleSignInHelper.isSignedIn(activity)) {
            // Leggo vari achievement level e se li soddisfo li invio a google
            if (score > 0) {
                GoogleSignInHelper.submitScore(
                        activity,
                        activity.getString(leaderboardIds[level]),
                        score);
            }

            // The FIRSTGAME flag stops the first-match unlock from being sent again once recorded;
            // it goes through the same editor as the score.
            if (!settings.getBoolean("FIRSTGAME", false)) {
                // sblocco l achievement
                editor.putBoolean("FIRSTGAME", true);
                GoogleSignInHelper.unlockAchievement(activity, activity.getString(R.string.achievement_first_match));
            }

            // The 50-match achievement advances by one on every recorded round while signed in.
            GoogleSignInHelper.incrementAchievement(activity, activity.getString(R.string.achievement_50_matches), 1);
        }

        // One apply() saves the score and the FIRSTGAME flag together, asynchronously.
        editor.apply();
    }

    /**
     * Called when the match ends; player 0 wins when its total equals the highest total, so a tie
     * for first still counts as a victory, which adds to stats and plays applause.
     */
    private void recordVictory() {
        SharedPreferences.Editor editor;
        GameState gameState = GameState.getInstance();

        int max = 0;
        for (int i = 0; i < 4; i++) {
            int score = gameState.getPlayer(i).totalPoints;
            if (score > max) {
                max = score;
            }
        }

        boolean victory = false;

        for (int i = 0; i < 4; i++) {
            if (gameState.getPlayer(i).totalPoints == max && i == 0) {
                gameState.stats.addVictory();
                soundPlayer.playApplause(activity);
                victory = true;
            }
        }

        // Victory updates are sent only while signed in: the victory total goes to its
        // leaderboard, the first-victory achievement is unlocked once through the FIRSTVICTORY
        // flag, and both victory-count achievements advance by one.
        if (GoogleSignInHelper.isSignedIn(activity) && victory) {
            GoogleSignInHelper.submitScore(
                    activity,
                    activity.getString(R.string.leaderboard_victories),
                    gameState.stats.getVictories());

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

            if (!settings.getBoolean("FIRSTVICTORY", false)) {
                // sblocco l achievement
                editor = settings.edit();

                editor.putBoolean("FIRSTVICTORY", true);

                GoogleSignInHelper.unlockAchievement(activity, activity.getString(R.string.achievement_first_victory));

                editor.apply();
            }

            GoogleSignInHelper.incrementAchievement(activity, activity.getString(R.string.achievement_10_victories), 1);
            GoogleSignInHelper.incrementAchievement(activity, activity.getString(R.string.achievement_100_victories), 1);
        }
    }

    /**
     * Carica i suoni per l'activity passata e ricarica le preferenze
     */
    public void attachActivity(Activity newActivity) {
        // New card sizes affect only later layout calls; the margins and area set by
        // layoutPlayers() are not recomputed here.
        soundPlayer.loadSounds(newActivity);
        loadPreferences();
    }

    /**
     * True while the game thread is parked for the human move and continueTurn() has not yet taken
     * it.
     */
    public boolean isWaitingForInput() {
        return inputReady;
    }

    /**
     * Rilascia le risorse audio
     */
    public void releaseSounds() {
        soundPlayer.release();
    }


    /**
     * Interrompe il gioco corrente
     */
    public void stop() {
        // Clearing running before signalling means the woken game thread leaves its wait loop and
        // then the round and match loops.
        running = false;

        lock.lock();
        try {
            turnSignal.signal();
        } finally {
            lock.unlock();
        }

        // Also tells the animator to finish everything queued.
        scene.animator.finishAll();
    }

    /**
     * Releases the game thread after a human move; it polls every 10 ms until the game thread has
     * entered its wait, so it blocks its caller, and PlayTask calls it from a pool thread.
     * Clearing inputReady is what ends the wait loop, and the signal wakes the thread if it is
     * already inside await().
     */
    public void continueTurn() {
        // aspetto che il thread di gioco sia in attesa dell'input
        while (!inputReady) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Do nothing
            }
        }
        // Aspetto altri 10ms
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Do nothing
        }

        inputReady = false;

        lock.lock();
        try {
            turnSignal.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Game thread body: one call plays a whole match. It ends when stop() clears running or a wait
     * is interrupted, and then clears the static instance unless a newer controller replaced it.
     */
    @Override
    public void run() {
        gameOver = false;

        // Polls every 100 ms until the view is ready, before any layout or animation.
        while (!scene.isReady()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        layoutPlayers();

        try {
            Card card;
            Player player;

            GameState gameState = GameState.getInstance();

            initRound();

            while (true) {
                running = true;

                // A stale inputReady from an abandoned wait is cleared before dealing.
                inputReady = false;
                startRound();
                while (true) {
                    scene.animator.awaitEmpty();

                    // A count of 0 from hasCardsRemaining() ends the round: the table is copied
                    // under its lock, which the layout methods also hold while reading it, and
                    // handed to the last captor before scoring.
                    if (gameState.hasCardsRemaining() == 0) {
                        // Se tutti i mazzi sono vuoti ho finito la partita
                        ArrayList<Card> remaining;

                        synchronized (gameState.table) {
                            remaining = new ArrayList<>(gameState.table);
                        }

                        captureCards(remaining, captorIndex);
                        finishRound();
                        break;
                    }

                    int totalInHand = 0;

                    for (int i = 0; i < 4; i++) {
                        Player p = gameState.getPlayer(i);
                        totalInHand += p.hand.size();
                    }

                    // When all hands are empty but cards remain, new hands are dealt without the
                    // table animation and the turn pointer returns to the round's starting seat,
                    // so every hand begins in the same order.
                    if (totalInHand == 0) {
                        redrawTable(false);

                        // reset the player
                        gameState.currentPlayer = currentPlayer;
                    }

                    // Advances to the next seat that is active and, for computer seats, still
                    // holds cards; the human seat is picked even with an empty hand.
                    do {
                        gameState.nextPlayer();
                        player = gameState.getCurrentPlayer();
                    } while (player.type == 0
                            || (player.hand.isEmpty() && player.type != 1));

                    activity.showTurn(player.name);

                    // Human turn: the thread waits until continueTurn() clears inputReady or
                    // stop() clears running; the move itself is made from other threads.
                    if (player.type == 1) {
                        inputReady = true;
                        lock.lock();
                        try {
                            while (inputReady && running) {
                                turnSignal.await();
                            }
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        // Computer turn: the card is moved in GameState first, then playCard()
                        // animates it and performs the best capture.
                        card = player.chooseCard();

                        if (card != null) {
                            gameState.playCard(gameState.currentPlayer, card);

                            gameState.computeCaptures(card, new LinkedList<>());

                            playCard(card);
                        } else {
                            // A null choice is only logged and the turn passes without a move.
                            Log.w(TurnController.class.getName(), "Warning invalid card");
                        }
                    }

                    // Checked after each turn so a stop() during a move ends the match once that
                    // move is done.
                    if (!running) {
                        break;
                    }
                }

                if (!running) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        synchronized (TurnController.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Recomputes the captures for a card already on the table and takes the highest-valued one;
     * ties keep the earliest solution, so values 1.5, 3.0, 3.0 choose the second. With no solution
     * the card stays and captorIndex is unchanged.
     */
    private void chooseBestCapture(Card card) {
        float val;
        GameState gameState = GameState.getInstance();

        LinkedList<Solution> solutions = new LinkedList<>();
        gameState.computeCaptures(card, solutions);

        if (!solutions.isEmpty()) {
            Solution best = solutions.getFirst();
            float maxVal = best.value;

            for (Solution solution : solutions) {
                val = solution.value;
                if (val > maxVal) {
                    maxVal = val;
                    best = solution;
                }
            }

            captureCards(best.cards, gameState.currentPlayer);
        }
    }

    /**
     * Animates a computer's card from its hand to a free table spot and waits for it to land
     * before capturing, so the capture moves start after the throw.
     */
    private void playCard(Card card) {
        GameState gameState = GameState.getInstance();
        card.state = ObjectState.CARD_ON_TABLE;
        gameState.deck.moveToFront(card);

        PointF spot = findFreeSpot();
        soundPlayer.playCardPlace(activity);

        scene.animator.enqueue(card, spot.x, spot.y, card.z, 0, throwDuration,
                ObjectState.CARD_ON_TABLE, false);

        scene.animator.awaitEmpty();

        chooseBestCapture(card);
    }

    /**
     * Animates one player's hand into its seat; id is the player index, handIndex its order among
     * active players and count the number of active players, which together interleave the deal so
     * cards go out one at a time around the table.
     */
    private void layoutHand(int id, int handIndex, int count) {
        GameState gameState = GameState.getInstance();
        Player player = gameState.getPlayer(id);

        ArrayList<Card> cards;

        synchronized (player.hand) {
            cards = new ArrayList<>(player.hand);
        }

        // prendo la posizione del player a cui disegnare
        int seat = player.position;

        float x = 0;
        float y = 0;
        float spacing = 0;

        float rotVel = 10;
        float rotAngle = -10;

        switch (seat) {
            case 0:
                // Seat 0 lays cards side by side one width apart less handSpacing (80% of the
                // width with large cards), starting one step left of centre and fanned from 10
                // down by 10 per card; with width 0.169 the step is 0.159, so three cards sit at
                // centre - 0.159, centre and centre + 0.159.
                spacing = largeCards ? (Card.width*0.80f-handSpacing) : (Card.width-handSpacing);
                x = GameConfig.scaleX * 0.5f - spacing;
                y = Card.halfHeight;
                rotVel = -10;
                rotAngle = 10;
                break;
            // Other seats stack their face-down cards only handSpacing apart, with rotation rising
            // from -10 by 10 per card.
            case 1:
                spacing = handSpacing;
                y = GameConfig.scaleY - Card.halfHeight + spacing;
                x = -spacing;
                break;
            case 2:
                spacing = handSpacing;
                y = GameConfig.scaleY;
                x = GameConfig.scaleX * 0.5F + GameConfig.scaleX * 0.1F;
                break;
            case 3:
                spacing = -handSpacing;
                y = handSpacing + (GameConfig.scaleY - Card.halfHeight);
                x = GameConfig.scaleX;
                break;
            default:
                rotVel = 1;
                rotAngle = 0;
                break;
        }

        int i = 0;

        long duration = moveDuration;

        long delay = handIndex * duration;

        // le carte del giocatore 0 sono scoperte, le altre coperte
        ObjectState state = (id == 0) ? ObjectState.CARD_INHAND : ObjectState.CARD_BACK;

        for (Card card : cards) {
            // Card i of the player at handIndex h starts after (i * count + h) * moveDuration;
            // with 3 active players and 200 per move, the second player's third card starts at (2
            // * 3 + 1) * 200 = 1400.
            long myDelay = i * count * duration + delay;

            scene.animator.enqueue(card, x, y, rotAngle, myDelay, duration, state, true);

            x += spacing;
            y += 0.0f;

            rotAngle += rotVel;

            i++;
        }
    }


    // Distribuisco le carte ai giocatori e mostro le carte sul tavolo
    private void redrawTable(boolean animate) {
        // Waits for running animations, deals through GameState, then lays out each active hand in
        // turn order and, when animate is true, places the table cards one after another.
        scene.animator.awaitEmpty();

        GameState gameState = GameState.getInstance();

        gameState.deal();

        // fatto dopo deal
        int count = 0;
        // Counted after deal() and passed to layoutHand() as count; only active seats get a
        // handIndex, so a skipped seat leaves no gap in the timing.
        for (int i = 0; i < 4; i++) {
            int type = gameState.getPlayer(i).type;

            if (type != 0) {
                count++;
            }
        }

        int id = 0;
        for (int i = 0; i < 4; i++) {
            int type = gameState.getPlayer(i).type;

            if (type != 0) {
                layoutHand(i, id, count);
                id++;
            }
        }

        // suono la carta che si apre
        soundPlayer.playCardOpen(activity);

        scene.animator.awaitEmpty();

        if (animate) {
            float x = marginX + areaWidth * 0.5F - Card.halfWidth - (handSpacing*0.5f);
            float y = marginY + areaHeight * 0.5F - Card.halfHeight + (handSpacing * 4f);

            // Table cards step one card width plus handSpacing to the right; after the second card
            // x returns to the start and y moves by one card height plus handSpacing, so four
            // cards form two rows of two and further cards extend the second row.
            float addX = (Card.width + handSpacing);
            float addY = handSpacing + Card.height;

            long delay = 0;
            int j = 0;

            synchronized (gameState.table) {
                for (Card card : gameState.table) {
                    card.state = ObjectState.CARD_ON_TABLE;
                    card.setRotation(0, 0, 0, 1);

                    scene.animator.enqueue(card, x, y, 0, delay, moveDuration, ObjectState.CARD_ON_TABLE, true);

                    delay += moveDuration;
                    x += addX;

                    if (j == 1) {
                        x = marginX + (areaWidth * 0.5F) - (Card.width * 0.5f) - (handSpacing/2f);
                        y += addY;
                    }

                    j++;
                }
            }

            scene.animator.awaitEmpty();
        }

    }

    /**
     * restituisco il set di card che rappresentano la presa giusta.
     *
     * @param addedCard: carta da aggiungere sul tavolo
     * @return un ArrayList contenente le carte da prendere
     */
    public ArrayList<Card> findCaptures(Card addedCard) {
        // Handles a card the human played: solutions are computed before GameState.playCard(0,
        // ...) moves the card, and the result is null when a choice is needed, the single
        // solution's cards, or the shared empty list.
        GameState gameState = GameState.getInstance();
        LinkedList<Solution> sols = new LinkedList<>();

        gameState.computeCaptures(addedCard, sols);

        gameState.playCard(0, addedCard);

        // Suono il rumore della carta che viene giocata sul tavolo
        soundPlayer.playCardPlace(activity);

        // With several solutions the picker is shown only while the activity can take fragments;
        // the chosen solution is captured later by PlayTask, which also resumes the game thread.
        if (sols.size() > 1) {
            CardPickerDialog picker = new CardPickerDialog();

            picker.setCards(activity, addedCard, sols);

            picker.setItemClickListener((parent, view, position, id) -> {
                Solution sol = sols.get(position);

                // Runs on the thread pool because captureCards() and continueTurn() both block.
                new PlayTask(sol).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });

            FragmentManager fs = activity.getSupportFragmentManager();
            if (!activity.isFinishing() && fs != null && !activity.isDestroyed() && !fs.isStateSaved()) {
                picker.show(fs, "sols");
            }

            return null;
        } else if (sols.size() == 1) {
            return sols.getFirst().cards;
        } else {
            return noCaptures;
        }
    }

    /**
     * Prendo le carte passate
     *
     * @param cards che devono essere prese
     * @param pIndex indice del giocatore che prende le carte
     */
    public void captureCards(List<Card> cards, int pIndex) {
        // Moves the cards to player pIndex in GameState, then animates them toward the table's
        // middle band and on to the captor's pile; it waits for the take to finish only on a
        // sweep, otherwise the next animator wait in run() covers it.
        GameState gameState = GameState.getInstance();
        Player p;
        boolean roundOver;

        soundPlayer.playCardTakeOut(activity);

        p = gameState.getPlayer(pIndex);

        // Remembered so the table left at the end of the round goes to this player.
        captorIndex = pIndex;

        for (Card c : cards) {
            gameState.capture(pIndex, c);
        }

        // isRoundOver() is checked after the cards are moved; when it holds, the capture counts as
        // a sweep and later shows the toast and the sweep sprite.
        roundOver = gameState.isRoundOver();

        if (roundOver) {
            p.sweepCount++;
        }

        // Cards more than half a card above or below the middle line are pulled halfHeight toward
        // it; with scaleY 1 and halfHeight 0.13 the band is 0.37 to 0.63, so a card at 0.7 moves
        // to 0.57 and one at 0.55 stays.
        float threshold = GameConfig.scaleY * 0.5F;
        float halfHeight = Card.halfHeight;

        for (Card card : cards) {
            float y = card.y;

            if (y > threshold + halfHeight) {
                // parte superiore
                y -= halfHeight;
            } else if (y < threshold - halfHeight) {
                // parte inferiore
                y += halfHeight;
            }

            gameState.deck.moveToFront(card);

            if (y != card.y) {
                scene.animator.enqueue(card, card.x, y, 0.0F, 0, sweepDuration, card.state, false);
            }
        }

        // The pull finishes before the take starts, so the two moves of the same cards do not
        // overlap.
        scene.animator.awaitEmpty();

        // The captured cards fly to the captor's pile point, which layoutPlayers() stored in
        // pileX/pileY.
        for (Card c : cards) {
            scene.animator.enqueue(c, p.pileX, p.pileY, 0.0f, 0, takeDuration,
                    ObjectState.CARD_TAKEN, false);
        }

        // The toast is posted through the handler rather than shown from this thread; failures are
        // printed.
        if (roundOver) {
            handler.post(() -> {
                try {
                    String out = p.name + ": " + activity.getString(R.string.fenvitec);

                    Toast.makeText(activity, out, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // On a sweep the renderer's sweep sprite is shown at the table centre and sent to the
            // captor's pile, lasting 200 ms longer than a normal take.
            scene.animator.awaitEmpty();

            scene.renderer.sweepSprite.setPosition(GameConfig.scaleX * 0.5f, GameConfig.scaleY * 0.5f, 0.1f);
            scene.renderer.sweepSprite.updateMatrix();

            Transform target = scene.renderer.sweepSprite;
            target.state = ObjectState.OBJ_VISIBLE;
            scene.animator.enqueue(target, p.pileX, p.pileY, 0.0f, 0, 200 + takeDuration,
                    ObjectState.OBJ_HIDDEN, false);

            scene.animator.awaitEmpty();

        }
    }

    /**
     * Trova uno spot sul tavolo nel quale inserire una nuova carta
     *
     * @return un spot libero sul tavolo
     */
    public PointF findFreeSpot() {
        // Picks a table point for a newly thrown card: a random start is drawn in a part of the
        // play area that depends on the current player's seat, then a grid is walked from it in
        // steps of about half a card, wrapping at the area's edges and scoring each point by its
        // overlap with cards on the table.
        GameState gameState = GameState.getInstance();

        float x;
        float y;

        // prendo la posizione del player per far fare il placement corretto
        Player player = gameState.getCurrentPlayer();
        // Seat 0 starts in the lower half of the y range; seats 1 to 3 start in its upper part
        // with x pushed right by 0, 25% and 30% of the width; other values use the whole area.
        switch (player.position) {
            case 0:
                x = marginX + Card.halfWidth + (float) ((areaWidth - Card.width) * Math.random());
                y = marginY + Card.halfHeight + (float) ((areaHeight - Card.height) * Math.random() * 0.5);
                break;
            case 1:
                x = marginX + Card.halfWidth + (float) ((areaWidth - Card.width) * Math.random() * 0.5);
                y = marginY - Card.halfHeight + (areaHeight * 0.5f) + (float) (Math.random() * areaHeight * 0.4f);
                break;
            case 2:
                x = marginX + Card.halfWidth + (areaWidth * 0.25f) + (float) ((areaWidth - Card.width) * Math.random()) * 0.5f;
                y = marginY - Card.halfHeight + (areaHeight * 0.5f) + (float) (Math.random() * areaHeight * 0.4f);
                break;
            case 3:
                x = marginX + Card.halfWidth + (areaWidth * 0.3f) + (float) ((areaWidth - Card.width) * Math.random()) * 0.4f;
                y = marginY - Card.halfHeight + (areaHeight * 0.5f) + (float) (Math.random() * areaHeight * 0.4f);
                break;
            default:
                x = marginX + Card.halfWidth + (float) ((areaWidth - Card.width) * Math.random());
                y = marginY + Card.halfHeight + (float) ((areaHeight - Card.height) * Math.random());
                break;

        }

        float minX = marginX + Card.halfWidth;
        float maxX = areaWidth + marginX - Card.halfWidth;

        float minY = marginY + Card.halfHeight;
        float maxY = areaHeight + marginY - Card.halfHeight;

        // Steps are half a card height and width with a jitter of at most 0.005 either way; a step
        // of exactly 0 is redrawn so the grid counts below stay finite.
        float towerMarginY = 0.0f;
        float towerMarginX = 0.0f;

        // calcolo quanto devono essere distanti le carte orizzontalmente e verticalmente
        while (towerMarginY == 0.0f) {
            towerMarginY = (random.nextFloat() - 0.5f) * 0.01f + Card.halfHeight;
        }

        while (towerMarginX == 0.0f) {
            towerMarginX = (random.nextFloat() - 0.5f) * 0.01f + Card.halfWidth;
        }

        // One pass spans roughly the whole area: with areaWidth 1.6 and a step of 0.0845,
        // xIterations is 18.
        int xIterations = (int) (areaWidth / towerMarginX);
        int yIterations = (int) (areaHeight / towerMarginY);
        float bestIntersectionSize = Float.MAX_VALUE;
        // A point whose total overlap is under 5% of one card's area is taken at once; for a 0.169
        // by 0.26 card that is about 0.0022.
        float acceptableIntersectionSize = (Card.width * Card.height) * 0.05F;
        boolean xIntersection, yIntersection;
        PointF freeSpot = new PointF(x, y);

        for (int j = 0; j < yIterations; j++) {
            y += towerMarginY;

            if (y > maxY) {
                y = minY;
            }

            float cMinX = x;

            for (int i = 0; i < xIterations; i++) {
                cMinX += towerMarginX;

                if (cMinX > maxX) {
                    cMinX = minX;
                }

                float intersectionSize = 0.0f;

                synchronized (gameState.table) {
                    for (Card card : gameState.table) {
                        // Overlap with a table card is the product of the shared width and height
                        // of two card-sized boxes centred on the points; points 0.1 apart in x and
                        // 0.2 in y overlap (0.169 - 0.1) * (0.26 - 0.2) ≈ 0.0041.
                        xIntersection = Math.abs(cMinX - card.x) < Card.width;
                        yIntersection = Math.abs(y - card.y) < Card.height;
                        if (xIntersection && yIntersection) {
                            intersectionSize += (Card.width - Math.abs(cMinX - card.x))
                                    * (Card.height - Math.abs(y - card.y));

                        }
                    }
                }

                // Otherwise the least-overlapping point seen is kept; freeSpot starts as the
                // random start, which is returned as is when the grid has no iterations.
                if (intersectionSize < bestIntersectionSize) {
                    freeSpot.x = cMinX;
                    freeSpot.y = y;

                    if (intersectionSize < acceptableIntersectionSize) {
                        return freeSpot;
                    }

                    bestIntersectionSize = intersectionSize;
                }
            }
        }

        return freeSpot;
    }

    /**
     * Background step for a capture chosen in the picker; it is static and finds the controller
     * through getInstance(), so it does nothing once the match has ended and the instance was
     * cleared.
     */
    private static class PlayTask extends AsyncTask<Void, Void, Void> {
        private final Solution solution;

        PlayTask(Solution solution) {
            this.solution = solution;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TurnController tc = TurnController.getInstance();

            if (tc != null) {
                // Captures for seat 0 first and then releases the game thread, so the next turn
                // sees the capture already recorded in GameState.
                tc.captureCards(solution.cards, 0);
                tc.continueTurn();
            }

            return null;
        }
    }
}
