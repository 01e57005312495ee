package com.ixteto.fenvitec15.settings.deckselection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import com.ixteto.fenvitec15.R;

public class CardDeckSelectionFragment extends Fragment
{
    /**
     * This method is invoked when the navigation button in the toolbar is pressed.
     *
     * @param view the source view
     */
    private void navigateBack(View view)
    {
        this.getParentFragmentManager().popBackStack();
    }

    public static CardDeckSelectionFragment newInstance()
    {
        return new CardDeckSelectionFragment();
    }

    /**
     * Closes the deck selection fragment.
     *
     * If the enclosing activity is a CardDeckSelectionActivity, it is closed. Otherwise, the FM backstack is popped.
     */
    void closeDeckSelection()
    {
        Activity activity = this.getActivity();
        // Only the dedicated activity is finished; calling finish when embedded would close the
        // whole host activity too.
        if (activity instanceof CardDeckSelectionActivity) {
            activity.finish();
        }
        else {
            this.getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onOptionsItemSelected, so the home button below
        // would be ignored.
        this.setHasOptionsMenu(true);
    }

    /**
     * The view is not attached to the container here; the fragment framework adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragmentLayout, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // Pop the host activity's fragment back stack
            this.getActivity().getSupportFragmentManager().popBackStack();
            // Returning true marks the press handled so it is not passed on.
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; when absent, all toolbar setup is skipped.
        if (toolbar != null) {
            if (getActivity() instanceof CardDeckSelectionActivity) {
                // When the deck selection activity is used, we don't show any toolbar
                toolbar.setVisibility(View.GONE);
            } else {
                // In all other cases, show the toolbar with a navigation button
                toolbar.setNavigationIcon(R.drawable.navigationIcon);
                toolbar.setNavigationContentDescription(R.string.navigateBackDescription);
                toolbar.setNavigationOnClickListener(v -> this.navigateBack(v));
                toolbar.setTitle(R.string.deckSelectionTitle);
            }
        }

        RecyclerView deckList = view.findViewById(R.id.deckList);
        // The list is optional as well; without it no adapter is created.
        if (deckList != null) {
            Context context = view.getContext();
            // Read from a resource so it can vary by configuration; with 3, decks fill rows of
            // three.
            int columnCount = this.getResources().getInteger(R.integer.columnCount);

            deckList.setLayoutManager(new GridLayoutManager(context, columnCount));
            deckList.setAdapter(new DeckAdapter(this));
        }
    }
}
