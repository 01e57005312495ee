/*
 * Carries one player's end-of-round scores from the game to ResultsActivity. copyFrom takes a
 * snapshot of a Player, so later changes to that Player do not reach it. The object travels as a
 * Parcelable: writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, or every value after a mismatch is read into the wrong field. CREATOR is what rebuilds
 * instances on the receiving side.
 */
package com.ixteto.fenvitec15.res;

import android.os.Parcel;
import android.os.Parcelable;

import app.game2.Player;

/**
 * One player's scores, taken from the Player when the round ends and handed to ResultsActivity.
 */
public class PlayerResults implements Parcelable {

	public boolean active;
	public int totalPoints;
	public int roundPoints;
	public int cardCount;
	public int cardPoints;
	public int coinCount;
	public int coinPoints;
	public int primiera;
	public int primieraPoints;
	public int fenvitecCount;
	public int settebello;
	public String name;

	/**
	 * Empty instance, to be filled by copyFrom.
	 */
	public PlayerResults() {
	}

	/**
	 * A seat is active when it is in play (type not 0).
	 */
	public void copyFrom(Player p) {
		active = p.type != 0;
		totalPoints = p.totalPoints;
		roundPoints = p.roundPoints;
		// Some fields change name in the copy: takenSize becomes cardCount, diamondCount becomes
		// coinCount, primeScore becomes primiera, sweepCount becomes fenvitecCount and
		// hasDiamondSeven becomes settebello.
		cardCount = p.takenSize;
		cardPoints = p.cardPoints;
		coinCount = p.diamondCount;
		coinPoints = p.coinPoints;
		primiera = p.primeScore;
		primieraPoints = p.primePoints;
		fenvitecCount = p.sweepCount;
		settebello = p.hasDiamondSeven;
		name = p.name;
	}

	/**
	 * Reads the fields in exactly the order that writeToParcel writes them.
	 */
	protected PlayerResults(Parcel in) {
		// The boolean is stored as an int: any nonzero value reads as true.
		active = in.readInt() != 0;
		totalPoints = in.readInt();
		roundPoints = in.readInt();
		cardCount = in.readInt();
		cardPoints = in.readInt();
		coinCount = in.readInt();
		coinPoints = in.readInt();
		primiera = in.readInt();
		primieraPoints = in.readInt();
		fenvitecCount = in.readInt();
		settebello = in.readInt();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 1 or 0 for active, matching the nonzero test in the reading constructor.
		dest.writeInt(active ? 1 : 0);
		dest.writeInt(totalPoints);
		dest.writeInt(roundPoints);
		dest.writeInt(cardCount);
		dest.writeInt(cardPoints);
		dest.writeInt(coinCount);
		dest.writeInt(coinPoints);
		dest.writeInt(primiera);
		dest.writeInt(primieraPoints);
		dest.writeInt(fenvitecCount);
		dest.writeInt(settebello);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		// Zero: the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android uses this to rebuild objects, and arrays of them, from a Parcel.
	 */
	public static final Creator<PlayerResults> CREATOR = new Creator<PlayerResults>() {
		@Override
		public PlayerResults createFromParcel(Parcel in) {
			return new PlayerResults(in);
		}

		@Override
		public PlayerResults[] newArray(int size) {
			return new PlayerResults[size];
		}
	};
}
