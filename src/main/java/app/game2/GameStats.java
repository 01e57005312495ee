/*
 * Keeps six game counters in memory. load reads each one from the default shared preferences under
 * its own key, with 0 as the default, and save writes all six back. The add methods change only
 * memory, so save must be called for the changes to persist.
 */
package app.game2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class GameStats
{
	private int turns;
	private int points;
	private int score;
	private int sweeps;
	private int victories;
	private int diamondSevens;

	public void load(Context ctx)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		turns = pref.getInt("knm0", 0);
		points = pref.getInt("knpt0", 0);
		score = pref.getInt("knsc0", 0);
		sweeps = pref.getInt("knsb0", 0);
		victories = pref.getInt("kvct5", 0);
		diamondSevens = pref.getInt("knds0", 0);
	}

	public void save(Context ctx)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("knm0", turns);
		editor.putInt("knpt0", points);
		editor.putInt("knsc0", score);
		editor.putInt("knsb0", sweeps);
		editor.putInt("kvct5", victories);
		editor.putInt("knds0", diamondSevens);
		// apply stores the values without blocking and returns no success flag.
		editor.apply();
	}

	public void addSweeps(int n)
	{
		// Adds any int, negative ones included, with no overflow check.
		sweeps += n;
	}

	public void addVictory()
	{
		victories++;
	}

	public void addPoints(int p)
	{
		points += p;
	}

	public void addDiamondSeven()
	{
		diamondSevens++;
	}

	/**
	 * Clears the per-match counters (points, sweeps, diamond sevens); turns, score and victories
	 * are kept.
	 */
	public void reset()
	{
		points = 0;
		sweeps = 0;
		diamondSevens = 0;
	}

	public int getVictories()
	{
		return victories;
	}

	public void addTurn()
	{
		turns++;
	}

	public void addScore(int s)
    {
        score += s;
    }
}
