/*
 * Holds nothing: the constructor accepts an Android context but keeps no reference to it.
 */
package app.game;

import android.content.Context;

public final class AppContext {

    public AppContext(final Context context) {
        super();
    }
}
