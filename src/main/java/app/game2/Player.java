/*
 * Holds one seat's hand, captured pile and score fields. chooseCard makes the automatic move: it
 * copies the hand and has GameState.computeCaptures list captures for the first level+1 cards. It
 * plays the card with the highest-valued capture, or else the card of smallest scale. updateScore
 * recounts the taken pile into suit-1, seven and per-suit prime totals.
 */
package app.game2;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.fenvitec.render.Card;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Class that represent players of the game.
 */
public class Player {

  /**
   * Indexed by rank − 1 for ranks 1–10, e.g. rank 7 gives 21, rank 6 gives 18 and rank 1 gives 16.
   */
  private static final int[] primeScores = {16,12,13,14,15,18,21,10,10,10};
  /**
   * Only rank 7 scores, with 7 points.
   */
  private static final int[] primeScoresWith7 = {0,0,0,0,0,0,7,0,0,0};
  public int primeScore;
  public int diamondCount;
  public int sweepCount;
  public int takenSize;
  public int primePoints;
  public int coinPoints;
  public int cardPoints;
  public int hasDiamondSeven;
  public int roundPoints;
  public String name;
  public final ArrayList<Card> hand = new ArrayList<>();

  final ArrayList<Card> taken = new ArrayList<>();
  public float pileY = 0;
  public float pileX = 0;

  //Type of player: 0 = seat not in play
  public int type = 0;
  public int position = 0;

  public int totalPoints = 0;

  Player() {
  }

  public Card chooseCard() {

    GameState state = GameState.getInstance();

    final Card[] playerCards;
    synchronized (hand) {
      // Sized to the hand, so skipped null entries leave null slots at the end.
      playerCards = new Card[hand.size()];
      int cardsFound = 0;
      for(Card card : hand) {
        if(card==null) {
          continue;
        }
        playerCards[cardsFound] = card;
        ++cardsFound;
      }
    }
    //For each card on hand
    @SuppressWarnings("unchecked")
    final LinkedList<Solution>[] solutions = new LinkedList[playerCards.length];

    for(int c = 0; c< solutions.length; ++c) {
      solutions[c] = new LinkedList<>();
    }

    //Find all the possible capturing combinations for the cards on hand, up to the level
    for(int cnum = 0; cnum<=state.getLevel() && cnum<playerCards.length; ++cnum) {
      state.computeCaptures(playerCards[cnum], solutions[cnum]);
    }

    //pick the card with the best valued solution
    float maxValue = 0;
    // maxValue starts at 0 and the test is strict, so no solution worth 0 or less ever picks a
    // card.
    int cardToPlay = -1;
    for(int cnum = 0; cnum<solutions.length; ++cnum) {
      for(int sol = 0; sol<solutions[cnum].size(); ++sol) {
        if(solutions[cnum].get(sol).value > maxValue) {
          cardToPlay = cnum;
          maxValue = solutions[cnum].get(sol).value;
        }
      }
    }
    if(cardToPlay < 0) {
      // Needs a non-empty hand with a non-null first entry. Ties keep the earlier card.
      float minScale = playerCards[0].scale;
      cardToPlay = 0;
      for(int cnum = 1; cnum<playerCards.length; ++cnum) {
        if(playerCards[cnum] != null && playerCards[cnum].scale < minScale) {
          minScale = playerCards[cnum].scale;
          cardToPlay = cnum;
        }
      }
    }
    return playerCards[cardToPlay];
  }

  /**
   * name, type, position, roundPoints and totalPoints survive a reset.
   */
  void reset() {
    synchronized (hand) {
      hand.clear();
    }
    synchronized (taken) {
      taken.clear();
    }
    hasDiamondSeven = 0;
    primePoints = 0;
    coinPoints = 0;
    cardPoints = 0;
    sweepCount = 0;
    primeScore = 0;
    diamondCount = 0;
    takenSize = 0;
  }

  @Override
  public String toString() {
    return name + " cards:" + hand.size() + " taken cards:" + taken.size() + " position:" + position + " type:" + type;
  }

  public void updateScore(Context context) {
    boolean prime7 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_bool_primewith7", true);
    int[] cardValues = prime7 ? primeScoresWith7 : primeScores;
    hasDiamondSeven = 0;
    diamondCount = 0;
    primeScore = 0;

    int [] suitPrimeScore = {0, 0, 0, 0};
    synchronized (taken) {
      takenSize = taken.size();
      for (final Card card : taken) {
        if (card.suit == 1) {
          ++diamondCount;
          if (card.rank == 7) {
            hasDiamondSeven = 1;
          }
        }
        // Keeps, for each suit, the highest table value among taken cards. Ranks must be 1–10 and
        // suits 0–3.
        suitPrimeScore[card.suit] = Math.max(cardValues[card.rank - 1], suitPrimeScore[card.suit]);
      }
    }
    // With the sevens table, sevens taken in two suits give 14, and no suit is required.
    if(prime7) {
      //Add the max for each suit
      primeScore += suitPrimeScore[0] + suitPrimeScore[1] + suitPrimeScore[2] + suitPrimeScore[3];
    } else {
      //Add only if all 4 suits have at least one card
      if(suitPrimeScore[0] > 0 && suitPrimeScore[1] > 0 && suitPrimeScore[2] > 0 && suitPrimeScore[3] > 0) {
        // E.g. best cards 7, 6, 1, 1 across the four suits give 21+18+16+16 = 71. If any suit is
        // missing, nothing is added.
        primeScore += suitPrimeScore[0] + suitPrimeScore[1] + suitPrimeScore[2] + suitPrimeScore[3];
      }
    }
  }
}
