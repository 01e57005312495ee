/*
 * Feeds a RecyclerView with one row per deck. Each row shows the deck's preview image and its name
 * string. Both come from parallel arrays indexed by adapter position, so a position is a deck
 * number. A tap writes that number to the pref_deck preference and asks the owning fragment to
 * close.
 */
package com.ixteto.fenvitec15.settings.deckselection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.render.TextureLoader;

import com.ixteto.fenvitec15.R;

/**
 * One item per deck of TextureLoader: a card of the deck and its name. A click stores the deck in
 * pref_deck and closes the selection.
 */
public class DeckAdapter extends RecyclerView.Adapter<DeckAdapter.DeckHolder> {

    /**
     * The preview card (the ace of the first suit) of each deck, by deck number.
     */
    public static final int[] deckImages = new int[10];

    static {
        // Runs once, when the class loads: one id is asked of TextureLoader for each of the ten
        // deck numbers.
        for (int deck = 0; deck < deckImages.length; deck++) {
            deckImages[deck] = TextureLoader.getCardResId(deck, 0);
        }
    }

    /**
     * Must keep the same length and order as deckImages: getItemCount uses deckImages.length, and
     * each position also indexes this array.
     */
    private static final int[] deckNames = {
            R.string.deck_name_0, R.string.deck_name_1, R.string.deck_name_2, R.string.deck_name_3,
            R.string.deck_name_4, R.string.deck_name_5, R.string.deck_name_6, R.string.deck_name_7,
            R.string.deck_name_8, R.string.deck_name_9
    };

    /**
     * The fragment to tell once a deck has been picked.
     */
    private final CardDeckSelectionFragment fragment;

    /**
     * Caches the image and name views of one row so that binding does not search for them again.
     */
    static final class DeckHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        DeckHolder(View view) {
            super(view);
            image = view.findViewById(R.id.deck_item_image);
            name = view.findViewById(R.id.deck_item_name);
        }
    }

    public DeckAdapter(CardDeckSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public DeckHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deck_item, parent, false);
        return new DeckHolder(view);
    }

    @Override
    public void onBindViewHolder(DeckHolder holder, int position) {
        // The position is the deck number, so the image and the name come from the same deck.
        holder.image.setImageResource(deckImages[position]);
        holder.name.setText(deckNames[position]);
        holder.itemView.setOnClickListener(v -> {
            PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit()
                    .putInt("pref_deck", holder.getBindingAdapterPosition()).apply();
            // apply updates the in-memory preferences at once, so a screen that reads pref_deck
            // after closing sees the new deck.
            fragment.closeDeckSelection();
        });
    }

    @Override
    public int getItemCount() {
        // Ten decks, all always listed.
        return deckImages.length;
    }
}
