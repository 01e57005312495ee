/*
 * Callback for store actions: an activity that implements it is told which app the user opened or
 * shared.
 */
package app.store;

/**
 * Told by the store screens when the user opens an app's store page or shares an app.
 */
public interface OnStoreActionListener {

    /**
     * @param fromBanner true when the cross-promotion banner was tapped, false for the app list.
     */
    void onOpenStore(AppInfo app, boolean fromBanner);

    /**
     * Called with the app whose sharing the user chose.
     */
    void onShareApp(AppInfo app);
}
