/*
 * Turns touches into card drags and plays on a GL surface. The UI thread converts each touch to
 * world coordinates and drags the selected card directly, then hands selection, release and move
 * application to GameConfig.executor. A Timer, started on resume and stopped on pause, calls the
 * animator's step to drive queued moves. The TurnController is reached through a weak reference
 * set by setController, and it decides whether a released card returns to the hand, is played from
 * a drag, or is sent to a free table spot. selectedCard and lastTapTime are shared between the UI
 * thread and executor tasks.
 */
package app.render;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.fenvitec.render.Card;
import app.fenvitec.render.Transform;
import app.game.GameConfig;
import app.game.TurnController;
import app.game2.GameState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Touch-driven card dragging on a GL surface. Frames are drawn only on requestRender(), and move
 * logic runs on GameConfig.executor.
 */
public class GameView extends GLSurfaceView {
    /**
     * CTRL: riferimenti deboli
     */
    private WeakReference<TurnController> controllerRef = new WeakReference<>(null);
    /**
     * CTRL: riferimento ad animator per eseguire gli spostamenti carte
     */
    public final CardAnimator animator;
    /**
     * Created in startTimer and cancelled in stopTimer, both under lock because they run on the
     * executor.
     */
    private Timer timer = null;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, or by applyMove on the executor.
     */
    private Card selectedCard = null;
    /**
     * The finger-to-card offset is kept so that the card does not jump under the finger while it
     * is dragged.
     */
    private float touchOffsetX, touchOffsetY;
    public final GameRenderer renderer;
    private final Object lock = new Object();
    /**
     * Wall-clock time of the last counted tap; an UP within 600 ms of it is taken as a double tap.
     */
    private long lastTapTime = 0;       // per gestire double tap

    public GameView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        setEGLContextClientVersion(2);
        // Asks to keep the EGL context across pause, so onResume only requests a frame and does
        // not rebuild the scene.
        setPreserveEGLContextOnPause(true);
        renderer = new GameRenderer(this);
        setRenderer(renderer);
        // In WHEN_DIRTY mode nothing is redrawn unless requestRender() is called, so every change
        // to a card below calls it.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        animator = new CardAnimator(this);

