/*
 * Exercises rendering without a GL context, on Robolectric. A GameView built with null attributes
 * exposes its renderer and animator, and the GL callbacks are given null arguments. The texture
 * test switches decks through preferences before each onSurfaceCreated. The animation test drives
 * the animator from its own stepping thread while the test thread blocks in awaitEmpty.
 */
package app.render;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.fenvitec.render.Card;
import app.fenvitec.render.DeckQuad;
import app.fenvitec.render.Transform;
import app.game.GameConfig;
import app.game2.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The renderer's textures for every deck, and the animator's moves.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyDeckLoadsItsTexturesThroughTheSurfaceCallbacks() {
        // A view built with no attributes is enough to reach its renderer.
        GameRenderer renderer = new GameView(context, null).renderer;
        for (int deck = 0; deck < 10; deck++) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("pref_deck", deck).putInt("pref_tablebg", deck % 6).commit();
            renderer.onSurfaceCreated(null, null);
            for (int id = 0; id < TextureLoader.textureIds.length; id++) {
                // A texture id of zero would mean that texture was not loaded for this deck.
                assertNotEquals("deck " + deck + " texture " + id, 0, TextureLoader.textureIds[id]);
            }
        }
        renderer.onSurfaceChanged(null, 800, 480);
        assertTrue(renderer.isReady());
        // A width of 800 and height of 480 give a scaleX of about 1.667.
        assertEquals(800f / 480f, GameConfig.scaleX, 1e-5);
    }

    @Test
    public void findCardAtReturnsTheTopCardUnderThePoint() {
        GameState.getInstance().deck.init(context);
        GameRenderer renderer = new GameView(context, null).renderer;
        Card low = GameState.getInstance().deck.allCards[0];
        Card high = GameState.getInstance().deck.allCards[1];
        low.state = Transform.ObjectState.CARD_ON_TABLE;
        high.state = Transform.ObjectState.CARD_ON_TABLE;
        // The two cards overlap around x 0.52; high has the larger z.
        low.setPosition(0.5f, 0.5f, 0.2f);
        high.setPosition(0.55f, 0.5f, 0.3f);
        // Both cards cover 0.52, and the one with the greater z is returned. The point 0.42 lies
        // under the low card only.
        assertSame(high, renderer.findCardAt(0.52f, 0.5f));
        assertSame(low, renderer.findCardAt(0.42f, 0.5f));
        assertNull(renderer.findCardAt(5f, 5f));
    }

    @Test
    public void movesReachTheirTargetsAndEndStates() throws Exception {
        CardAnimator animator = new GameView(context, null).animator;
        GameState.getInstance().deck.init(context);
        Card card = GameState.getInstance().deck.allCards[5];
        card.setPosition(0f, 0f, 0.1f);
        DeckQuad sweep = new DeckQuad();
        sweep.state = Transform.ObjectState.OBJ_VISIBLE;

        // The card's move has no delay. The sweep's two timings, 150 and 50, add up to 200 ms, and
        // the elapsed-time check below allows 190 ms or more.
        animator.enqueue(card, 1f, 0.5f, 10f, 0, 100, Transform.ObjectState.CARD_INHAND, true);
        animator.enqueue(sweep, 2f, 2f, 0f, 150, 50, Transform.ObjectState.OBJ_HIDDEN, false);
        // Drives the animator for about one second in 10 ms steps, while the test thread blocks in
        // awaitEmpty.
        Thread stepper = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                animator.step();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        long start = System.currentTimeMillis();
        stepper.start();
        animator.awaitEmpty();
        assertTrue(System.currentTimeMillis() - start >= 190);
        assertEquals(1f, card.x, 1e-6);
        assertEquals(0.5f, card.y, 1e-6);
        // z stays 0.1, because the move sets only x, y and the angle.
        assertEquals(0.1f, card.z, 1e-6);
        assertEquals(10f, card.angle, 1e-6);
        assertEquals(Transform.ObjectState.CARD_INHAND, card.state);
        assertEquals(Transform.ObjectState.OBJ_HIDDEN, sweep.state);
        // the saved pose is the target: a small move away is not "moving"
        card.setPosition(1.01f, 0.5f, 0.1f);
        // The pose saved as the target is the reference: the card is 0.01 away from it, which
        // still counts as not moving.
        assertFalse(card.isMoving());
        stepper.join();

        animator.enqueue(card, 0.2f, 0.3f, 0f, 1000, 1000, Transform.ObjectState.CARD_ON_TABLE, false);
        // finishAll puts the long 1000 ms move straight at its end, so awaitEmpty returns without
        // any stepping.
        animator.finishAll();
        animator.awaitEmpty();
        assertEquals(0.2f, card.x, 1e-6);
        assertEquals(Transform.ObjectState.CARD_ON_TABLE, card.state);
    }
}
