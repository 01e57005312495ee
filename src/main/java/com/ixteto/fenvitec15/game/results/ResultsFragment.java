/*
 * A dialog fragment that shows the results of a hand or of a whole match for four players, in a
 * list with a detail dialog for each player. onCreate reads the "part" flag, has each player in
 * GameSettings.INSTANCE compute its score, and loads it into a PlayerResult. onStart posts
 * populateResults to the main-thread handler; that method finds the highest total, attaches a
 * ResultsAdapter once, and, for a finished match outside part mode, posts a dialog naming the
 * leaders. Clicking a row opens that player's detail dialog, and dismissing the fragment reports
 * partMode to a parent ResultsHost.
 */
package com.ixteto.fenvitec15.game.results;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import state.GameSettings;
import state.Player;

import dialogs.DialogBuilder;

import screens.ResultsHost;

import app.R;

import java.util.Locale;

public class ResultsFragment extends AppCompatDialogFragment {

    public static final String FRAGMENT_TAG = "resdlgtag";
    /**
     * Set from the "part" argument; it selects the shorter detail text and stops the end-of-match
     * message.
     */
    private boolean partMode = false;
    /**
     * Built in onCreate with exactly four entries, indexed by player slot, and the click listener
     * uses the same index.
     */
    private PlayerResult[] results = null;
    /**
     * Stays null until populateResults attaches the list, so a non-null value also marks the list
     * as already filled.
     */
    private ResultsAdapter adapter = null;
    // CTRL: handler su cui postare i vari messaggi
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * CTRL: classe interna che fornisce il listener di click associato alle righe del recyclerview
     */
     class ResultClickListener implements View.OnClickListener {
         @Override
         public void onClick(View view) {
             // indice della riga dal tag della vista
             int index = (Integer) view.getTag();
             // verifica che non sconfini
             GameSettings gs = GameSettings.INSTANCE;
             // index < 4 is tested before getPlayer, so an out-of-range tag never reaches it; rows
             // of players whose score is zero open no dialog.
             if (index < 4 && gs.getPlayer(index).score != 0) {
                 PlayerResult rem = getResults(ResultsFragment.this)[index];
                 showResult(ResultsFragment.this, rem);
             }
         }
    }

    /**
     * Static bridges that the inner click listener uses to reach the array and the private dialog
     * method.
     */
    static PlayerResult[] getResults(ResultsFragment frg) {
        return frg.results;
    }
    static void showResult(ResultsFragment frg, PlayerResult res) {
        frg.showResultDialog(res);
    }

    private void showTextDialog(String text) {
        showMessageDialog(text);
    }

    /**
     * In part mode the text carries cards, coins and primiera, and adds the point string only when
     * settebello is above zero; otherwise each count gets a plural word for "card" chosen by its
     * own count.
     */
    private void showResultDialog(PlayerResult res) {
        // nel caso di parte mode cambia
        String str;
        if (partMode) {
            str = getString(
                    R.string.result_part_cards,
                    res.cards,
                    res.coins,
                    res.primiera,
                    ((res.settebello > 0) ? getString(R.string.point) : "")
            );
        }
        else {
            str = String.format(
                    Locale.getDefault(),
                    getString(R.string.result_game_cards),
                    /* giocatore */      res.player,
                    /* carte */          res.cards,
                    /* plurale */        getResources().getQuantityString(common.R.plurals.carta, res.cardsCount, res.cardsCount),
                    /* denari */        res.coins,
                    /* plurale */        getResources().getQuantityString(common.R.plurals.carta, res.coinsCount, res.coinsCount),
                    /* scope */         res.scope,
                    /* plurale */        getResources().getQuantityString(common.R.plurals.carta, res.scopeCount, res.scopeCount),
                    /* prima */         res.primiera,
                    /* sette bello */   res.settebello
                );
        }
        // visualizza nuovi risultati
        Context ctx = getContext();
        // The dialog is skipped once the fragment is detached, its state is saved, or it has no
        // context.
        if (!isDetached() && !isStateSaved() && ctx != null) {
            new DialogBuilder(ctx)
                .setPositiveButton(android.R.string.ok, null)
                .setTitleText(res.name)
                .setMessage(str)
                .show();
        }
    }

