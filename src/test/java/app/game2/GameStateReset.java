/*
 * Resets the GameState singleton between tests that run in one process.
 */
package app.game2;

import java.lang.reflect.Field;

/**
 * Tests' helper: the GameState singleton outlives a test in the host, so each test starts from a
 * new one.
 */
public final class GameStateReset {

    private GameStateReset() {
    }

    public static GameState fresh() throws Exception {
        // Reflection sets the private static instance field to null, so the getInstance call that
        // follows builds a new GameState.
        Field instance = GameState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return GameState.getInstance();
    }
}
