// Stand-in for the app's ad layer (the ad service is not rebuilt): no interstitial, no banner.
package app.ads;

import android.content.Context;
import android.view.ViewGroup;

public final class AdManager {

    private static final AdManager instance = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * No ad is shown.
     */
    public void showInterstitial(Context context, Runnable onClosed) {
    }

    /**
     * No banner: null.
     */
    public ViewGroup getBannerView() {
        return null;
    }
}
