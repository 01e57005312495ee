package com.ixteto.fenvitec15;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.transition.TransitionInflater;

import base.GameGlobals;
import base.R;

import com.ixteto.fenvitec15.settings.PreferencesActivity;
import com.ixteto.fenvitec15.settings.deckselection.CardDeckSelectionFragment;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import game.GameFragment;
import game.PlayGamesHelper;

import gamelib.AppBanner;
import gamelib.AppInfoDialog;
import gamelib.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import model.GameSettings;

import store.StoreDialog;

/**
 * Start screen with the play, leaderboards, achievements, settings and sign-in buttons, the
 * options menu, and a status line that sums up the current game settings. All buttons share
 * onClick.
 */
public class FirstScreenFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Static, so the settings hint blinks at most once per process, even when the fragment is
     * recreated.
     */
    private static boolean shouldShowHint = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Skipped once the fragment is leaving or hidden. Fades of 400 ms with 5 repeats in reverse
     * give 6 passes, 2.4 s in all, ending fully visible.
     */
    private void blinkButton(ImageButton button) {
        if (isStateSaved() || isDetached() || isRemoving() || isHidden()) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(5);
        animation.setRepeatMode(Animation.REVERSE);
        button.startAnimation(animation);
    }

    /**
     * Runs on GameGlobals.executor (see onViewCreated), so the fragment may already have left its
     * activity: then nothing is set up. Toolbar, typeface, banner and sign-in button setup are
     * posted to mainHandler.
     */
    private void initViews(View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        Resources res = activity.getResources();
        GameGlobals.init(res);

        Button button_play = view.findViewById(R.id.button_play);
        button_play.setOnClickListener(this);

        setHasOptionsMenu(true);

        GameSettings.instance.load(activity);

        view.findViewById(R.id.button_leaderboards).setOnClickListener(this);
        view.findViewById(R.id.button_achievements).setOnClickListener(this);
        ImageButton button_settings = view.findViewById(R.id.button_settings);
        button_settings.setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        FrameLayout container = view.findViewById(R.id.banner_container);

        WeakReference<Context> contextRef = new WeakReference<>(activity);

        final Typeface button_typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Black.ttf");
        final float button_textsize = res.getDimension(R.dimen.button_text_size);

        final String [] packages = {
                "com.ixteto.briscola",
                "com.ixteto.setteemezzo",
                "com.ixteto.frecell",
                "com.ixteto.spider",
                "com.ixteto.fenvitec",
                "com.ixteto.assopigliatutto"};

        mainHandler.post(() -> {
            if(toolbar != null) {
                activity.setSupportActionBar(toolbar);
                toolbar.inflateMenu(R.menu.first_screen);
                toolbar.setTitle("");
            }
            button_play.setTypeface(button_typeface);
            button_play.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_textsize);
            AppBanner banner = new AppBanner(activity, container, -1, false, contextRef);
            container.addView(banner.getView());
            banner.load(activity, 0, packages);
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Counts how many times this screen has been built. It is read before the increment below,
        // so it is 0 only on the very first build.
        int nplaycount = prefs.getInt("ec", 0);

        // The first ever visit opens deck selection, posted so it runs after the view is attached.
        if(nplaycount == 0) {
            view.post(this::showDeckSelection);
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ec", nplaycount + 1).apply();

        // The hint needs: no battery game mode, fewer than five earlier visits (counts 0 to 4), no
        // "fi" flag, and not yet shown in this process. It starts 300 ms later.
        if(!GameGlobals.batterySaver && nplaycount < 5 && shouldShowHint &&
                !prefs.getBoolean("fi", false)) {
            view.postDelayed(() -> blinkButton(button_settings), 300);
            // Cleared here rather than in blinkButton, so a blink that blinkButton skips still
            // uses up the hint.
            shouldShowHint = false;
        }

        // The sign-in button starts hidden until updateButtonFromResult or MainActivity decides
        // otherwise.
        mainHandler.post(() -> setupSignInButton(view));

    }

    private void setupSignInButton(View view) {
        MaterialButton signInButton =
                view.findViewById(R.id.button_sign_in);

        if(signInButton != null) {
            signInButton.setOnClickListener(this);
            signInButton.setVisibility(View.GONE);
        }
    }

    /**
     * The orientation is pinned before the game fragment is added, so the game opens in the
     * orientation already on screen.
     */
    private void startGame() {

        lockOrientation();
        showGameFragment();
    }

    private void setStatusText(String text) {
        View root = getView();
        if (root == null) return;

        TextView statusView = root.findViewById(R.id.text_status);
        if (statusView != null) {
            statusView.setText(text);
        }
    }

    /**
     * Locks the activity to the orientation currently shown. In portrait, rotation 90 or 180
     * selects reverse portrait. In landscape, rotation 0 or 90 selects normal landscape, and 180
     * or 270 selects reverse. An undefined orientation leaves the request unchanged.
     */
    private void lockOrientation() {
        Activity activity = getActivity();
        if (activity == null) return;

        int orientation = getResources().getConfiguration().orientation;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                int rotationPortrait = activity
                        .getWindowManager()
                        .getDefaultDisplay()
                        .getRotation();

                if (rotationPortrait == Surface.ROTATION_90
                        || rotationPortrait == Surface.ROTATION_180) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                int rotationLandscape = activity
                        .getWindowManager()
                        .getDefaultDisplay()
                        .getRotation();

                if (rotationLandscape == Surface.ROTATION_0
                        || rotationLandscape == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;

            default:
                break;
        }
    }

    private void showAbout() {
        AppUtils.showAbout(
                getContext(),
                gamelib.R.drawable.about_icon,
                getString(R.string.app_name),
                getString(R.string.about_text)
        );
    }

    /**
     * If the package lookup fails, version stays "" and build stays 0.
     */
    private void sendFeedback() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        String version = "";
        int build = 0;

        try {
            PackageInfo pkg = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);

            version = pkg.versionName;
            build = pkg.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Example footer for version 2.1, build 40, API 33 and an Italian locale: "[Fenvitec a 15
        // ver.2.1/40 - API:33 <model> ita]".
        String extended_message = "\n\n" + "---" + "\n" +
                "[Fenvitec a 15 ver." + version + "/" + build +
                " - API:" + Build.VERSION.SDK_INT + " " + Build.MODEL +
                " " + Locale.getDefault().getISO3Language() +
                "]";

        AppUtils.sendMail(
                activity,
                "Fenvitec 15 for Android feedback",
                extended_message,
                getString(R.string.feedback_address)
        );

    }

    private void showRules() {

        FragmentActivity activity = getActivity();
        // No dialog once state is saved or the activity is going away.
        if(isStateSaved() || activity == null || activity.isFinishing()
                || activity.isDestroyed()) return;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.dialog_theme);
        builder.setTitle(R.string.app_name);

        WebView wv = new WebView(activity.getApplicationContext());
        wv.loadUrl("file:///android_asset/" + getString(R.string.rules_file));

        // Returning true after loadUrl keeps links inside this WebView instead of passing them to
        // another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        builder.setView(wv);
        builder.show();
    }

    private void openSettings() {

        FragmentActivity activity = getActivity();

        if(isStateSaved() || activity == null) return;

        View avroot = getView();

        if(avroot == null) return;

        // The shared-element name must match the transition name on the receiving screen for the
        // animation to run.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                avroot.findViewById(R.id.button_settings), "transitionSettings");
        startActivity(new Intent(activity, PreferencesActivity.class), compat.toBundle());
    }

    private void showLicenses() {
        FragmentActivity activity = getActivity();

        if(isStateSaved() || activity == null || activity.isFinishing()
                || activity.isDestroyed()) return;

        WebView wv = new WebView(activity.getApplicationContext());
        final String filename = "file:///android_asset/" + getString(R.string.licenses_file);
        // Same in-view link handling as showRules. Here the client is set before the page loads.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wv.loadUrl(filename);
        new MaterialAlertDialogBuilder(activity).setView(wv).show();
    }

    private void showGameFragment() {
        // Serialized on this fragment so two calls cannot interleave their tag lookups and
        // transactions.
        synchronized(this) {

            FragmentActivity bas = (MainActivity) getActivity();

            if(isStateSaved() || bas == null) return;

            GameFragment newGameFragment = GameFragment.newInstance();
            FragmentManager fm = bas.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The tag "fraggame" must match the lookup in MainActivity.onKeyDown, which sends Back
            // to the game fragment.
            Fragment prev = fm.findFragmentByTag("fraggame");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.setReorderingAllowed(true).replace(R.id.fragment_container, newGameFragment, "fraggame").addToBackStack("replacement").commit();
        }
    }

    /**
     * Same pattern as showGameFragment, using the tag "CDSFT", which MainActivity.onKeyDown also
     * looks up.
     */
    private void showDeckSelection() {
        FragmentActivity bas = (MainActivity) getActivity();

        if(bas == null || isStateSaved()) return;

        CardDeckSelectionFragment myDeckSelection =
                CardDeckSelectionFragment.newInstance();
        final String CDST = "CDSFT";
        FragmentManager fm = bas.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        final Fragment previous = fm.findFragmentByTag(CDST);
        if (previous != null) {
            transaction.remove(previous);
        }

        transaction.setReorderingAllowed(true)
                .replace(R.id.fragment_container, myDeckSelection, CDST)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View setup is handed to the shared executor instead of running inline.
        GameGlobals.executor.execute(() -> initViews(view));
    }

    /**
     * Called from onResume on the executor. It returns early if the fragment or activity is
     * already gone.
     */
    private void refreshState() {
        MainActivity activity = (MainActivity) getActivity();

        if (isStateSaved() || isDetached() || activity == null
                || activity.isDestroyed()) return;

        updateStatusText();

        PlayGamesHelper.refresh(activity);

        mainHandler.post(() -> styleWindow(activity));

        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(FirstScreenFragment.this::updateButtonFromResult);
    }

    /**
     * Status and navigation bars share bar_color. Any exception is swallowed, so a late call after
     * teardown leaves the screen as it was.
     */
    private void styleWindow(MainActivity activity) {
        try {
            View root = getView();
            if (root == null) return;
            Toolbar toolbar = root.findViewById(R.id.toolbar);
            if (toolbar != null) toolbar.setTitle("");

            Window window = activity.getWindow();
            if (window != null && !activity.isDestroyed() && !isStateSaved()) {
                int fill = ContextCompat.getColor(activity, R.color.bar_color);
                window.setNavigationBarColor(fill);
                window.setStatusBarColor(fill);
            }
            Button button_play = root.findViewById(R.id.button_play);
            if (button_play != null)
                button_play.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } catch (Exception ex) {
            // keep no-op behavior
        }
    }

    /**
     * Hides the sign-in button only when both checks on the task pass. The view change is posted
     * to the main thread.
     */
    private void updateButtonFromResult(Task<AuthenticationResult> task) {
        boolean hide = task.isSuccessful() && task.getResult().isAuthenticated();
        mainHandler.post(() -> setSignInButtonHidden(hide));
    }

    private void setSignInButtonHidden(boolean hidden) {
        View root = getView();
        if (root == null || isStateSaved()) return;

            MaterialButton signInButton =
                    root.findViewById(R.id.button_sign_in);

            if (signInButton != null && !isStateSaved()) {
                if(hidden)
                    signInButton.setVisibility(View.GONE);
                else
                    signInButton.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Called from MainActivity.onActivityResult. It does nothing without a view or after state is
     * saved.
     */
    public void showSignInButton() {
        View root = getView();
        if (root == null || isStateSaved()) return;
        MaterialButton signInButton =
                root.findViewById(R.id.button_sign_in);

        if (signInButton != null)
            signInButton.setVisibility(View.VISIBLE);
    }

    public void hideSignInButton() {
        View root = getView();
        if (root == null || isStateSaved()) return;
        MaterialButton signInButton =
                root.findViewById(R.id.button_sign_in);

        if (signInButton != null)
            signInButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = requireContext();
        TransitionInflater inflater = TransitionInflater.from(context);
        setExitTransition(inflater.inflateTransition(R.transition.exit_transition));
    }

    /**
     * Status text and sign-in state are refreshed on every resume, on the executor.
     */
    public void onResume() {
        super.onResume();
        GameGlobals.executor.execute(this::refreshState);
    }

    /**
     * Builds "<players> - <aid> - <grazia> - <points label> <targetScore>". Each switch maps only
     * its listed values; any other value adds nothing between the separators.
     */
    public void updateStatusText() {

        try {
            GameSettings settings = GameSettings.instance;
            StringBuilder sb = new StringBuilder();
            // Player 0 always counts, and each of players 1 to 3 with a non-zero kind adds one,
            // giving 1 to 4. Example: players 1 and 3 non-zero gives 3 and three_players. A count
            // of 1 adds no label.
            int playerCount = 1;
            if (settings.player(1).kind != 0)
                ++playerCount;
            if (settings.player(2).kind != 0)
                ++playerCount;
            if (settings.player(3).kind != 0)
                ++playerCount;

            final Resources res = getResources();

            switch (playerCount) {
                case 2:
                    sb.append(res.getString(R.string.two_players));
                    break;
                case 3:
                    sb.append(res.getString(R.string.three_players));
                    break;
                case 4:
                    sb.append(res.getString(R.string.four_players));
                    break;
            }

            sb.append(" - ");

            switch (settings.aidLevel()) {
                case 0:
                    sb.append(res.getString(gamelib.R.string.aid_none));
                    break;
                case 1:
                    sb.append(res.getString(gamelib.R.string.aid_hard));
                    break;
                case 2:
                    sb.append(res.getString(gamelib.R.string.aid_medium));
                    break;
            }

            sb.append(" - ");

            switch (settings.graziaMode) {
                case 0:
                    sb.append(res.getString(gamelib.R.string.grazia_disabled));
                    break;
                case 1:
                    sb.append(res.getString(gamelib.R.string.grazia_suffice_disabled));
                    break;
                case 2:
                    sb.append(res.getString(gamelib.R.string.grazia_always));
                    break;
            }

            sb.append(" - ");
            sb.append(res.getString(R.string.points));
            sb.append(' ');
            sb.append(settings.targetScore);

            final String text = sb.toString();
            // The text is built on the calling thread but set on the main thread.
            mainHandler.post(() -> setStatusText(text));

        } catch(Exception ex) {
            // Failures go to Crashlytics, and the previous status text stays.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }
    }

    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.first_screen, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);

        // The volume panel intent exists from API 29 (Q), so the item is hidden below that. The
        // click handler checks the level again.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MenuItem item = menu.findItem(R.id.menu_volume);
            if(item != null)
                item.setVisible(false);
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The check mark mirrors "pref_bool_fullscreen", the same key
        // MainActivity.toggleFullscreen flips.
        MenuItem item = menu.findItem(R.id.menu_fullscreen);
        if(item != null) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(requireContext());
            item.setChecked(prefs.getBoolean("pref_bool_fullscreen", false));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every item handled here; unknown ids go to super.
        boolean retval = true;

        int id = item.getItemId();

        if(id == R.id.menu_play) {
            startGame();

            MainActivity.onUserNavigation(this);
        } else if (id == R.id.menu_settings) {
            openSettings();

            MainActivity.onUserNavigation(this);
        } else if (id == R.id.menu_rules) {
            showRules();
        } else if (id == R.id.menu_about) {
            showAbout();
        } else if (id == R.id.menu_licenses) {
            showLicenses();
        } else if(id == R.id.menu_app_info) {
            AppInfoDialog.show(getContext(), 0,
                    true,
                    GameGlobals.appInfo,
                    null);
        } else if(id == R.id.menu_fullscreen) {
            MainActivity bas = (MainActivity) getActivity();
            if(bas != null)
                bas.toggleFullscreen();
        } else if( id == R.id.menu_feedback) {
            sendFeedback();
        } else if ( id == R.id.menu_decks) {
            showDeckSelection();
            MainActivity.onUserNavigation(this);
        } else if ( id == R.id.menu_store) {
            int []groupOrder = {2, 4, 1, 3};
            FragmentManager fm = getChildFragmentManager();
            if(!fm.isStateSaved() && !fm.isDestroyed())
                StoreDialog.newInstance("fenvitec", 0, groupOrder, false)
                        .show(fm, "store");
        } else if (id == R.id.menu_volume) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent volumeIntent = new Intent(android.provider.Settings.Panel.ACTION_VOLUME);
                startActivity(volumeIntent);
            }
        } else {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == R.id.button_play) {
            startGame();

            MainActivity.onUserNavigation(this);
        } else if(id == R.id.button_leaderboards) {
            PlayGamesHelper.showLeaderboards(getActivity());

            MainActivity.onUserNavigation(this);
        } else if(id == R.id.button_achievements) {
            PlayGamesHelper.showAchievements(getActivity());

            MainActivity.onUserNavigation(this);
        } else if(id == R.id.button_settings) {
            openSettings();
        } else if (id == R.id.button_sign_in) {
            PlayGamesHelper.signIn(getActivity());
        }
    }

}
