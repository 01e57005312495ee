/*
 * Implements the GL renderer callbacks. Surface creation sets up blending, the shader program and
 * the textures. A size change resets the viewport, the orthographic projection and every matrix.
 * Each frame draws the background and then the deck's cards in sorted order, with the shared quad
 * bound once. findCardAt gives the touch side a hit test over the same deck, and ready reports
 * when the first size change has finished.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import app.fenvitec.render.BackgroundQuad;
import app.fenvitec.render.Card;
import app.fenvitec.render.DeckQuad;
import app.fenvitec.render.Sprite;
import app.fenvitec.render.Transform;
import app.game.GameConfig;
import app.game2.GameState;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the table: the background, the deck's cards from the lowest z up, and the sweep sprite
 * while it is visible.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * The sweep sprite that flies to the captor's pile.
     */
    public final DeckQuad sweepSprite = new DeckQuad();
    private final BackgroundQuad background = new BackgroundQuad();
    private final GLSurfaceView view;
    /**
     * Set on the GL thread and read from other threads, hence volatile.
     */
    private volatile boolean ready = false;

    public GameRenderer(GLSurfaceView view) {
        this.view = view;
    }

    /**
     * Logs every pending GL error.
     */
    public static void checkGlError(String tag, String op) {
        int error;
        // glGetError returns one flag per call, so the loop drains them all.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(tag, op + ": glError " + error);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0.3f, 0f, 1f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, so transparent texels of a card texture show what lies beneath
        // them.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The program is built before the textures are loaded; both need the context that is
        // current during this callback.
        ShaderProgram.build();
        TextureLoader.load(view.getContext());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GameConfig.setScreenSize(width, height);
        Matrix.orthoM(ShaderProgram.mvpMatrix, 0, 0f, GameConfig.scaleX, 0f, GameConfig.scaleY, -1f, 1f);
        background.updateGeometry();
        // The projection has changed, so each card's matrix is recomputed with the new one.
        for (Card card : GameState.getInstance().deck.deckOrder) {
            card.updateMatrix();
        }
        sweepSprite.updateMatrix();
        ready = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(ShaderProgram.program);
        background.draw();

        GLES20.glEnableVertexAttribArray(ShaderProgram.positionLocation);
        // Stride 12 is three floats of four bytes per vertex.
        GLES20.glVertexAttribPointer(ShaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 12, Sprite.quadBuffer);
        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordLocation);

        // Sorting a copy leaves deckOrder itself in its own order.
        ArrayList<Card> cards = new ArrayList<>(GameState.getInstance().deck.deckOrder);
        Collections.sort(cards);
        for (Card card : cards) {
            if (card.state != Transform.ObjectState.OBJ_HIDDEN) {
                card.draw();
            }
        }
        if (sweepSprite.state == Transform.ObjectState.OBJ_VISIBLE) {
            sweepSprite.draw();
        }
        GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordLocation);
        GLES20.glDisableVertexAttribArray(ShaderProgram.positionLocation);
        checkGlError("GameRenderer", "onDrawFrame");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The card with the highest z that contains the world point, or null.
     */
    public Card findCardAt(float x, float y) {
        Card found = null;
        for (Card card : GameState.getInstance().deck.deckOrder) {
            // Only a strictly greater z replaces the current pick, so on equal z the earlier card
            // in deckOrder wins.
            if (card.state != Transform.ObjectState.OBJ_HIDDEN && card.contains(x, y)
                    && (found == null || card.z > found.z)) {
                found = card;
            }
        }
        return found;
    }
}