        // questo solo il primo render
        requestRender();
    }

    /**
     * CTRL: utilizza riferimenti deboli per minimizzare le risorse riservate al garbage collector
     */
    public void setController(TurnController controller) {
        controllerRef = new WeakReference<>(controller);
    }
    public GameRenderer getRenderer() {
        return renderer;
    }

    /**
     * CTRL: verifica se la scena e' pronta altrimenti e' inutile muovere le carte
     */
    public synchronized boolean isReady() {
        // Ready only after the renderer's first onSurfaceChanged.
        return renderer.isReady();
    }

    /**
     * CTRL: ciclo per muovere le carte
     */
    private class RenderTimerTask extends TimerTask {
        final GameView mView;
        RenderTimerTask(GameView v) {
            super();
            mView = v;
        }
        @Override
        public void run() {
            // Runs on the Timer's own thread, not on the UI or GL thread.
            mView.animator.step();
        }
    }

    private void stopTimer() {
        // Cancelling stops future steps; a step already running still finishes.
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
    private void startTimer() {
        // The first step runs after 100 ms, then every 65 ms with highRate and every 45 ms
        // otherwise.
        long period = GameConfig.highRate ? 65L : 45L;
        synchronized (lock) {
            // A new Timer, and so a new background thread, is made on every resume, since a
            // cancelled Timer cannot be scheduled again.
            timer = new Timer();
            timer.schedule(new RenderTimerTask(this), 100L, period );
        }
    }

    @Override
    public void onPause() {
        // stoppa il timer
        GameConfig.executor.execute(GameView.this::stopTimer);
        // The stop is queued on the executor, so the timer may still step once or twice after the
        // surface pauses.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // la call crea un nuovo frame
        requestRender();
        // senza ricreare la scena avvia il timer
        GameConfig.executor.execute(GameView.this::startTimer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * CTRL: coordinate per fare spostare le carte
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // converti le coordinate schermo in coordinate di mondo in funzione del rapporto di espansione
        float worldX = ev.getX() * GameConfig.scaleX / GameConfig.screenWidth;
        // Screen y grows downward and world y grows upward, so y is flipped. With worldHeight 10
        // and viewHeight 1000, a touch at y=250 gives worldY 7.5.
        float worldY = GameConfig.scaleY - ev.getY() * GameConfig.scaleY / GameConfig.screenHeight;

        // Only plain DOWN, MOVE and UP are handled. Secondary-pointer actions match no case and
        // are ignored.
        int action = ev.getAction();
        // Each branch works on the world coordinates computed above; e.g. with scaleX 20 and a
        // 1000-pixel-wide screen, a touch at x 250 gives worldX 5.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // associa la carta (o NULL) a selectedCard ad effettuare la selezione
                selectedCard = getRenderer().findCardAt(worldX, worldY);
                if (selectedCard != null) {
                    // The pose before dragging is saved so that a double tap, or a drop below the
                    // threshold, can restore it.
                    selectedCard.savePose();
                    // calcola l'eventuale offset della carta rispetto al tocco
                    touchOffsetX = worldX - selectedCard.x;
                    // E.g. a card at (5, 3) touched at (5.4, 2.8) gives offsets 0.4 and -0.2,
                    // which ACTION_MOVE subtracts so the card keeps that relation to the finger.
                    touchOffsetY = worldY - selectedCard.y;
                    // si appoggia ad un threadpool
                    final Card card = selectedCard;
                    // The card goes through a local copy because ACTION_UP clears selectedCard,
                    // possibly before the executor runs this.
                    GameConfig.executor.execute(() -> selectCard(card));
                }
                break;
            // Each move event places the card at z 0.1 and requests a frame.
            case MotionEvent.ACTION_MOVE:
                // gestisci il movimento solo se c'e' una card selezionata
                if (selectedCard != null) {
                    // sposta la carta
                    selectedCard.setPosition(worldX - touchOffsetX, worldY - touchOffsetY, 0.1f);
                    // forza il recalc delle coordinate della card
                    selectedCard.updateMatrix();
                    // chiedi di fare un frame
                    requestRender();
                }
                break;
            case MotionEvent.ACTION_UP:

                 if (selectedCard != null) {

                     // The card is copied to a local for the executor task before selectedCard is
                     // cleared below.
                     Card card = selectedCard;
                     long millis = System.currentTimeMillis();
                     // double tap: deseleziona la carta
                     if (Math.abs(lastTapTime - millis) < 600L) {
                         // A second tap within 600 ms returns the card to its saved pose and
                         // leaves lastTapTime unchanged, so a third tap soon after also counts as
                         // a double tap. E.g. taps at 1000 and 1400 ms differ by 400.
                         card.restoreSavedPose();
                         requestRender();
                     }
                     else {
                         // On a single tap the release is handled on the executor, while
                         // lastTapTime is set now on the UI thread; onCardReleased sets it again
                         // when it finishes.
                         GameConfig.executor.execute(() -> { onCardTapped(card); });
                         lastTapTime = millis;
                     }

                     // disimposta la carta come "in uso"
                     selectedCard = null;
                 }
                break;
        }

        // Every event is consumed, so MOVE and UP keep arriving for the gesture.
        return true;

    }
    /**
     * CTRL: viene eseguito in un thread separato
     */
    private void selectCard(Card card) {
        // Runs on the executor after ACTION_DOWN; the frame request makes the deck's change
        // visible.
        GameState gameState = GameState.getInstance();
        gameState.deck.moveToFront(card);
        requestRender();
    }

    /**
     * CTRL: chiamato quanto l'utente rilascia la carta (e quindi anche quando la seleziona)
     */
    private void onCardTapped(Card card) {
        // A tap and the end of a drag share the same handling.
        onCardReleased(card);
    }

    /**
     * CTRL: viene eseguito in un thread separato
     */
    private void onCardReleased(Card card) {
        // Returns early if the controller is gone, and then lastTapTime is not refreshed.
        TurnController controller = controllerRef.get();
        // CTRL: garantisce che il controller sia valido
        if (controller == null)
            return;

        // la mano non e' in uso, la carta torna al posto
        if (!controller.isWaitingForInput()) {
            // togli il flag di selezione
            card.restoreSavedPose();
            // When the controller is not waiting for input, any card returns to its saved pose.
            requestRender();
        }
        // mano utilizzabile
        else if (card.state == Transform.ObjectState.CARD_INHAND) {

            // se la carta e' stata spostata
            if (card.isMoving()) {
                // rilasciata sotto la soglia: la carta torna in mano
                if (card.y < Card.height) {
                    // togli il flag selected
                    card.restoreSavedPose();
                    // A dragged hand card released with y below Card.height goes back to its saved
                    // pose with a shove sound.
                    requestRender();
                    // suona il ritorno carta (heavy tick)
                    CardAnimator.soundPlayerRef.get().playCardShove(getContext());
                }
                // altrimenti gioca la carta
                else {
                    // The rotation is reset before the move is built.
                    card.setRotation(0.0f, 0.0f, 0.0f, 1.0f);
                    // A hand card dragged to y at or above Card.height is played: its rotation is
                    // zeroed and applied, then its captures are found and the move is applied for
                    // the current player.
                    card.updateMatrix();
                    // e' stata toccata una carta valida genera la mossa
                    ArrayList<Card> captures = controller.findCaptures(card);
                    // applicala
                    applyMove(GameState.getInstance().currentPlayer, captures);
                    // suona la giocata (tick)
                    CardAnimator.soundPlayerRef.get().playCardPlace(getContext());
                }
            }
            else {
                // recupera la destinazione
                PointF pos = controller.findFreeSpot();
                // programma il moto verso il tavolo
                animator.enqueue(card, pos.x, pos.y, card.z, 0L, 300L, Transform.ObjectState.CARD_ON_TABLE, true);
                // e' stata toccata una carta valida genera la mossa
                ArrayList<Card> captures = controller.findCaptures(card);
                // applicala
                applyMove(GameState.getInstance().currentPlayer, captures);
                // esegui un click
                performClick();
            }
        }
        // prepara l'istante preciso della giocata in maniera da impedire ulteriori double tap
        // sorgenti
        lastTapTime = System.currentTimeMillis();
    }

    /**
     * CTRL: applica una mossa presa come parametro, al controller ed alle cards
     */
    private void applyMove(int playerIndex, ArrayList<Card> captures) {
        // snap the cards che sono ancora attive nell'animator
        animator.finishAll();
        // A null sequence neither applies a move nor passes the turn. An empty one still calls
        // continueTurn().
        if (captures != null) {
            // finishAll above has already snapped every queued move, including the 300 ms move
            // just given to a tapped card, so captures apply with all cards at their targets. The
            // controller is read again because the weak reference may have cleared; in that case
            // the move is dropped.
            TurnController controller = controllerRef.get();
            if (controller != null) {
                if (!captures.isEmpty()) {
                    // applica la giocata
                    controller.captureCards(captures, playerIndex);
                }
                // passa il turno ad altri
                controller.continueTurn();
            }
        }

        // deseleziona la carta
        selectedCard = null;

        // forza il redraw delle carte
        requestRender();
    }


}
