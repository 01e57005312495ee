package app.game;

import android.content.Context;

import com.ixteto.fenvitec15.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class GameConfig {

    /**
     * Background work of the app (start-up tasks, the game view's timer and touch moves).
     */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Slower render timer: the game view steps its animations every 65 ms instead of 45 ms.
     */
    public static boolean highRate = false;

    /**
     * True while the system runs the app in the battery-saving game mode.
     */
    public static boolean batterySaver = false;

    /**
     * Index is card value minus one. Entries stay null until loadCardNames runs.
     */
    public static final String[] cardNames = new String[10];

    /**
     * Loads the names of the 10 card values of the Italian deck.
     *
     * @param context the context.
     */
    public static void loadCardNames(final Context context) {
        cardNames[0] = context.getText(R.string.card_ace).toString(); //Ace
        // Values 2 to 7 are shown as digits: i=1 gives "2", i=6 gives "7".
        for (int i = 1; i < 7; i++)
            cardNames[i] = Integer.toString(i + 1);
        cardNames[7] = context.getText(R.string.card_knight).toString(); //Knight
        cardNames[8] = context.getText(R.string.card_horse).toString();  //Horse
        cardNames[9] = context.getText(R.string.card_king).toString(); //King
    }

    /**
     * The width of the screen.
     */
    public static float screenWidth = 0;

    /**
     * The height of the screen.
     */
    public static float screenHeight = 0;

    /**
     * Width to height ratio when the screen is wider than tall, otherwise 1.
     */
    public static float scaleX = 1;

    /**
     * Height to width ratio when the screen is not wider than tall, otherwise 1.
     */
    public static float scaleY = 1;

    /**
     * Calculates the scale factors of the game layout based of the specified screen size.
     *
     * @param width  the width of the screen.
     * @param height the height of the screen.
     */
    public static void setScreenSize(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
        // Example: 1920x1080 gives scaleX 1.777 and scaleY 1, and 1080x1920 gives the reverse. A
        // square screen takes the else branch, so both are 1. Width and height must be positive.
        if (width > height) {
            scaleX = width / (float) height;
            scaleY = 1;
        } else {
            scaleX = 1;
            scaleY = height / (float) width;
        }
    }
}
