/*
 * Supplies one list row per candidate group. Each row holds a text line with the picked card's
 * label followed by the labels of the other cards, a small icon of the picked card, and a strip
 * image of the other cards. Images come from the card resources of the deck stored in "pref_deck"
 * (default 1). Each strip is drawn on the first request for its row and kept in cardBitmaps, which
 * is sized from the group count at construction.
 */
package app.fenvitec.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.render.TextureLoader;
import app.game2.Solution;
import app.fenvitec.render.Card;

import com.ixteto.fenvitec15.R;

import java.util.LinkedList;

class TakenCardsAdapter extends BaseAdapter {

	private final Activity activity;
	private final LinkedList<Solution> groups;//should not be null
	private final Card pickedCard;
	/**
	 * Shared by all adapters and created on first use in renderGroupBitmap.
	 */
	private static Paint paint;
	private final Bitmap takingIcon;    //icon for picked card
	private final Bitmap[] cardBitmaps; //cached bitmaps of the taken cards, one per row

	TakenCardsAdapter(@NonNull Activity act, @NonNull Card picked, @NonNull LinkedList<Solution> g)
	{
		activity = act;
		groups = g;
		pickedCard = picked;

		cardBitmaps = new Bitmap[g.size()];
		for (int i = 0; i < g.size(); i++)
			cardBitmaps[i] = null;

		BitmapDrawable cardback = (BitmapDrawable) ContextCompat.getDrawable(activity, TextureLoader.getCardResId(PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_deck", 1), picked.id));
		if (cardback != null)
		{
			// Scaled to a fixed 45 by 70 pixels; if the drawable cannot be loaded, the icon stays
			// null and the rows show no icon.
			takingIcon = Bitmap.createScaledBitmap(cardback.getBitmap(), 45, 70, false);
		}
		else
			takingIcon = null;
	}

	private Bitmap renderGroupBitmap(@NonNull Solution group)
	{
		float cardHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88.0f, activity.getResources().getDisplayMetrics());
		float cardWidthPx = cardHeightPx / 1.5555556f;	// card height / width ratio
		// Width counts every card of the group, the picked one included. Example: 88 dp at density
		// 2 is 176 px high, each slot is 176 / 1.5555556 ≈ 113.1 px wide, so three cards give w =
		// 339.
		final int w = (int) (group.cards.size() * cardWidthPx);
		final int h = (int) cardHeightPx;	// Height of the card possibly scaled
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);    // Create a new ARGB buffer of the computed size;
		Canvas canvas = new Canvas(bm);    // Create a new canvas where to draw everything
		// Compute the area on which to render each card bitmap
		Rect cardInBitmapRect = new Rect(0, 0, (int) cardWidthPx, h);

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		int prefDeck = PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_deck", 1);
		Resources resources = activity.getResources();

		for (Card card : group.cards) {
			if (card.id == pickedCard.id)
				continue; // skip the picked card
			Bitmap cardBitmap = BitmapFactory.decodeResource(resources, TextureLoader.getCardResId(prefDeck, card.id));
			Rect inSrcRect = new Rect(0, 0, cardBitmap.getWidth(), cardBitmap.getHeight());
			canvas.drawBitmap(cardBitmap, inSrcRect, cardInBitmapRect, paint);
			// Each next card starts (int)(cardWidthPx + 1) pixels further right, which is 114 in
			// the example above, leaving about a one-pixel gap.
			cardInBitmapRect.left += (int) (cardWidthPx + 1);
			cardInBitmapRect.right += (int) (cardWidthPx + 1);
			// Recycled right after drawing, since only the composed strip is kept.
			cardBitmap.recycle();
		}
		return bm;
	}

	@Override
	public int getCount() {
		return groups.size();//can be empty
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {

		String row;
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.soloutionrow, parent, false);
		}

		Solution group = groups.get(position);
		// For a picked card labelled A and a group {A, B, C}, the text becomes "A: B, C"; the
		// picked card is matched by id and left out.
		StringBuilder builder = new StringBuilder(pickedCard.label).append(": ");
		boolean first = true;

		for (Card card : group.cards) {
			if (card.id == pickedCard.id)
				continue;
			if (first) {
				first = false;
			} else
				builder.append(", ");
			builder.append(card.label);
		}

		// Built once per position and then reused, so a row shown again is not redrawn.
		if (cardBitmaps[position] == null)
			cardBitmaps[position] = renderGroupBitmap(group);

		row = builder.toString();
		((TextView) rowView.findViewById(R.id.takencardstext)).setText(row);
		((ImageView) rowView.findViewById(R.id.card_taking)).setImageBitmap(takingIcon);
		((ImageView) rowView.findViewById(R.id.cards_taken)).setImageBitmap(cardBitmaps[position]);

		return rowView;
	}
}