    /**
     * Same guard as showResultDialog, with every exception caught and only printed, so a failure
     * to show the message never leaves this method.
     */
    private void showMessageDialog(String str) {
        Context context;
        try {
            context = getContext();
            if (!isStateSaved() && !isDetached() && context != null) {
                new DialogBuilder(context)
                        .setTitleRes(R.string.print_scores)
                        .setMessage(str)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // la gerarchia di viste del dialog
        return inflater.inflate(R.layout.dlg_partita_terminata, container);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final Bundle args = getArguments();
        if (args != null) {
            // Defaults to false when the argument is absent, and also when no arguments were set
            // at all.
            partMode = args.getBoolean("part", false);
        }

		GameSettings gs = GameSettings.INSTANCE;

        // Scores are computed here, before any view exists, so the list and the click dialogs read
        // the same snapshot.
        results = new PlayerResult[4];
        // popola l'array di risultati effettuando il parsing
        for (int i = 0; i < 4; ++i) {

            Player pg = gs.getPlayer(i);
            // calcola i punteggi della squadra
            pg.computeScore();

            // crea gli elementi necessari alla visualizzazione del
            // loro status
            PlayerResult result = new PlayerResult();
            // Loaded after computeScore, so the result reads the score just computed.
            result.load(pg);
            results[i] = result;
        }
    }

    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
        Fragment fragment = getParentFragment();
        // Only a parent fragment that implements ResultsHost is told; it learns whether this was a
        // hand or a match.
        if (fragment instanceof ResultsHost)
            ((ResultsHost)fragment).onResultsDismissed(partMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation leaves the host activity for its parent and consumes the event.
            NavUtils.navigateUpFromSameTask(requireActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The adapter's pausable, when present, follows the fragment's pause and resume.
        if (adapter != null && adapter.pausable != null)
            adapter.pausable.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && adapter.pausable != null)
            adapter.pausable.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so that it runs after onStart returns, once onViewCreated has set up the list.
        // populateResults checks the state again, and fills the list only once.
        handler.post(this::populateResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.rec_list);
        if (recyclerView != null) {
            // Animations are turned off and the size is left variable, because the adapter is
            // attached later, in populateResults.
            recyclerView.setHasFixedSize(false);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    private void populateResults() {
        // Returns early once state is saved or the fragment is detached, because the posted call
        // can run after either.
        if (isDetached() || isStateSaved())
            return;
        FragmentActivity a = getActivity();
        View v = getView();
        // verifica che non stia venendo distrutto, o che la lista non sia gia' popolata
        if (results == null || adapter != null || isRemoving() || v == null || a == null)
            return;
        //
        // determina qual e' il giocatore che ha vinto
        //
        int maggioreTot = 0;
        // The maximum starts at 0, so with totals 5, 8, 8, 3 it becomes 8, while all totals at
        // zero or below leave it at 0.
        for (PlayerResult r : results) {
            if (r.total > maggioreTot)
                maggioreTot = r.total;
        }

        Resources res = getResources();
        StringBuilder msg = new StringBuilder(res.getString(R.string.totalone_player));
        // Every player whose total equals the maximum is listed, so ties name each player on a new
        // indented line, e.g. both players with 8.
        for (PlayerResult r : results)
            if (r.total == maggioreTot)
                msg.append("\n ").append(r.name);

        //
        // collega il recyclerview con i dati di giocata
        //
        RecyclerView recyclerView = v.findViewById(R.id.rec_list);
        ResultClickListener resultClickListener = new ResultClickListener();
        // Storing the adapter here makes any later populateResults call return early, so the list
        // is filled only once.
        recyclerView.setAdapter(adapter = new ResultsAdapter(this, resultClickListener, maggioreTot, results, partMode));

        //
        // ora manda il messaggio di fine partita
        //
        if (GameSettings.INSTANCE.matchOver && !partMode) {
            final String str = msg.toString();
            // Posted again so the end-of-match dialog opens only after the list has been attached.
            handler.post(() -> ResultsFragment.this.showTextDialog(str));
        }
    }

    /**
     * The "part" flag is passed through the arguments so that onCreate can read it back when the
     * fragment is recreated.
     */
    public static ResultsFragment createInstance(Context context, boolean partita) {
        ResultsFragment d = new ResultsFragment();
        // crea il bundle
        final Bundle args = new Bundle();
        args.putBoolean("part", partita);
        // aggiungilo
        d.setArguments(args);
        // e' un dialog
        return d;

    }

}
