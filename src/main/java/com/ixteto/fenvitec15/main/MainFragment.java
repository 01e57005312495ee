/*
 * Builds and drives the app's main menu screen. onCreateView inflates the layout, wires its
 * buttons to onClick, loads the shared GameState, may blink the settings button as a hint and
 * attaches a banner ad. Button taps reach onClick and toolbar items reach onOptionsItemSelected,
 * and both fan out to private helpers that start the game, open settings, show the rules, open
 * Play Games achievements or leaderboards (prompting sign-in first), share an invitation or
 * compose feedback. onResume rebuilds the one-line settings summary and retries a silent sign-in,
 * and onActivityResult logs a completed invitation share.
 */
package com.ixteto.fenvitec15.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.game.GameConfig;
import app.game.GoogleSignInHelper;
import app.game2.GameState;
import app.store.BannerAdView;
import app.store.StoreListFragment;

import com.ixteto.fenvitec15.R;
import com.ixteto.fenvitec15.settings.PreferenceChangeListener;
import com.ixteto.fenvitec15.settings.PreferencesActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MainFragment extends Fragment implements View.OnClickListener , PreferenceChangeListener {

    /**
     * Static, so it is shared by every instance for the life of the process. Once the hint has
     * blinked in onCreateView it turns false, so re-creating the fragment, for example after
     * rotation, doesn't blink again until the process restarts.
     */
    private static boolean hintShown = true;

    public MainFragment()
    {
        // The Handler is created and not kept. Fragments need this public no-argument constructor
        // so the framework can re-create them.
        new Handler();
    }


    /*
	 ****** Configuration
    */

    private void lockOrientation() {
        // Pins the activity to the orientation it is in right now, including the reversed
        // variants, just before startGame opens the game screen. The configuration tells portrait
        // from landscape, and the display rotation then picks normal or reverse.
        int orientation =  getResources().getConfiguration().orientation;
        // Any other configuration value, such as ORIENTATION_UNDEFINED, matches no case and leaves
        // the requested orientation unchanged.
        switch (orientation ) {
            case Configuration.ORIENTATION_PORTRAIT:
                int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                // 0 and 270 keep Portrait, 90 and 180 give Reverse Portrait
                if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                // This reuses the rotation variable declared in the portrait case, because all
                // cases of a Java switch share one scope. For example, ROTATION_270 falls to the
                // else branch and gives SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
                rotation = 	getActivity().getWindowManager().getDefaultDisplay().getRotation();
                // different behaviour for 0-90 (Landscape) an 180~270(Reverse Landscape)
                if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

        }
    }

    /**
     * Invite
     */
    private void shareInvitation() {
        try {
            // A plain-text ACTION_SEND holding the invitation message and the deep link, separated
            // by a blank line. The chooser lets the user pick the app that sends it.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.invitation_message) +
                            "\n\n" +
                            getString(R.string.invitation_deep_link));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Let's Learn Miwok!");
            sendIntent.setType("text/plain");
            // Request code 8273 must match the check in onActivityResult, which logs the invite
            // only when the chooser comes back with RESULT_OK.
            startActivityForResult(Intent.createChooser(sendIntent,
                    getString(R.string.invitation_title)), 8273);
        }
        catch( Exception e ) {
            // A failure is only printed, and the user sees nothing.
            e.printStackTrace();
        }
    }

    private void startGame() {
        lockOrientation();
        openGameScreen();
    }

    private void showAchievements() {
        // When no one is signed in, the sign-in prompt is shown with the achievements title
        // instead of calling Play Games. Any exception from the helper is swallowed, so the tap
        // then does nothing.
        try {
            MainActivity activity = (MainActivity) getActivity();
            if( activity == null )
                return;
            if( !GoogleSignInHelper.isSignedIn(activity) ) {
                showSignInPrompt(R.string.achievements);
                return;
            }
            GoogleSignInHelper.showAchievements(activity);
        }
        catch( Exception e)	{
            // do nothing
        }
    }

    private void openGameScreen() {
        // The host is cast to MainActivity, as it is throughout this class. The fragment only
        // works inside that activity.
        MainActivity activity = (MainActivity) getActivity();
        Intent intent = new Intent(activity, GameActivity.class);
        startActivity(intent);
    }

    private void showLeaderboards() {
        // Follows the same path as showAchievements: it returns on a missing host, prompts for
        // sign-in when not signed in, and swallows exceptions.
        try {
            MainActivity activity = (MainActivity) getActivity();
            if( activity == null )
                return;
            if( !GoogleSignInHelper.isSignedIn(activity) ) {
                showSignInPrompt(R.string.leaderboards);
                return;
            }
            GoogleSignInHelper.showLeaderboards(activity);
        }
        catch( Exception e)	{
            // do nothing
        }
    }

    private void showRules() {
        AlertDialog.Builder adb = new AlertDialog.Builder( getActivity(),R.style.AppTheme_Dialog);
        adb.setTitle(getString(R.string.app_name));
        WebView wv = new WebView(getActivity());
        // The rules page is read from the app's assets folder. Its file name comes from a string
        // resource, so each locale's resources can name a different page.
        String rules = "file:///android_asset/" + getString(R.string.rulesfname);
        wv.loadUrl(rules);
        // Links tapped inside the rules page load in this same WebView, because the URL is loaded
        // here and true is returned, rather than being handed to another app.
        wv.setWebViewClient(new WebViewClient()	{
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);return true;
            }
        });
        // The dialog gets a title and the WebView as its only content; no buttons are added.
        adb.setView(wv);
        adb.show();
    }


    private void openSettings() {
        // The settings button is the shared element of the scene transition. The name
        // transitionSettings must also be set on the matching view of the settings screen for the
        // animation to link the two.
        View sharedView = getView().findViewById(R.id.buttonSettings);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),sharedView, "transitionSettings");
        Intent intent = new Intent(getActivity(), PreferencesActivity.class);
        // Request code 0 is not handled in onActivityResult. Changed settings show up because
        // onResume rebuilds the summary when this screen returns.
        startActivityForResult(intent,0, options.toBundle());
    }

    private void blinkButton(ImageButton settingsButton) {
        Animation animation = new AlphaAnimation(1.0f, 0); // Change alpha from fully visible
        animation.setDuration(400); // duration - 400 ms
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(5); // Repeat animation 5 times
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        // Each of the six passes lasts 400 ms, about 2.4 s in all. With REVERSE the even passes
        // fade back in, so the sixth pass leaves the button fully visible.
        settingsButton.startAnimation(animation);
    }


    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_main);
        // If the inflated layout has no toolbar_main, nothing is set up and the menu comes only
        // through onCreateOptionsMenu.
        if( toolbar == null )
            return;
        MainActivity activity = (MainActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.main);
        // The title is cleared here and again in onResume, so the toolbar never shows text.
        toolbar.setTitle("");
    }


    private void showSignInPrompt(int titleRes) {
        // One prompt serves both achievements and leaderboards, and the title names the feature.
        // Cancel only closes the dialog. The sign-in button checks the host again, because the
        // fragment may be detached by the time it is tapped.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog );
        adb.setTitle(titleRes);
        adb.setMessage(R.string.not_connected_please_sign_in_to_google_play);
        adb.setNegativeButton(android.R.string.cancel, null);
        adb.setPositiveButton(R.string.common_signin_button_text_long, (dialog, which) -> {
            FragmentActivity mainActivity = getActivity();
            if( mainActivity == null )
                return;
            GoogleSignInHelper.startSignIn(mainActivity);
        });
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.show();
    }

    private void sendFeedback() {
        Activity activity = getActivity();
        if( activity == null )
            return;
        String mail = "feedback@mail.example";
        String subject = "Fenvitec 15 for Android feedback";
        // The mail body starts with a blank line, then the API level, device model and
        // three-letter language code, for example "API:33 <model> eng", so replies carry device
        // context.
        String deviceInfo = "\n\n---\n" + "[Fenvitec a 15 ver.40/5.2 - API:" + android.os.Build.VERSION.SDK_INT + " " + android.os.Build.MODEL + " " + Locale.getDefault().getISO3Language() + "]";


        try {
            // ACTION_SENDTO with a mailto URI only reaches apps that handle mailto. If none
            // resolves, a plain-text share chooser carrying the same subject, address and body is
            // opened instead.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.putExtra(Intent.EXTRA_EMAIL, mail);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
            intent.setData(Uri.parse("mailto:" + mail));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(intent);
            } else {

                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
                builder.setType("text/plain");
                builder.setText(deviceInfo);
                builder.setSubject(subject);
                builder.addEmailTo(mail);
                builder.setChooserTitle(R.string.feedback);
                builder.startChooser();
            }
        } catch (Exception e) {
            // Any exception from either path ends in this toast.
            Toast.makeText(getContext(), "Unable to send emails", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume()	{
        super.onResume();
        // Rebuilt on every resume so choices made in PreferencesActivity show as soon as the user
        // comes back.
        updateSettingsSummary();

        // check if the user has already signed in
        GoogleSignInHelper.signInSilently(getActivity());

        try {
            Toolbar toolbar = getView().findViewById(R.id.toolbar_main);
            if (toolbar != null)
                toolbar.setTitle("");

            // When an account is already signed in, Play Games popups such as unlock banners are
            // shown over this fragment's view. A null view or any other failure is caught and
            // printed.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account != null) {
                com.google.android.gms.games.Games.getGamesClient(getActivity(), account).setViewForPopups(getView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public void onClick(View view) {
        // Each clickable view registered in onCreateView arrives here. Signing out at once shows
        // the sign-in button; this method never calls showSignOutButton.
        switch (view.getId()) {
            case R.id.buttonPlay:
                startGame();
                break;

            case R.id.buttonSettings:
                openSettings();
                break;

            case R.id.imageButtonAchievements:
                showAchievements();
                break;

            case R.id.imageButtonLeaderboards:
                showLeaderboards();
                break;

            case  R.id.sign_in_button:
                GoogleSignInHelper.startSignIn(getActivity());
                break;

            case R.id.sign_out_button:
                GoogleSignInHelper.signOut(getActivity());
                showSignInButton();
                break;
        }
    }

	public void showSignInButton() {
        // Both toggles return when the view is gone and skip any button missing from the layout,
        // so one of the pair shows and the other is GONE.
        if( getView() == null)
            return;
		View signInButton = getView().findViewById(R.id.sign_in_button);
		if( signInButton != null ) {
			signInButton.setVisibility(View.VISIBLE);
		}
		View signOutButton = getView().findViewById(R.id.sign_out_button);
		if( signOutButton != null ) {
			signOutButton.setVisibility(View.GONE);
		}
	}
	
	public void showSignOutButton() {
        if( getView() == null)
            return;
		View signInButton = getView().findViewById(R.id.sign_in_button);
		if( signInButton != null ) {
			signInButton.setVisibility(View.GONE);
		}
		View signOutButton = getView().findViewById(R.id.sign_out_button);
		if( signOutButton != null ) {
			signOutButton.setVisibility(View.VISIBLE);
		}
	}


    public void updateSettingsSummary() {
        try {
            // Builds "players - level - speed - victory at N" from GameState and preferences. For
            // example, with players 1 and 3 of non-zero type, level 1, speed 0 and no saved
            // points, it gives the three-player text, Medium, slow and "victory at" 11.
            TextView summaryView = getView().findViewById(R.id.textViewGamePreferences);

            summaryView.setText("");

            GameState gs = GameState.getInstance();
            int opponents = 0;
            StringBuilder sb = new StringBuilder();

            // Only players 1 to 3 are checked, each counting as an opponent when its type is
            // non-zero. The +1 below counts player 0, whose type is not read.
            if (gs.getPlayer(1).type != 0) opponents++;
            if (gs.getPlayer(2).type != 0) opponents++;
            if (gs.getPlayer(3).type != 0) opponents++;

            // With no opponents the total is 1, which matches no case, so the summary starts with
            // the separator alone. Likewise, a level or speed outside 0 to 2 adds nothing between
            // separators.
            switch (opponents + 1) {
                case 2:
                    sb.append(getString(R.string.settings2player));
                    break;
                case 3:
                    sb.append(getString(R.string.settings3player));
                    break;
                case 4:
                    sb.append(getString(R.string.settings4player));
                    break;

            }
            sb.append(" - ");

            switch (gs.getLevel()) {
                case 0:
                    sb.append(getString(R.string.settingsEasy));
                    break;
                case 1:
                    sb.append(getString(R.string.settingsMedium));
                    break;
                case 2:
                    sb.append(getString(R.string.settingsDifficult));
                    break;

            }
            sb.append(" - ");

            switch (gs.speed) {
                case 0:
                    sb.append(getString(R.string.settings_slow));
                    break;
                case 1:
                    sb.append(getString(R.string.settings_fast));
                    break;
                case 2:
                    sb.append(getString(R.string.settings_fastest));
                    break;

            }
            sb.append(" - ");
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Falls back to 11 when pref_point_win_i was never saved.
            int pointsToWin = pref.getInt("pref_point_win_i", 11);
            sb.append(getString(R.string.settings_victory_at)).append(' ').append(pointsToWin);

            summaryView.setText(sb.toString());
        }
        catch(Exception e)
        {
            // Any exception, including a missing view, is printed. If it comes after the text was
            // cleared, the summary stays empty.
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() ) {
            case R.id.action_settings:
                openSettings();
                return true;

            case R.id.action_play:
                startGame();
                return true;

            case R.id.action_rules:
                showRules();
                return true;

            case R.id.action_moreapps:
                int[] groupOrder = { 2, 4, 1, 3 };
                FragmentManager fm = getParentFragmentManager();
                // Showing a dialog fragment after the manager's state is saved throws
                // IllegalStateException. This check skips the store list in that case, and the
                // item is still reported as handled.
                if (fm != null && !fm.isStateSaved() && !fm.isDestroyed()) {
                    StoreListFragment.newInstance("fenvitec",0, groupOrder).show(fm, "store");
                }
                return true;

            case R.id.action_appinvite:
                shareInvitation();
                return true;

            case R.id.action_feedback:
                sendFeedback();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // --------------------------------------------------------------------------------------------------------
    // lifecycle
    // --------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the application context so the card names and font are loaded through a context
        // that isn't tied to this activity.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        Context c = getActivity().getApplicationContext();
        GameConfig.loadCardNames(c);
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Black.ttf");

         // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX below and
         // isn't scaled a second time.
         float buttonTextSize = getResources().getDimension(R.dimen.mainbtns_txtsize);

        Button buttonPlay  = view.findViewById(R.id.buttonPlay);
        buttonPlay.setOnClickListener(this);
        buttonPlay.setTypeface(tf);
        buttonPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

        ImageButton buttonSettings  = view.findViewById(R.id.buttonSettings);
        view.findViewById(R.id.sign_in_button).setOnClickListener(this);
        view.findViewById(R.id.sign_out_button).setOnClickListener(this);
        buttonSettings.setOnClickListener(this);
        view.findViewById(R.id.imageButtonAchievements).setOnClickListener(this);
        view.findViewById(R.id.imageButtonLeaderboards).setOnClickListener(this);

        // This call is needed for onCreateOptionsMenu and onOptionsItemSelected to be called on
        // this fragment.
        setHasOptionsMenu(true);
        GameState gs = GameState.getInstance();
        // Loads the saved game state before onResume builds the summary from it.
        gs.loadState(c);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "ec" counts view creations and is saved incremented each time. The hint blinks only
        // while the count read is below 5, "fi" is false and it hasn't blinked yet in this
        // process. For example, the fifth creation reads 4 and may blink, while the sixth reads 5
        // and never does.
        int ec = prefs.getInt("ec", 0);
        prefs.edit().putInt("ec", ec + 1).apply();
        boolean fi = prefs.getBoolean("fi", false);
        if ((ec < 5) && hintShown  && !fi) {
            blinkButton(buttonSettings);
            hintShown = false;
        }

        setupToolbar(view);

        // Advertisement
        {
            // The banner is built for the frame that will hold it and gets the host activity both
            // directly and through a weak reference.
            FrameLayout adlayout = view.findViewById(R.id.frameLayoutBannerAd);
            WeakReference<MainActivity> mainWeak = new WeakReference<>((MainActivity) getActivity());
            BannerAdView banner = new BannerAdView(getActivity(), adlayout, -1, false, mainWeak);
            String[] others = { "com.ixteto.briscola", "com.ixteto.frecell",
                    "com.ixteto.fenvitec", "com.ixteto.campominato", "com.ixteto.sudoku" };
            banner.load(getActivity(), 0, others);
            // The ad view is placed in the frame right after loading is requested.
            adlayout.addView(banner.getAdView());
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the same main menu that setupToolbar also inflates into the toolbar.
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the invitation's request code is handled here. The event is logged through
        // MainActivity's analytics field with an empty bundle.
        if (requestCode == 8273) {
            if (resultCode == Activity.RESULT_OK) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.analytics.logEvent( "invite_sent", new Bundle());
            }
        }
    }

}
