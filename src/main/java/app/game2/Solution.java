package app.game2;

import app.fenvitec.render.Card;

import java.util.ArrayList;

/**
 * Class that represent a fenvitec solution:
 * a combination of cards whose ranks sum to 15.
 */
public class Solution {

  public final ArrayList<Card> cards = new ArrayList<>();
  public float value;

  /**
   * Order does not matter: equal size plus containment by equals().
   */
  public boolean sameCardsAs(Solution s2) {
    if(this.cards.size() != s2.cards.size()) {
      return false;
    }
    for(Card card : this.cards) {
      if(!s2.cards.contains(card)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder sol = new StringBuilder("Solution: {");
    for(Card card : cards) {
      sol.append(card.label).append(", ");
    }
    return sol.toString();
  }
}
