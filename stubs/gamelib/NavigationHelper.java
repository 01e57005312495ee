// Stand-in for the maker's navigation helper library (not served here), written from
// MainActivity's calls: at init it asks its listener for consent unless the listener suppresses
// it; user navigation needs nothing more here.
package gamelib;

import android.app.Activity;

public final class NavigationHelper {

    public interface Listener {
        void onConsentNeeded();

        boolean isSuppressed();
    }

    private final Listener listener;

    public NavigationHelper(Listener listener) {
        this.listener = listener;
    }

    public void init(Activity activity, String configId, boolean debug) {
        if (!listener.isSuppressed()) {
            listener.onConsentNeeded();
        }
    }

    public static void onNavigation(Activity activity, NavigationHelper helper) {
    }
}
