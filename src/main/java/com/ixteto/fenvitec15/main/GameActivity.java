/*
 * Runs one match of the card game on a dedicated thread, while the activity hosts the view and the
 * results screen. onCreate loads the shared game state and then starts the first match. The game
 * thread calls back through showTurn, and it starts request 7499 and blocks on resultLatch until
 * onActivityResult or onDestroy counts the latch down. When the game is over, resumeGame waits off
 * the UI thread for the old thread to die and then starts a new match on the UI thread.
 */
package com.ixteto.fenvitec15.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.game.GameConfig;
import app.game.TurnController;
import app.game2.GameState;
import app.render.GameView;

import com.ixteto.fenvitec15.R;

import java.util.concurrent.CountDownLatch;

/**
 * The table: the game view, and the TurnController that plays the match on its own thread. Each
 * round ends in ResultsActivity (request 7499); its result releases resultLatch.
 */
public class GameActivity extends AppCompatActivity {

    /**
     * The game thread waits on this while the results of a round are shown.
     */
    public volatile CountDownLatch resultLatch = new CountDownLatch(1);

    private GameView gameView;
    private TextView turnView;
    private TurnController controller;
    private Thread gameThread;
    /**
     * Written in onDestroy and read in startActivityForResult, both under the activity's lock, so
     * once it is true no new latch replaces the one already released.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        gameView = findViewById(R.id.gameView);
        turnView = findViewById(R.id.textViewTurn);

        // Card names, the saved state and the deck are all prepared before startMatch, because
        // that call starts the game thread at once.
        GameConfig.loadCardNames(this);
        GameState gameState = GameState.getInstance();
        gameState.loadState(this);
        gameState.deck.init(this);
        startMatch();
    }

    /**
     * A new match from zero points, run by a new controller.
     */
    private void startMatch() {
        // Each match gets a new controller. It is handed to the view and bound to this activity
        // before its thread starts, so the thread sees both from its first step.
        controller = new TurnController(this, gameView);
        gameView.setController(controller);
        controller.attachActivity(this);
        gameThread = new Thread(controller, "game");
        gameThread.start();
    }

    /**
     * Shows whose turn it is; called from the game thread.
     */
    public void showTurn(String name) {
        // The game thread may not touch the TextView, so the text is posted to the UI thread.
        runOnUiThread(() -> turnView.setText(name));
    }

    /**
     * After game over (resume false): the old match stops and a new one starts.
     */
    public void resumeGame(boolean resume) {
        // Only a finished game that is not to be resumed restarts. A finishing or destroyed
        // activity starts nothing.
        if (resume || isFinishing() || isDestroyed()) {
            return;
        }
        // Copied to locals because startMatch later replaces the fields, while the executor task
        // must keep stopping and joining the old pair.
        final TurnController oldController = controller;
        final Thread oldThread = gameThread;
        // Runs on the executor so that the joins never block the UI thread.
        GameConfig.executor.execute(() -> {
            try {
                // Again until it ends: a stop that comes before the thread's next pass sets
                // running again would be lost.
                while (oldThread.isAlive()) {
                    oldController.stop();
                    oldThread.join(100);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The task still releases the sounds and may still
                // start a new match.
                Thread.currentThread().interrupt();
            }
            // Sounds are released only after the join loop, so the old thread has finished its
            // playing unless the wait was interrupted.
            oldController.releaseSounds();
            runOnUiThread(() -> {
                // Checked again because the activity may have finished while the old thread was
                // being joined.
                if (!isFinishing() && !isDestroyed()) {
                    startMatch();
                }
            });
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public void startActivityForResult(Intent intent, int requestCode) {
        // A new latch for each round's results, made before the game thread waits on it; none
        // after onDestroy, whose countDown must stay the last word (the game thread's interrupt
        // may already be spent by a SharedPreferences apply).
        if (requestCode == 7499) {
            synchronized (this) {
                if (!destroyed) {
                    resultLatch = new CountDownLatch(1);
                }
            }
        }
        // The fresh latch exists before the results screen can return, so its countDown cannot
        // land on the previous round's latch.
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7499) {
            // Releases the game thread that waits on the current round's latch. Other request
            // codes leave it waiting.
            resultLatch.countDown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view resumes after the activity and pauses before it, in the mirror order of
        // onPause.
        gameView.onResume();
    }

    @Override
    protected void onPause() {
        gameView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stop comes first so that the controller's loop will not start another pass once the
        // interrupt ends its current wait.
        controller.stop();
        // Ends the game thread's waits too: the view's timer no longer steps its moves.
        gameThread.interrupt();
        synchronized (this) {
            destroyed = true;
            // Counting down while still holding the lock makes this the last latch:
            // startActivityForResult now sees destroyed and keeps this released latch.
            resultLatch.countDown();
        }
        // Sounds are released only after stop and the interrupt have been sent to the game thread.
        controller.releaseSounds();
        super.onDestroy();
    }
}
