/*
 * Drives the store's app list and its cross-promotion banner inside Robolectric. A
 * ListenerActivity records every listener call as text, so a test can check both the order and the
 * arguments. Helpers show the list fragment and bind rows off-screen. They tap rows to open the
 * action dialog and choose its entries. Shadows collect the dialogs and the started intents. The
 * action list has four entries in a fixed order: store page, share, QR code and web page.
 */
package app.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * "More apps" list and the cross-promotion banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    public static class ListenerActivity extends FragmentActivity implements OnStoreActionListener {
        /**
         * Listener calls, recorded in the order they happen.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onOpenStore(AppInfo app, boolean fromBanner) {
            calls.add("open " + app.packageId + " " + fromBanner);
        }

        @Override
        public void onShareApp(AppInfo app) {
            calls.add("share " + app.packageId);
        }
    }

    private ListenerActivity activity;
    private StoreListFragment fragment;

    private RecyclerView showList(int storeType) {
        activity = Robolectric.buildActivity(ListenerActivity.class).setup().get();
        // The campaign name "fenvitec" shows up in the store referrer and the web page parameters
        // checked below.
        fragment = StoreListFragment.newInstance("fenvitec", storeType, new int[]{2, 4, 1, 3});
        fragment.show(activity.getSupportFragmentManager(), "store");
        // Runs the pending fragment transaction, so getView returns the list.
        ShadowLooper.idleMainLooper();
        return (RecyclerView) fragment.getView();
    }

    private static String rowTitle(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder made and bound apart from the list, so a row can be read even if it is
        // off-screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((StoreAdapter.RowHolder) holder).title.getText().toString();
    }

    /** Taps the app row at position and returns the list of the action dialog it opens. */
    private ListView tapApp(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Returns the first ListView in the newest dialog.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /**
     * Depth-first search that returns the first view of the type. An ImageView counts only when it
     * shows a bitmap, so the QR code image is found and other images are skipped.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && (type != ImageView.class || ((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void choose(ListView actions, int position) {
        // Builds the row from the list's own adapter, so the click goes through the same
        // item-click path as a real tap.
        actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        // Pops the next intent the activity started, or null if none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsGroupsInOrderAndRunsTheActionsOfAnApp() {
        RecyclerView list = showList(0);
        // Ten items: the two group headers at positions 0 and 7, and the apps.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Card games", rowTitle(list, 0));
        assertEquals("Briscola", rowTitle(list, 1));
        assertEquals("Games", rowTitle(list, 7));
        assertEquals("Sudoku", rowTitle(list, 9));
        // A holder of view type 1 is bound at positions 1 and 2. The preview switches from the
        // right side to the left.
        RecyclerView.ViewHolder pinned = list.getAdapter().createViewHolder(list, 1);
        list.getAdapter().bindViewHolder(pinned, 1);
        assertTrue(((StoreAdapter.RowHolder) pinned).description.getText().toString()
                .endsWith(". It may be used with TalkBack."));
        assertEquals(View.VISIBLE, ((StoreAdapter.RowHolder) pinned).previewRight.getVisibility());
        assertEquals(View.GONE, ((StoreAdapter.RowHolder) pinned).previewLeft.getVisibility());
        list.getAdapter().bindViewHolder(pinned, 2);
        assertEquals(View.VISIBLE, ((StoreAdapter.RowHolder) pinned).previewLeft.getVisibility());
        assertNotNull(((StoreAdapter.RowHolder) pinned).previewLeft.getDrawable());

        ListView actions = tapApp(list, 1);
        assertEquals(4, actions.getAdapter().getCount());
        // Entry 0 opens the store page with a referrer that carries the campaign.
        choose(actions, 0);
        assertEquals("market://details?id=com.ixteto.briscola&referrer=utm_source%3Dappandr%26utm_medium%3Dapp%26utm_campaign%3Dfenvitec",
                nextStarted().getDataString());

        choose(tapApp(list, 1), 1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Briscola\nThe classic trick-taking card game against the computer.\nhttps://www.example.com/briscola"));
        assertTrue(text.contains(" Android:\n http://play.google.com/store/apps/details?id=com.ixteto.briscola"));
        // The listener was told of the store open, with fromBanner false, and then of the share.
        assertEquals("[open com.ixteto.briscola false, share com.ixteto.briscola]", activity.calls.toString());

        // The action dialog stays open, so its list can be used again after the QR code dialog has
        // appeared.
        Dialog actionDialog = ShadowDialog.getLatestDialog();
        choose(find(actionDialog.getWindow().getDecorView(), ListView.class), 2);
        ImageView qr = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class);
        assertNotSame(actionDialog, ShadowDialog.getLatestDialog());
        // The QR code opens in a new dialog, drawn as a 256-pixel-wide bitmap.
        assertEquals(256, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        // Entry 3 opens the app's web page with the tracking parameters.
        choose(find(actionDialog.getWindow().getDecorView(), ListView.class), 3);
        assertEquals("https://www.example.com/briscola?utm_source=app&utm_medium=android&utm_campaign=fenvitec",
                nextStarted().getDataString());
    }

    @Test
    public void anAppWithoutWebPageHasNoQrCodeNorPageToOpen() {
        RecyclerView list = showList(0);
        assertEquals("Spider", rowTitle(list, 4));
        ListView actions = tapApp(list, 4);
        Dialog actionDialog = ShadowDialog.getLatestDialog();
        // With no web page, the QR code and web page entries do nothing: no new dialog and no
        // intent.
        assertFalse(actions.getAdapter().isEnabled(3));
        choose(actions, 2);
        choose(actions, 3);
        assertSame(actionDialog, ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    @Test
    public void storeTypeOnePicksAmazonOnlyForAppsWithAnAmazonId() {
        RecyclerView list = showList(1);
        // Store type 1 sends Briscola to Amazon. Spider falls back to the market link because it
        // has no Amazon id.
        choose(tapApp(list, 1), 0);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.ixteto.briscola", nextStarted().getDataString());
        assertEquals("Spider", rowTitle(list, 4));
        choose(tapApp(list, 4), 0);
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.ixteto.spider&referrer="));
    }

    @Test
    public void shareTextListsOnlyTheStoresTheAppIsOn() {
        RecyclerView list = showList(0);
        assertEquals("Sudoku", rowTitle(list, 9));
        choose(tapApp(list, 9), 1);
        String text = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the stores Sudoku is on appear in the shared text: Apple's two stores, but not
        // Amazon or Windows.
        assertTrue(text.contains(" iPhone/iPod Touch/iPad:\n http://itunes.apple.com/app/id100200302"));
        assertTrue(text.contains(" macOS:\n https://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=200300401"));
        assertFalse(text.contains("Amazon"));
        assertFalse(text.contains("Windows"));
    }

    @Test
    public void bannerShowsAListedAppAndOpensItsStorePage() {
        activity = Robolectric.buildActivity(ListenerActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The listener is passed through a weak reference to the activity.
        BannerAdView banner = new BannerAdView(activity, container, -1, false, new WeakReference<>(activity));
        // The unknown package is not listed, so the banner shows Sudoku.
        banner.load(activity, 0, new String[]{"com.ixteto.sudoku", "com.ixteto.unknown"});
        container.addView(banner.getAdView());

        assertEquals(View.VISIBLE, banner.getAdView().getVisibility());
        assertEquals("Sudoku", ((TextView) banner.getAdView().findViewById(ViewIds.textView_store_title)).getText().toString());
        banner.getAdView().performClick();
        // A banner tap opens the market page without a referrer and tells the listener fromBanner
        // true.
        assertEquals("market://details?id=com.ixteto.sudoku", nextStarted().getDataString());
        assertEquals("[open com.ixteto.sudoku true]", activity.calls.toString());
    }
}
