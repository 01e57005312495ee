/*
 * Shows one randomly chosen app from a given package list as a promotion row. The constructor
 * inflates the row hidden and wires its click. load reads the whole store data, keeps the listed
 * non-header apps, picks one, then fills the row and shows it. A click then opens that app's store
 * page through the activity, if the activity is still alive.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Cross-promotion banner: one of the given apps, from the store data, as a store row. A tap opens
 * its store page and tells the activity (an OnStoreActionListener) onOpenStore(app, true).
 */
public class BannerAdView {

    private static final Random random = new Random();

    private final View adView;
    private final boolean showDescription;
    private final WeakReference<? extends Activity> activityRef;
    private AppInfo app;

    /**
     * @param backgroundColor the banner's background colour
     * @param showDescription whether the app's description shows under its title
     */
    public BannerAdView(Context context, ViewGroup container, int backgroundColor, boolean showDescription,
                        WeakReference<? extends Activity> activityRef) {
        this.showDescription = showDescription;
        this.activityRef = activityRef;
        // Inflated without attaching; the caller adds getAdView to a parent.
        adView = LayoutInflater.from(context).inflate(LayoutIds.storerowlayout, container, false);
        adView.setBackgroundColor(backgroundColor);
        // Hidden until load finds an app, so an empty or unmatched package list leaves nothing on
        // screen.
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(v -> openStore());
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Picks one of the listed packages that the store data holds and shows it.
     */
    public void load(Context context, int storeType, String[] packages) {
        AppRepository repository = new AppRepository();
        repository.load(context, storeType, null);
        List<String> wanted = Arrays.asList(packages);
        ArrayList<AppInfo> candidates = new ArrayList<>();
        for (AppInfo ai : repository.apps) {
            if (!ai.isHeader() && wanted.contains(ai.packageId)) candidates.add(ai);
        }
        if (candidates.isEmpty()) return;
        // Each matching app is equally likely; e.g. with three matches each has a one in three
        // chance.
        app = candidates.get(random.nextInt(candidates.size()));

        ((TextView) adView.findViewById(ViewIds.textView_store_title)).setText(app.title);
        TextView description = adView.findViewById(ViewIds.textView_store_desc);
        description.setText(app.description);
        description.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        ImageView preview = adView.findViewById(ViewIds.imageView_preview);
        // Positive ids only; a missing or unresolved preview keeps the layout's own image.
        if (app.previewRes > 0) preview.setImageResource(app.previewRes);
        adView.findViewById(ViewIds.imageView_preview2).setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
    }

    private void openStore() {
        Activity activity = activityRef.get();
        // Taps before a successful load, or after the activity is gone, do nothing.
        if (activity == null || app == null) return;
        StoreListFragment.openMarket(activity, app, true);
    }
}
