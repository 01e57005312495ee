/*
 * Binds the results list: one row per active player in seat order, followed by a single ad row.
 * The constructor fills the static order table with the active player indices and a final -1. That
 * table serves as both the position-to-player map and the view type, so player rows and the ad row
 * are inflated differently. Each player row carries its index as a tag for the click listener of
 * ResultsActivity, and rows whose total equals maxScore are highlighted.
 */
package com.ixteto.fenvitec15.res;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.game2.GameState;

import com.ixteto.fenvitec15.R;

import java.util.ArrayList;

class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultRowHolder> {
	private final Activity activity;
	/**
	 * Static, so it is shared by every adapter instance and rewritten by each constructor; its
	 * five slots fit four players plus the ad.
	 */
	private final static int[] order=new int[]{0,1,2,3,-1}; /* To enforce in which order the players must appear! -1=ad */
	private int rowCount;
	private final ArrayList<PlayerResults> players;
	private final ResultsActivity.RowClickListener clickListener;
	private final int maxScore;
	private RelativeLayout adContainer=null;
	private final boolean partialGame;

	ResultsAdapter(Activity pActivity,ResultsActivity.RowClickListener pClickListener, int pMaxScore,
				   ArrayList<PlayerResults> pPlayers, boolean pPartialGame) {
		super();
		this.clickListener =pClickListener;
		this.activity=pActivity;
		this.maxScore=pMaxScore;
		this.players=pPlayers;
		
		rowCount = 0; /* 0..3 1 row for each player, 1 row for ad */
		for(int i=0;i<4;i++){
			final PlayerResults pr=pPlayers.get(i);
			// Example: if only players 0 and 2 are active, order starts 0, 2, -1 and rowCount ends
			// at 3. pPlayers must hold at least four entries.
			if (pr.active) order[rowCount++]=i;
		}
		order[rowCount++]=-1;
		
		partialGame=pPartialGame;
	}
	
	static class ResultRowHolder extends RecyclerView.ViewHolder{
		final TextView nameView;
		final TextView totalView;
		final TextView pointsView;
		final View trophyView;
		final View itemView;
		ResultRowHolder(View itemView) {
			super(itemView);
			this.itemView=itemView;
			this.nameView= itemView.findViewById(R.id.rrstextViewResultPlayerName);
			this.totalView = itemView.findViewById(R.id.rrstextViewResultsTotalPoints);
			this.pointsView= itemView.findViewById(R.id.rrstextViewResultsPoints);
			this.trophyView= itemView.findViewById(R.id.imageViewTrophy);
		}
		
		void setRowVisible(boolean pVisible){
			if (pVisible){
				itemView.setVisibility(View.VISIBLE);
				nameView.setVisibility(View.VISIBLE);
				totalView.setVisibility(View.VISIBLE);
				pointsView.setVisibility(View.VISIBLE);
			}else{
				itemView.setVisibility(View.GONE);
				nameView.setText("-");
				totalView.setText("-");
				pointsView.setText("-");
				trophyView.setVisibility(View.GONE);
			}
			nameView.setEnabled(pVisible);
			pointsView.setEnabled(pVisible);
			totalView.setEnabled(pVisible);
		}
	}
	
	@Override
	public void onBindViewHolder(ResultRowHolder holder, int position) {
		// The tag is the player index read by RowClickListener; the ad row gets -1 but has no
		// click listener.
		holder.itemView.setTag(order[position]);
		if (getItemViewType(position)==-1)
			return;
		
		final GameState game=GameState.getInstance();
        final PlayerResults pr = players.get(order[position]);
        if (pr.active){
        	holder.nameView.setText(pr.name);
    		if (partialGame){
    			holder.totalView.setText("");
    			String msg = activity.getString(R.string.results_partial_points,pr.cardCount,pr.coinCount,pr.fenvitecCount,
    					(pr.settebello>0 ? activity.getString(R.string.settebello) : ""));
    			holder.pointsView.setText(msg);
    		}else{
	        	holder.totalView.setText(Integer.toString(pr.totalPoints));
	        	String msg= activity.getString(R.string.results_points,
	        			pr.roundPoints,pr.cardPoints,pr.coinPoints,pr.settebello,pr.primieraPoints,pr.fenvitecCount);
	        	holder.pointsView.setText(msg);
    		}

        	holder.setRowVisible(true);
        	// Green marks every player on the top total; the trophy also needs that total to reach
        	// pointsToWin, so a leader short of the target is highlighted without a trophy.
        	// Neither appears for a partial round.
        	if (pr.totalPoints==maxScore && !partialGame) { 
        		holder.itemView.setBackgroundColor(Color.rgb(10, 100, 10));
        	}else{
        		holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorResultsBg));
        	}
        	
        	if (pr.totalPoints==maxScore && pr.totalPoints>=game.pointsToWin && !partialGame){
        		holder.trophyView.setVisibility(View.VISIBLE);
        	}else{
        		holder.trophyView.setVisibility(View.GONE);
        	}
        	
        }else{
        	holder.setRowVisible(false);
        }
	}

	@Override
	public ResultRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		ResultRowHolder prh;
		if (viewType==-1){
			v = createAdView(parent);
			prh = new ResultRowHolder(v);
		}else{
			v = activity.getLayoutInflater().inflate(R.layout.resultrow_simple,parent, false);
			prh = new ResultRowHolder(v);
			// Placeholder tag, replaced with the player index on every bind.
			v.setTag(0);
			v.setOnClickListener(this.clickListener);
		}
		
		return prh;
	}

	@Override
	public int getItemViewType(int position) {
		return order[position];
	}
	
	@Override
	public int getItemCount() {
		return rowCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private View createAdView(ViewGroup parent){
		// The container is built once and reused, so a second request returns the same view.
		if (adContainer!=null){
			return adContainer;
		}
		this.adContainer = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.resultrow_ad,parent,false);
		AdManager am=AdManager.getInstance();
		ViewGroup adv=am.getBannerView();
		if (adv!=null){
			RelativeLayout.LayoutParams adViewLayout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			try{
				
				// A view can have only one parent and addView throws if it already has one, so the
				// shared banner is detached from any earlier container first.
				final ViewParent p=adv.getParent();
				if (p!=null){
					final ViewGroup vg=(ViewGroup)p;
					vg.removeView(adv);
				}

				adContainer.addView(adv,adViewLayout);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		adContainer.setTag(null);
		return adContainer;
	}

}
