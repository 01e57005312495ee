/*
 * Runs timed moves of Transforms: enqueue records a target, a wall-clock start and a duration,
 * step interpolates position and angle of each started move and snaps the finished ones, and
 * finishAll snaps them all at once. step is called over and over from a timer. The move list is
 * guarded by this object's monitor, and awaitEmpty waits on that same monitor until step or
 * finishAll empties the list. After each pass the surface is asked for a frame, so the changes
 * become visible.
 */
package app.render;

import android.opengl.GLSurfaceView;

import app.fenvitec.render.Card;
import app.fenvitec.render.Transform;
import app.game.SoundPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Timed moves of Transforms. A move starts after its delay from the pose the object has then, and
 * reaches its target after its duration; time is the wall clock.
 */
public final class CardAnimator {

    /**
     * The game's sound player, held weakly.
     */
    public static WeakReference<SoundPlayer> soundPlayerRef = new WeakReference<>(null);

    /**
     * One queued move; its from fields are filled on the first step at or after start, not when it
     * is enqueued.
     */
    private static final class Move {
        final Transform obj;
        final float x, y, angle;
        final long start, duration;
        final Transform.ObjectState endState;
        final boolean savePose;
        boolean started;
        float fromX, fromY, fromAngle;

        Move(Transform obj, float x, float y, float angle, long start, long duration,
             Transform.ObjectState endState, boolean savePose) {
            this.obj = obj;
            this.x = x;
            this.y = y;
            this.angle = angle;
            this.start = start;
            this.duration = duration;
            this.endState = endState;
            this.savePose = savePose;
        }
    }

    private final GLSurfaceView view;
    private final ArrayList<Move> moves = new ArrayList<>();

    public CardAnimator(GLSurfaceView view) {
        this.view = view;
    }

    /**
     * Moves obj to (x, y) and angle over duration ms, starting delay ms from now. At the end its
     * state becomes endState and, with savePose, a card keeps the pose as its resting place.
     */
    public synchronized void enqueue(Transform obj, float x, float y, float angle, long delay, long duration,
                                     Transform.ObjectState endState, boolean savePose) {
        // The delay becomes an absolute start time here, so a delay of 0 starts on the next step.
        moves.add(new Move(obj, x, y, angle, System.currentTimeMillis() + delay, duration, endState, savePose));
    }

    /**
     * Brings every move to the present and asks the surface for a frame.
     */
    public void step() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            Iterator<Move> it = moves.iterator();
            while (it.hasNext()) {
                Move m = it.next();
                if (now < m.start) {
                    continue;
                }
                if (!m.started) {
                    m.started = true;
                    m.fromX = m.obj.x;
                    m.fromY = m.obj.y;
                    m.fromAngle = m.obj.angle;
                }
                // Linear progress clamped to 1; a zero or negative duration finishes at once. E.g.
                // with duration 300, a step 150 ms past start gives t 0.5, and a move from x 2 to
                // x 6 sets x 4.
                float t = m.duration <= 0 ? 1f : Math.min(1f, (now - m.start) / (float) m.duration);
                if (t >= 1f) {
                    finish(m);
                    it.remove();
                } else {
                    // z is kept as it is; only x, y and the angle are interpolated.
                    m.obj.setPosition(m.fromX + (m.x - m.fromX) * t, m.fromY + (m.y - m.fromY) * t, m.obj.z);
                    m.obj.setRotation(m.fromAngle + (m.angle - m.fromAngle) * t, 0, 0, 1.0f);
                    m.obj.updateMatrix();
                }
            }
            // Wakes threads blocked in awaitEmpty once the last move is gone.
            if (moves.isEmpty()) {
                notifyAll();
            }
        }
        // Called outside the lock so the render request does not hold the monitor.
        view.requestRender();
    }

    /**
     * Ends every move at its target.
     */
    public void finishAll() {
        synchronized (this) {
            for (Move m : moves) {
                finish(m);
            }
            moves.clear();
            notifyAll();
        }
        view.requestRender();
    }

    /**
     * Blocks until no move is left. An interrupt ends the wait and stays set on the thread.
     */
    public synchronized void awaitEmpty() {
        while (!moves.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Sets the exact target rather than the last interpolated pose, so rounding or a late step
     * leaves no gap.
     */
    private static void finish(Move m) {
        m.obj.setPosition(m.x, m.y, m.obj.z);
        m.obj.setRotation(m.angle, 0, 0, 1.0f);
        m.obj.updateMatrix();
        m.obj.state = m.endState;
        if (m.savePose && m.obj instanceof Card) {
            ((Card) m.obj).savePose();
        }
    }
}
