/*
 * Holds the single shared game: deck, four seats, the cards on the table, stats and the settings
 * kept in preferences. A round begins with startRound, which shuffles, resets seats and lays four
 * table cards. deal then gives three cards to each seat whose type is not 0, and nextPlayer
 * advances turns. playCard moves a card from hand to table, and capture moves it from table to a
 * seat's taken pile. computeCaptures, through the recursive collectCombinations, lists the sets of
 * table cards that reach 15 with the played card.
 */
package app.game2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.ixteto.fenvitec15.R;

import app.fenvitec.render.Card;
import app.fenvitec.render.Transform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public final class GameState {

  private static volatile GameState instance;

  public int pointsToWin = 11;
  public int speed = 1;
  public final Deck deck = new Deck();
  private final Player[] players = new Player[4];
  public final ArrayList<Card> table = new ArrayList<>();
  private int level = 2;

  public final GameStats stats = new GameStats();

  public boolean roundStarted = false;
  public int firstPlayer = 0;
  public int currentPlayer = 0; //Current active player
  private int activePlayers = 0;
  private int roundState = 0;

  private GameState() {
    for(int i = 0; i < 4; ++i) {
      players[i] = new Player();
    }
  }

  public static synchronized GameState getInstance() {
    if(instance == null) {
      instance = new GameState();
    }
    return instance;
  }

  public final Player getPlayer(final int id) {
    return players[id];
  }

  public synchronized void deal() {
    for(int i = 0; i < 3; ++i) {
      for(int p = 0; p < 4; ++p) {

        // Deals round-robin from seat 0 to seat 3 on each of the three passes.
        if(players[p].type == 0) {
          continue;
        }
        // Once the pile is empty draw returns null. moveToFront ignores it, but the null still
        // goes into the hand.
        Card card = deck.draw();
        deck.moveToFront(card);
        synchronized (players[p].hand) {
          players[p].hand.add(card);
        }
      }
    }
  }

  public void startRound() {
    // Set to 3 so the first nextPlayer call wraps to seat 0, or to the next seat whose type is not
    // 0.
    currentPlayer = 3;
    deck.shuffle();

    activePlayers = 0;
    for(int i = 0; i < 4; ++i) {
      players[i].reset();
      if(players[i].type != 0) {
        ++activePlayers;
      }
    }

    synchronized (table) {
      table.clear();
      for(int i = 0; i < 4; ++i) {
        Card card = deck.draw();
        deck.moveToFront(card);
        table.add(card);
      }
    }
    roundState = 1;
  }

  public synchronized void nextPlayer() {
    // Needs at least one seat with a nonzero type; otherwise this loop never ends. E.g. from seat
    // 1, with seat 2 at type 0, it stops at seat 3.
    do {
      //get next player
      ++currentPlayer;
      currentPlayer = (currentPlayer % 4);
      //skip seats that are not in play
    } while(players[currentPlayer].type == 0);
  }

  public int hasCardsRemaining() {
    // Yields 1 while any hand holds a card or the draw pile is not empty, else 0. The result is
    // also left in roundState.
    roundState = 0;
    for(int i = 0; i < 4; ++i) {
      if(!players[i].hand.isEmpty()) {
        roundState = 1;
      }
      if(roundState == 1) {
        break;
      }
    }
    if(!deck.isEmpty()) {
      roundState = 1;
    }
    return roundState;
  }

  public boolean isRoundOver() {
    // True only when the table is empty and cards remain in the draw pile or in some hand.
    return (table.isEmpty() && !deck.isEmpty())
      || (table.isEmpty() && (!players[0].hand.isEmpty()
        || !players[1].hand.isEmpty()
        || !players[2].hand.isEmpty()
        || !players[3].hand.isEmpty()));
  }

  public final int getLevel() {
    return level;
  }

  public int countActivePlayers() {
    // Unlike activePlayers, seat 0 counts here whatever its type, so the result is 1 to 4.
    int count = 1; //First is always active
    count += (getPlayer(1).type == 0 ? 0 : 1);
    count += (getPlayer(2).type == 0 ? 0 : 1);
    count += (getPlayer(3).type == 0 ? 0 : 1);
    return count;
  }

  public final Player getCurrentPlayer() {
    return players[currentPlayer];
  }

  /**
   * Depth-first search over subsets of the table, where sum is the rank total of selected. A card
   * that brings the total to exactly 15 closes a solution; a smaller total recurses on a copy of
   * the table without that card; larger totals are skipped. E.g. a played 7 against 3, 5 and 8
   * yields {8,7} and {5,7,3}. The same set reached in another pick order is dropped by the
   * sameCardsAs check.
   */
  private void collectCombinations(LinkedList<Solution> solutions, Set<Card> table, Set<Card> selected, int sum) {

    boolean sameSolution;
    for(Card nextCard : table) {
      int newSum = sum + nextCard.rank;
      if(newSum == 15) {

        //We have a solution
        Solution solution = new Solution();
        solution.cards.add(nextCard);
        // value sums the scale of each card in selected: the played card and earlier picks, but
        // not the closing card.
        solution.value = 0f;
        for(Card card : selected) {
          solution.cards.add(card);
          solution.value += card.scale;
        }
        // Bonus when the capture clears the whole table, the played card too if it lies there
        if(solution.cards.containsAll(this.table)) {
          // For example, a 5 taking the only card on the table, a 10, earns the bonus.
          solution.value += 2;
        }
        //Has it already been found?
        sameSolution = false;
        for(Solution found : solutions) {
          if(solution.sameCardsAs(found)) {
            sameSolution = true;
            break;
          }
        }
        if(!sameSolution) {
          //No solution found yet
          solutions.add(solution);
        }
      }
      else if(newSum < 15){
        //Add current card and move into next iteration until we find a solution
        Set<Card> newTable = new HashSet<>(table);
        newTable.remove(nextCard);

        //Move into next iteration
        selected.add(nextCard);
        collectCombinations(solutions, newTable, selected, newSum);
        // selected is shared by the whole search, so removing the card restores it for the next
        // sibling.
        selected.remove(nextCard);
      }
      //else continue with next cards on the table
    }
  }

  public synchronized void capture(int playerId, final Card card) {
    synchronized (table) {
      table.remove(card);
    }
    synchronized (players[playerId].taken) {
      players[playerId].taken.add(card);
    }
  }

  public void setTeamMode(int mode) {
    // Mode 3 fills seats 1 and 3, mode 4 fills seats 1–3, and any other value fills only seat 2.
    // Seat 0's type is never set here.
    if(mode == 3) {
      getPlayer(1).type = 2;
      getPlayer(2).type = 0;
      getPlayer(3).type = 2;
    } else if(mode == 4) {
      getPlayer(1).type = 2;
      getPlayer(2).type = 2;
      getPlayer(3).type = 2;
    } else {
      getPlayer(1).type = 0;
      getPlayer(2).type = 2;
      getPlayer(3).type = 0;
    }
  }

  public void saveState(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();

    editor.putString("kp0", getPlayer(0).name);
    editor.putString("kp1", getPlayer(1).name);
    editor.putString("kp2", getPlayer(2).name);
    editor.putString("kp3", getPlayer(3).name);

    editor.putInt("kl1", getPlayer(1).type);
    editor.putInt("kl2", getPlayer(2).type);
    editor.putInt("kl3", getPlayer(3).type);

    editor.putInt("pref_level_i", level);
    editor.putInt("pref_point_win_i", pointsToWin);
    editor.putInt("pref_speed_i", speed);
    editor.putInt("pref_first_player", firstPlayer);
    editor.apply();
  }

  public void computeCaptures(final Card card, final LinkedList<Solution> solutions) {
    solutions.clear();
    if(card==null) {
      return;
    }

    Set<Card> tableCards = new HashSet<>();

    //Let's find all cards on the table
    synchronized (table) {
      for(final Card tableCard : table) {
        //if not itself and rank 15 or lower
        if(tableCard.rank<=15 && card.id != tableCard.id) {
          tableCards.add(tableCard);
        }
      }
    }
    Set<Card> selected = new HashSet<>();

    selected.add(card);

    collectCombinations(solutions, tableCards, selected, card.rank);
  }

  public void setLevel(int i) {
    level = i;
  }

  public synchronized void playCard(int playerId, Card card) {
    synchronized (players[playerId].hand) {
      players[playerId].hand.remove(card);
    }
    synchronized (table) {
      table.add(card);
    }
    deck.moveToFront(card);
    card.state = Transform.ObjectState.CARD_ON_TABLE;
  }

  public void loadState(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Defaults match the field initialisers and the last branch of setTeamMode (types 0, 2, 0), so
    // a first run behaves like a fresh instance.
    getPlayer(0).name = prefs.getString("kp0", context.getString(R.string.me));
    getPlayer(1).name = prefs.getString("kp1", context.getString(R.string.player_1));
    getPlayer(2).name = prefs.getString("kp2", context.getString(R.string.player_2));
    getPlayer(3).name = prefs.getString("kp3", context.getString(R.string.player_3));

    pointsToWin = prefs.getInt("pref_point_win_i", 11);
    level = prefs.getInt("pref_level_i", 2);
    speed = prefs.getInt("pref_speed_i", 1);
    firstPlayer = prefs.getInt("pref_first_player", 0);

    getPlayer(1).type = prefs.getInt("kl1", 0);
    getPlayer(2).type = prefs.getInt("kl2", 2);
    getPlayer(3).type = prefs.getInt("kl3", 0);

    stats.load(context);
  }
}
