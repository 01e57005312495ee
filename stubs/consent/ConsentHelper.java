// Stand-in for the ad-consent helper (part of the ad service, not rebuilt): no consent form is
// ever needed or shown.
package consent;

import android.app.Activity;

public final class ConsentHelper {

    public static final String configId = "local";

    private ConsentHelper() {
    }

    public static void request(Activity activity) {
    }
}
