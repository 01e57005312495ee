/*
 * Drives the launcher activity's first screen. Every test resets the GameState singleton and sets
 * MainFragment's static hintShown through reflection, then starts the activity from the resolved
 * launcher intent. Interactions go through click and menu, which both drain the main looper
 * afterwards, so posted work, dialogs and started activities exist before the assertions run.
 * Launches are read from the activity shadow's queues in the order they happened. Preferences are
 * written before start so the screen reads them when it is created, or before a pause and resume
 * so it reads them again.
 */
package com.ixteto.fenvitec15.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import app.game.GameConfig;
import app.game2.GameState;
import app.game2.GameStateReset;

import com.ixteto.fenvitec15.R;
import com.ixteto.fenvitec15.settings.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The first screen and its jobs, from the launcher intent on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Default shared preferences of the application; values are committed here before start so the
     * activity reads them on creation.
     */
    private SharedPreferences prefs;
    /**
     * Kept so tests can drive further lifecycle steps, such as pause and resume, after start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // GameState is a process-wide singleton, so without this reset, values an earlier test
        // set, such as team mode or speed, would carry into the next test.
        GameStateReset.fresh();
        setUpHint();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * hintShown is a private static field, so its value outlives any one activity; the blink test
     * writes it again before building each further activity. A renamed field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private static void setUpHint() throws Exception {
        Field hint = MainFragment.class.getDeclaredField("hintShown");
        hint.setAccessible(true);
        hint.set(null, true);
    }

    private void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName component = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.getComponentName();
        // Fails early if the manifest's launcher entry points at another activity, before any
        // screen check runs.
        assertEquals(MainActivity.class.getName(), component.getClassName());
        // The controller is already past setup, so later calls such as pause and resume continue
        // from the resumed state.
        controller = Robolectric.buildActivity(MainActivity.class, launcher.setComponent(component)).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private String summary() {
        return ((TextView) activity.findViewById(R.id.textViewGamePreferences)).getText().toString();
    }

    /**
     * performClick runs the listener synchronously, and idling afterwards runs whatever it posted,
     * such as a dialog or an activity start.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calls the fragment's handler directly with a RoboMenuItem that carries only the id, so menu
     * inflation is bypassed and the handler sees a bare item.
     */
    private void menu(int id) {
        activity.mainFragment.onOptionsItemSelected(new RoboMenuItem(id));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call takes the oldest started-for-result entry off the shadow's queue, so successive
     * calls see the launches in order and get null once none remain.
     */
    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Polls GameConfig's static executor until it has no running task and an empty queue, failing
     * the test after five seconds, so the preference read that follows sees what that work wrote.
     */
    private static void waitForExecutor() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (GameConfig.executor.getActiveCount() > 0 || !GameConfig.executor.getQueue().isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void startsWithTheSettingsSummaryTheMenuAndTheBanner() throws Exception {
        waitForExecutor();
        assertEquals("2", prefs.getString("pref_num_players", null)); // defaults of preferences.xml
        // commit writes synchronously, so the values are in place before start reads them;
        // pref_point_win_i of 16 shows up in the summary as victory at 16 and pref_speed_i of 2 as
        // fastest.
        prefs.edit().putInt("kl1", 2).putInt("kl2", 2).putInt("kl3", 0)
                .putInt("pref_level_i", 0).putInt("pref_speed_i", 2).putInt("pref_point_win_i", 16).commit();
        start();
        assertNotNull(activity.mainFragment);
        assertEquals("3 players - easy - fastest - victory at 16", summary());
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_rules));
        FrameLayout banner = activity.findViewById(R.id.frameLayoutBannerAd);
        // A single, visible child in the banner frame shows the ad view was added and left shown.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());

        // Only the class of the next started activity is checked, so the extras on the play intent
        // go unchecked.
        click(R.id.buttonPlay);
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenFromTheButtonAndTheMenuAndTheSummaryFollows() {
        start();
        click(R.id.buttonSettings);
        ShadowActivity.IntentForResult settings = nextForResult();
        assertEquals(PreferencesActivity.class.getName(), settings.intent.getComponent().getClassName());
        // options is non-null only when the start passed an options bundle along with the intent.
        assertNotNull(settings.options);
        menu(R.id.action_settings);
        assertEquals(PreferencesActivity.class.getName(), nextForResult().intent.getComponent().getClassName());

        // The summary draws on both the singleton game state and the preferences: team mode 4 and
        // speed 0 appear as 4 players and slow, and the stored 21 appears as victory at 21.
        GameState.getInstance().setTeamMode(4);
        GameState.getInstance().speed = 0;
        prefs.edit().putInt("pref_point_win_i", 21).commit();
        // The new summary appears only after pause and resume, so the test relies on the screen
        // rebuilding the summary on resume.
        controller.pause().resume();
        assertEquals("4 players - difficult - slow - victory at 21", summary());
    }

    @Test
    public void rulesShowTheRulesPage() throws Exception {
        start();
        menu(R.id.action_rules);
        // getLatestDialog returns the most recently shown dialog, so the rules dialog must have
        // been shown within the idled menu call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The WebView is searched for by type anywhere in the dialog's decor view, since the test
        // does not rely on an id for it.
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        // The shadow records the loaded URL without rendering it, so the asset's content is
        // checked separately by reading the file itself.
        assertEquals("file:///android_asset/rules.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("rules.html")) {
            String rules = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(rules.contains("sum to 15"));
            assertTrue(rules.contains("sweep"));
        }
    }

    /**
     * Depth first, children in order, returning the first match, which can be the starting view
     * itself; returns null when no view of the type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void moreAppsShowsTheStoreList() {
        start();
        menu(R.id.action_moreapps);
        // The store list is looked up by the tag "store" and checked by type after the menu call
        // drained the looper that commits the transaction.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("store") instanceof app.store.StoreListFragment);
    }

    @Test
    public void anAcceptedInviteIsLogged() {
        start();
        menu(R.id.action_appinvite);
        ShadowActivity.IntentForResult invite = nextForResult();
        assertEquals(Intent.ACTION_CHOOSER, invite.intent.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the invite text is checked
        // there.
        Intent send = invite.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Play Fenvitec 15 with me"));
        // Feeds RESULT_OK for the recorded intent back into the activity's result handling; the
        // logged "invite_sent" event shows the accepted branch ran.
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK, null);
        assertTrue(activity.analytics.getLoggedEvents().contains("invite_sent"));
    }

    @Test
    public void feedbackMailsOrSharesWithoutMailApp() {
        start();
        menu(R.id.action_feedback);
        // With no activity handling a mailto SENDTO, feedback falls back to a chooser around a
        // plain-text send whose body carries a version and API line.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("[Fenvitec a 15 ver.40/5.2 - API:"));

        // Registers a fake activity with a SENDTO filter for the mailto scheme in the shadow
        // package manager; after this, the same menu item starts SENDTO directly instead of the
        // chooser.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        menu(R.id.action_feedback);
        Intent sendTo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("mailto:feedback@mail.example", sendTo.getDataString());
    }

    @Test
    public void playGamesButtonsFollowTheSignIn() {
        start();
        View signIn = activity.findViewById(R.id.sign_in_button);
        View signOut = activity.findViewById(R.id.sign_out_button);

        click(R.id.sign_in_button);
        ShadowActivity.IntentForResult request = nextForResult();
        assertEquals(653, request.requestCode);
        // Switches to the signed-in buttons first, so the cancelled result has to switch them
        // back; without this step the assertions would pass even if the result were ignored.
        activity.mainFragment.showSignOutButton();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, signOut.getVisibility());

        activity.mainFragment.showSignOutButton();
        click(R.id.sign_out_button);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, signOut.getVisibility());

        // While signed out, both achievements and leaderboards show a prompt, and its positive
        // button sends the same sign-in request with code 653.
        click(R.id.imageButtonAchievements);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals("You are not connected. Please sign in to Google Play Games.", message.getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(653, nextForResult().requestCode);
        click(R.id.imageButtonLeaderboards);
        // A different dialog object shows the leaderboards button raised its own prompt.
        assertNotSame(prompt, ShadowDialog.getLatestDialog());

        // on resume, the silent sign-in fails here: the Sign in button shows
        activity.mainFragment.showSignOutButton();
        // The sign-in attempted on resume fails asynchronously, so the loop idles until the button
        // flips or five seconds pass, and the asserts then report either outcome.
        controller.pause().resume();
        long end = System.currentTimeMillis() + 5000;
        while (signIn.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, signOut.getVisibility());
    }

    @Test
    public void theSettingsButtonBlinksOnTheFirstVisitsOnly() throws Exception {
        // ec is preset to 4 and read back as 5, so a visit that blinks adds one; the activities
        // are only created and started, so the animation is still attached when checked.
        prefs.edit().putInt("ec", 4).commit();
        // looked at before the first frame, which runs the animation out under the host
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertNotNull(first.findViewById(R.id.buttonSettings).getAnimation());
        assertEquals(5, prefs.getInt("ec", 0));
        // Only the first activity built in this test blinks; the later ones, including one built
        // after hintShown is written again, carry no animation.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertNull(second.findViewById(R.id.buttonSettings).getAnimation());
        setUpHint();
        MainActivity sixth = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertNull(sixth.findViewById(R.id.buttonSettings).getAnimation());

        // With fi true the button stays still even after ec is set back to zero.
        prefs.edit().putInt("ec", 0).putBoolean("fi", true).commit();
        setUpHint();
        MainActivity finished = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertNull(finished.findViewById(R.id.buttonSettings).getAnimation());
    }
}
