/*
 * Builds the 40 cards once in init and keeps two views of them. availableCards is the draw pile,
 * which draw takes from the front. deckOrder is the stacking order for rendering, kept with the
 * highest z at its head. shuffle refills both views from one random permutation, and moveToFront
 * lifts a card to the head while lowering the cards that were above it. init must run before
 * shuffle, because shuffle reads allCards.
 */
package app.game2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.fenvitec.render.Card;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class Deck {
  private final ConcurrentLinkedQueue<Card> availableCards = new ConcurrentLinkedQueue<>();
  /**
   * Indexed by card id 0–39, the id given to each Card in init.
   */
  public final Card[]allCards = new Card[40];

  public final LinkedBlockingDeque<Card> deckOrder = new LinkedBlockingDeque<>();
  private final Random random = new Random();

  Deck() {
  }

  public void init(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int selectedDeck = prefs.getInt("pref_deck", 0);
    for(int i = 0; i < 40; ++i) {
      allCards[i] = new Card(context, i, selectedDeck);
      deckOrder.add(allCards[i]);
    }
  }

  boolean isEmpty() {
    return availableCards.isEmpty();
  }

  synchronized void shuffle() {

    int[]shuffled = new int[40];
    int r;
    int tmp;

    for (int i = 0; i < 40; ++i) {
      shuffled[i] = i;
    }
    //move cards 4 times
    for(int times = 0; times < 4; ++times) {
      // Each pass swaps every slot with a random slot, and there are four passes over the 40
      // positions.
      for (int i = 0; i < 40; ++i) {

        r = random.nextInt(40);
        tmp = shuffled[i];
        shuffled[i] = shuffled[r];
        shuffled[r] = tmp;
      }
    }
    //Add cards to stack
    availableCards.clear();
    for (int i = 0; i < 40; ++i) {
      availableCards.add(allCards[shuffled[i]]);
    }
    //sort all to start for rendering order
    deckOrder.clear();
    float z = 0.1f;
    // Built in reverse so the first card drawn ends up at the tail. shuffled[39] gets z 0.1, and
    // shuffled[0] gets about 0.1 − 39×0.01 = −0.29.
    for(int i = 39; i >= 0; --i) {
      Card card = allCards[shuffled[i]];
      card.setPosition(card.x, card.y, z);
      deckOrder.add(card);
      z -= 0.01f;
    }
  }

  @Override
  public String toString() {

    StringBuilder deck = new StringBuilder();

    synchronized (deckOrder) {
      for (Card card : deckOrder) {
        deck.append('[').append(card.id).append(", z:").append(card.z).append(']');
      }
    }
    return deck.toString();
  }

  synchronized Card draw() {
    return availableCards.poll();
  }

  public void moveToFront(final Card card) {
    synchronized (deckOrder) {
      Card frontCard = deckOrder.peek();
      // draw returns null once the pile is empty, so that case leaves the order untouched.
      if(frontCard == null || card == null || frontCard.id == card.id) {
        return; //Already on top
      }
      float zTop = frontCard.z;
      float newPos = card.z;
      //Set the target (card) on the top
      deckOrder.remove(card);
      //move all cards over the target pushing them below it
      boolean push = true;
      // Relies on deckOrder being sorted by descending z: cards above the target drop by 0.01
      // until the first card that is not above it. E.g. z values 0.1, 0.09, 0.08 with a target at
      // 0.07 become 0.09, 0.08, 0.07, and the target takes 0.1.
      for(Card queueCard : deckOrder) {
        if(queueCard.z > newPos) {
          queueCard.setZ(queueCard.z - 0.01f);
        } else {
          push = false;
        }
        if(!push) {
          break;
        }
      }
      card.setZ(zTop);
      deckOrder.addFirst(card);
    }
  }
}
