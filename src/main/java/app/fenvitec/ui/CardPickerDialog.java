/*
 * Shows the candidate groups as a list in a dialog that has no title and cannot be cancelled, and
 * forwards the chosen row to the listener given to setItemClickListener. setCards may run before
 * or after the view exists, because the adapter is attached by whichever of the two runs second. A
 * dismissal without a row click still reports position 0, with a null adapter view, to that
 * listener.
 */
package app.fenvitec.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.game2.Solution;
import app.fenvitec.render.Card;

import java.util.LinkedList;

/**
 * Implements a dialog to choose between the groups of cards to take with the picked card.
 */
public class CardPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	private ListView listView = null;
	private TakenCardsAdapter adapter = null;
	private boolean itemClicked = false;
	private AdapterView.OnItemClickListener itemClickListener = null;

	@Override
	public @NonNull View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
									  Bundle savedInstanceState)
	{
		listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		requireDialog().setCancelable(false);
		Window window = requireDialog().getWindow();
		if (window != null)
			window.requestFeature(Window.FEATURE_NO_TITLE);
		requireDialog().setOnDismissListener(this);
		// Reset here so that a dialog shown again falls back to the default only when no row is
		// clicked.
		itemClicked = false;
		return listView;
	}

	@Override public void onDismiss(@NonNull DialogInterface dialog)
	{
		if (!itemClicked && itemClickListener != null) {
			itemClickListener.onItemClick(null, getView(), 0, 0);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (itemClickListener != null)
			itemClickListener.onItemClick(adapterView, view, position, id);
		// Must be set before dismiss, because onDismiss checks it to avoid a second report.
		itemClicked = true;
		// Skips dismiss when the fragment is already being removed.
		if (!isRemoving())
			dismiss();

	}

	public void setCards(@NonNull Activity activity, @NonNull Card pickedCard, @NonNull LinkedList<Solution> groups)
	{
		adapter = new TakenCardsAdapter(activity, pickedCard, groups);
		if(listView != null) {
			listView.setAdapter(adapter);
		}
	}
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}
}
