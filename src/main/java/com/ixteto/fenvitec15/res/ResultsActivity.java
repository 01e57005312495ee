/*
 * Shows the scoreboard after a round: createIntent snapshots the four players of the shared game
 * state, onCreate unpacks that list with the partial-round flag, and onStart posts showResults to
 * the main-thread handler. showResults finds the top total, fills the recycler view through
 * ResultsAdapter and, for a round that started and finished, posts the winners dialog, which may
 * also offer a rating prompt. Tapping a player row opens that player's breakdown. Destroying the
 * activity after a full round shows an interstitial ad on alternate games.
 */
package com.ixteto.fenvitec15.res;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.game2.GameState;
import app.game2.Player;

import com.ixteto.fenvitec15.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ResultsActivity extends AppCompatActivity {

	private boolean partialGame=false; /* true if results are referred to a unfinished round */
	private ArrayList<PlayerResults> playerResults;
	private final Handler mHandler = new Handler();

	private static final Random random = new Random();
	/**
	 * Static, so the every-other-game alternation carries across instances of this activity for
	 * the life of the process.
	 */
	private static boolean shouldShowInterstitial=true;

	private void showResultDialog(final String winners) {
		try{
		    AlertDialog.Builder builder = new AlertDialog.Builder(ResultsActivity.this,R.style.AppTheme_AlertDialog);
		    builder.setTitle(R.string.resdlg_end_game);
		    builder.setMessage(winners);

		    /*
		     * Show rate box
		     */
			boolean hasRated=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dkar2", false);
			// nextInt() may be negative, yet even values still leave 0 and odd ones leave 1 or -1,
			// so the rate button shows on about half the dialogs, and never once "dkar2" is set.
			boolean showRateDialog = ((random.nextInt() % 2)==0) && !hasRated;
			if (showRateDialog){
			    builder.setPositiveButton(R.string.rate_ilikeit, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	showRateDialog();
			        }
			    });
			}

		    builder.setNeutralButton(android.R.string.ok,null);
		    builder.show();
		}catch(Exception ex){
			// Only logged, so a failure building or showing the dialog leaves the results screen
			// up.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Storing true under "dkar2" stops the rate button being offered again; "Not now" stores
	 * nothing, so the button may return.
	 */
	private void onRateDeclined(){
		// Remember the answer and log the event
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("dkar2",true).apply();
		
		try{
			FirebaseAnalytics mFirebaseAnalytics= FirebaseAnalytics.getInstance(getApplicationContext());
			if (mFirebaseAnalytics!=null){
				Bundle params = new Bundle();
				mFirebaseAnalytics.logEvent("rate_no", params);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void showRateDialog(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(ResultsActivity.this,R.style.AppTheme_AlertDialog);
	    builder.setMessage(R.string.rate_ratethisapp);
	    builder.setTitle(R.string.rate_doyoulikethegame);
	    builder.setCancelable(true);
	    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	onRateAccepted();
	        }
	    });
	    builder.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	onRateDeclined();
	        }
	    });
	    builder.setNeutralButton(R.string.rate_notnow,null);
	    builder.show();
	}
	
	private void onRateAccepted(){
		try{
			// Stored before the launch, so it stays set even when no app handles the market URI
			// and startActivity throws into the outer catch with its toast.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("dkar2",true).apply();
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixteto.fenvitec15"));
			int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
			viewIntent.addFlags(flags);
			startActivity(viewIntent);	
			// Nested so an analytics failure does not show the store-error toast after the store
			// has already opened.
			try{
				Bundle params = new Bundle();
				FirebaseAnalytics mFirebaseAnalytics= FirebaseAnalytics.getInstance(getApplicationContext());
				mFirebaseAnalytics.logEvent("rate_yes", params);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Toast.makeText(ResultsActivity.this,"Error opening the store",Toast.LENGTH_SHORT).show();
		}
	}

	class RowClickListener implements View.OnClickListener{
		@Override public void onClick(View v){
			// The tag is the player index set by ResultsAdapter on bind; players whose type is 0
			// get no detail dialog.
			final int id= (int) v.getTag();
			GameState gs=GameState.getInstance();
			if (id<4){
				if (gs.getPlayer(id).type==0) return;
				final PlayerResults pr=playerResults.get(id);
				showPlayerResult(pr);
			} 
		}
	}
	
	/**
	 * A partial round shows only counts, plus the settebello label when it is above zero; a full
	 * round formats every category, passing each point figure through the plurals resource so 1
	 * point and 3 points can read differently.
	 */
	private void showPlayerResult(@NonNull final PlayerResults pPR) {
		final String msg;
		if (partialGame){
			msg = getString(R.string.results_partial_points,pPR.cardCount,pPR.coinCount,pPR.fenvitecCount,
					(pPR.settebello>0 ? getString(R.string.settebello) : ""));
		}else{
			final Resources res=getResources();
			msg=String.format(
					Locale.getDefault(), getString(R.string.resultsAlert_n_s)
					,pPR.roundPoints
					,pPR.cardCount
					,res.getQuantityString(R.plurals.n_points_plurals, pPR.cardPoints, pPR.cardPoints)
					,pPR.coinCount, res.getQuantityString(R.plurals.n_points_plurals, pPR.coinPoints, pPR.coinPoints)
					,pPR.primiera
					,res.getQuantityString(R.plurals.n_points_plurals, pPR.primieraPoints, pPR.primieraPoints)
					,pPR.fenvitecCount,pPR.settebello
					);	
		}
		
		final AlertDialog.Builder builder=new AlertDialog.Builder(this,R.style.AppTheme_Dialog);
		builder.setNeutralButton(android.R.string.ok,null);
		builder.setTitle(pPR.name);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Shown only while the activity is alive, since a dialog cannot attach to the window of a
		// finishing or destroyed activity.
		final Dialog dialog=builder.create();
		
		/* show it */
		if (!isFinishing() && !isDestroyed())
			dialog.show();
	}
	
	private void showResults(){
		int maxScore=0;
		StringBuilder strWinners;
		
		if (playerResults==null || isFinishing() || isDestroyed())
			return;
						
		/* Find the highest score */
		maxScore=0;
		// maxScore starts at 0, so totals 11, 7, 11 and 0 give 11, while if every total is 0 or
		// below it stays 0.
		for(PlayerResults pr : playerResults){
			if (pr.totalPoints>maxScore)
				maxScore=pr.totalPoints;
		}
			
	    /* Player winner? number of points? */
	    final Resources res = getResources();
		strWinners = new StringBuilder(res.getString(R.string.resdlg_winner));

		// Every player tied at maxScore is listed on their own line; with the totals above, both
		// players on 11 appear.
		for(PlayerResults pr : playerResults){
			if (pr.totalPoints==maxScore){
		    	strWinners.append("\n ");
		    	strWinners.append(pr.name);
			}
		}
		
		RecyclerView recyclerView = findViewById(R.id.recyclerViewResults);
		RowClickListener rowListener = new RowClickListener();
		ResultsAdapter rowAdapter = new ResultsAdapter(this, rowListener,maxScore, playerResults,partialGame);
		recyclerView.setHasFixedSize(false);
	    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
	    recyclerView.setLayoutManager(layoutManager);
	    recyclerView.setAdapter(rowAdapter);
		
		final GameState game=GameState.getInstance();
	    // The winners dialog needs a round that started and finished; posting it queues it behind
	    // the current work on the main thread.
	    if (game.roundStarted && !partialGame){ /* Did the game really start? */
			final String strWinners2 = strWinners.toString();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showResultDialog(strWinners2);
				}
			});
	    }
	}
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.activity_results);

		final Intent intent=getIntent();
		// These keys must match those written by createIntent.
		playerResults = intent.getParcelableArrayListExtra("resultsaan");
		partialGame=intent.getBooleanExtra("part",false);
	}

	/**
	 * Partial results leave the flag untouched, so they neither show an ad nor count toward the
	 * alternation.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		/* Show an interstitial ad every other finished game,
		 * starting with the first one */
		if (!partialGame) {
			if (shouldShowInterstitial) {
				AdManager.getInstance().showInterstitial(getApplicationContext(), null);
				shouldShowInterstitial = false;
			} else {
				shouldShowInterstitial = true;
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
        	NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the list is rebuilt and the winners dialog can open again each
		// time the activity returns to view.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showResults();
			}
		});
	}
	
	/**
	 * Runs updateScore on each of the four players before copying that player into a
	 * PlayerResults, so the intent carries a snapshot of the scores at call time.
	 */
	public static Intent createIntent(final Context pContext, final boolean pPartialGame){
		final GameState gs=GameState.getInstance();
		final ArrayList<PlayerResults> res= new ArrayList<>(4);
		for(int i=0;i<4;i++){
			final Player p=gs.getPlayer(i);
			p.updateScore(pContext);
			final PlayerResults pr= new PlayerResults();
			pr.copyFrom(p);
			res.add(pr);
		}
        final Intent resultsIntent = new Intent(pContext,ResultsActivity.class);
        resultsIntent.putParcelableArrayListExtra("resultsaan",res);
		resultsIntent.putExtra("part",pPartialGame);
        return resultsIntent;
	}

}
