/*
 * A settings row that shows a preview image of the chosen card deck and, when tapped, opens
 * CardDeckSelectionActivity. The preview is read from the default shared preferences under this
 * preference's own key each time the row is bound. A tap starts the activity through the launcher
 * of the fragment held in fragmentRef. The fragment's onCreatePreferences fills fragmentRef; until
 * then taps only run the base click handling.
 */
package com.ixteto.fenvitec15.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.ixteto.fenvitec15.settings.deckselection.CardDeckSelectionActivity;
import com.ixteto.fenvitec15.settings.deckselection.DeckAdapter;

import com.ixteto.fenvitec15.R;

import java.lang.ref.WeakReference;

public class DeckSelectionPreference extends Preference {

    /**
     * Holding the fragment weakly means this row does not keep it reachable. The initial empty
     * reference makes onClick return early.
     */
    public WeakReference<FenvitecPreferencesFragment> fragmentRef = new WeakReference<>(null);

    {
        // The instance initializer runs in every constructor, so all four get the widget layout
        // that contains R.id.deck_preview.
        setWidgetLayoutResource(R.layout.deck_preference_widget);
    }

    public DeckSelectionPreference(Context context) {
        super(context);
    }

    public DeckSelectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeckSelectionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeckSelectionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ImageView v = holder.itemView.findViewById(R.id.deck_preview);

        if(v != null) {
            int deckType = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getKey(), 1);

            // Indexes outside deckImages, such as -1 or deckImages.length, fall back to image 0. A
            // missing value falls back to image 1 through the default above.
            deckType = (deckType < 0 || deckType >= DeckAdapter.deckImages.length) ? 0 : deckType;

            v.setImageResource(DeckAdapter.deckImages[deckType]);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        Context c = getContext();
        FenvitecPreferencesFragment f = fragmentRef.get();

        // The activity is not launched once the fragment is gone or has already saved its state.
        if(f == null || f.isStateSaved()) {
            return;
        }

        Intent i = new Intent(c, CardDeckSelectionActivity.class);

        // The result goes to the fragment's onSettingsReturned, which rebinds the rows so this
        // preview picks up the new deck.
        f.activityLauncher.launch(i);
    }
}
