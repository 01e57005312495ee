/*
 * Shows a dialog that lists apps from AppRepository in a RecyclerView. Tapping a non-header entry
 * opens a second dialog with four actions: store page, share, an adapter action, and web page.
 * newInstance stores appName, storeType and an optional group order as arguments, and onCreate
 * reads them. This must happen before onCreateView loads the list. Store links carry appName as a
 * campaign value, and storeType 1 switches to an Amazon link when the app has an Amazon id. An
 * activity that implements OnStoreActionListener is told before each store or share launch.
 */
package app.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("UnusedParameters")
public class StoreListFragment extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * A value of 1 selects the Amazon store link in openStore, and the value is also passed to
     * appList.load.
     */
    private int storeType;
    /**
     * Appended as the utm_campaign value of the browser, store and Play links.
     */
    private String appName;
    /**
     * Index into appList.apps of the last tapped entry. The action dialog and openInBrowser read
     * this field rather than a captured entry.
     */
    private int selectedPosition;

    /**
     * Stays null unless the "grpord" argument was supplied.
     */
    private int[] groupOrder = null;
    /**
     * Filled in onCreateView, and tapped positions index its apps list.
     */
    private final AppRepository appList = new AppRepository();

    /**
     * Opens the web page of the selected application in a browser.
     */
    private void openInBrowser() {
        AppInfo ai = appList.apps.get(this.selectedPosition);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // For example, url U and appName "Foo" give
        // "U?utm_source=app&utm_medium=android&utm_campaign=Foo".
        intent.setData(Uri.parse(ai.url + "?utm_source=app&utm_medium=android&utm_campaign=" + appName));
        // NO_HISTORY keeps the launched activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles ACTION_VIEW for the link.
            Toast.makeText(getActivity(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        // The position is recorded before the header check, so tapping a header still overwrites
        // it.
        this.selectedPosition = which;
        AppInfo ai = appList.apps.get(which);
        // Headers (viewType 0) have no actions.
        if (ai.isHeader()) return;
        final Activity activity = getActivity();
        // No dialog is built when the fragment or its activity is going away.
        if (activity == null || activity.isFinishing() || isRemoving() || isDetached())
            return;
        // Activity.isDestroyed exists only from API 17, which is why the version check comes
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
            return;
        // The adapter gets the entry's groupId and url, and it supplies the four rows of the
        // action dialog.
        final AppListAdapter adapter = new AppListAdapter(activity, ai.groupId, ai.url);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleIds.AppThemeDialogListApps);
        builder.setView(listView);
        builder.setTitle(ai.title);
        builder.setIcon(ai.iconRes);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is attached after show(), and row positions map to actions in the order
        // given below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // 0: store, 1: share, 2: adapter action, 3: web page
                switch (pos) {
                    case 0:
                        // The store and share rows dismiss the dialog, but the other two rows
                        // leave it open.
                        openStore(activity, appList.apps.get(selectedPosition));
                        dialog.dismiss();
                        break;
                    case 1:
                        shareApp(activity, appList.apps.get(selectedPosition));
                        dialog.dismiss();
                        break;
                    case 2:
                        // Runs only while this fragment is added, not being removed, and not past
                        // its saved state.
                        if (!isRemoving() && isAdded() && !isStateSaved())
                            adapter.showQrCode();
                        break;
                    case 3:
                        // The browser opens only when the adapter reports that the entry has a
                        // website.
                        if (adapter.hasWebsite()) openInBrowser();
                        break;
                }
            }
        });
    }

    /**
     * Opens the page of the app in the store.
     *
     * @param ai information about the app to open.
     */
    private void openStore(Activity activity, AppInfo ai) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without the Amazon case, a market link is used. Its referrer is URL-encoded: appName
        // "Foo" decodes to utm_source=appandr&utm_medium=app&utm_campaign=Foo.
        if (storeType == 1 && ai.amazonId != null)
            intent.setData(Uri.parse(
                    "http://www.amazon.com/gp/mas/dl/android?p=" + ai.amazonId));
        else
            intent.setData(Uri.parse("market://details?id=" + ai.packageId +
                    "&referrer=utm_source%3Dappandr%26utm_medium%3Dapp%26utm_campaign%3D" + appName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            // The listener is notified with fromBanner false before the launch, so it hears about
            // the open even if the launch then fails.
            if (activity != null && (activity instanceof OnStoreActionListener)) {
                OnStoreActionListener listener = (OnStoreActionListener) activity;
                listener.onOpenStore(ai, false);
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback always uses the Play web page built from packageId, even when the
            // Amazon link was tried.
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ai.packageId +
                            "&referrer=utm_source%3Dappandr%26utm_medium%3Dapp%26utm_campaign%3D" + appName));

            try {
                // This retry goes through the fragment's startActivity, not the activity's.
                startActivity(webIntent);
            } catch (Exception e2) {
                // Any failure of the web fallback is reduced to a toast plus a printed stack
                // trace.
                Toast.makeText(getActivity(), "Store not found", Toast.LENGTH_SHORT).show();
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Relies on the arguments that newInstance sets.
        appName = bundle.getString("appname");
        storeType = bundle.getInt("store");
        if (bundle.containsKey("grpord"))
            groupOrder = bundle.getIntArray("grpord");
        setStyle(STYLE_NO_TITLE, StyleIds.AppThemeDialogListApps);
    }

    /**
     * Builds the fragment with its arguments. groupOrder is optional and is left out of the bundle
     * when it is null.
     */
    public static StoreListFragment newInstance(String appName, int storeType, int[] groupOrder) {
        Bundle bundle = new Bundle();
        bundle.putString("appname", appName);
        bundle.putInt("store", storeType);
        if (groupOrder != null)
            bundle.putIntArray("grpord", groupOrder);

        StoreListFragment fragment = new StoreListFragment();
        fragment.setArguments(bundle);
        // The style is set again in onCreate.
        fragment.setStyle(STYLE_NO_TITLE, StyleIds.AppThemeDialogListApps);
        return fragment;
    }

    /**
     * Builds a plain-text message with an intro, the title, description and url, then a list of
     * stores. Android is always listed; the other stores appear only when their id is non-empty.
     */
    static void shareApp(Activity activity, AppInfo ai) {
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getString(StringIds.storeEmailbody));
        sb.append("\n\n");
        sb.append(ai.title);
        sb.append('\n');
        sb.append(ai.description);
        sb.append("\n");
        sb.append(ai.url);
        sb.append("\n\n");
        sb.append(activity.getString(StringIds.storeEmailAvailableOn));
        sb.append(":\n");
        sb.append(" Android:\n http://play.google.com/store/apps/details?id=" + ai.packageId + "\n\n");

        // The Amazon line is built from packageId, and amazonId only decides whether the line
        // appears.
        if (ai.amazonId != null && ai.amazonId.length() > 0)
            sb.append(" Amazon Kindle:\n http://www.amazon.com/gp/mas/dl/android?p=" + ai.packageId + "\n\n");

        if (ai.itunesId != null && ai.itunesId.length() > 0)
            sb.append(" iPhone/iPod Touch/iPad:\n http://itunes.apple.com/app/id" + ai.itunesId + "\n\n");

        if (ai.windowsPhoneId != null && ai.windowsPhoneId.length() > 0)
            sb.append(" Windows Phone:\n http://www.windowsphone.com/s?appid=" + ai.windowsPhoneId + "\n\n");

        if (ai.windowsId != null && ai.windowsId.length() > 0)
            sb.append(" Windows:\n http://apps.microsoft.com/windows/app/" + ai.windowsId + "\n\n");

        if (ai.macId != null && ai.macId.length() > 0)
            sb.append(" macOS:\n https://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=" + ai.macId + "\n\n");

        // Errors thrown by the listener are printed and swallowed so the share chooser still
        // opens.
        try {
            if (activity != null && (activity instanceof OnStoreActionListener)) {
                OnStoreActionListener listener = (OnStoreActionListener) activity;
                listener.onShareApp(ai);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Opens a system chooser for any text/plain handler, titled from StringIds.store_send.
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            builder.setType("text/plain");
            builder.setChooserTitle(StringIds.store_send);
            builder.setSubject(ai.title);
            builder.setText(sb.toString());
            builder.startChooser();
        } catch (ActivityNotFoundException e) {
            // Shown only when no activity can handle the share.
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // The list is reloaded every time the view is created, using the arguments read in
        // onCreate.
        appList.load(activity, storeType, groupOrder);

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // This fragment is handed to StoreAdapter as the item click listener that leads to
        // onItemClick.
        recyclerView.setAdapter(new StoreAdapter(activity, appList, this));
        return recyclerView;
    }

    static void openMarket(Activity activity, AppInfo ai) {
        // Calls without the flag count as non-banner opens.
        openMarket(activity, ai, false);
    }

    /**
     * fromBanner is what the listener hears: true when the banner was tapped.
     */
    static void openMarket(Activity activity, AppInfo ai, boolean fromBanner) {
        // Unlike openStore, this always targets Google Play and adds no referrer or Amazon link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + ai.packageId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            if (activity != null && (activity instanceof OnStoreActionListener)) {
                OnStoreActionListener listener = (OnStoreActionListener) activity;
                // The listener hears fromBanner before the launch is attempted.
                listener.onOpenStore(ai, fromBanner);
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ai.packageId));

            try {
                // The web fallback here is started through the activity, with no referrer
                // parameters.
                activity.startActivity(webIntent);
            } catch (Exception e2) {
                Toast.makeText(activity, "Store not found", Toast.LENGTH_SHORT).show();
                e2.printStackTrace();
            }
        }
    }
}
