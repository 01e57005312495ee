/*
 * Extends the plain string list adapter so each row of a selection dialog shows an image to the
 * left of its label. images[position] pairs with the label at the same position, so images needs
 * at least as many entries as there are labels.
 */
package com.ixteto.fenvitec15.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

class ImageArrayAdapter extends ArrayAdapter<String> {
    private final int[] images;

    ImageArrayAdapter(Context pContext,String[] pLabels,int[] pImages){
        super(pContext, android.R.layout.select_dialog_item,pLabels);
        this.images=pImages;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View inflatedView = super.getView(position, convertView, parent);

        TextView textView = inflatedView.findViewById(android.R.id.text1);
        textView.setText(getItem(position));
        textView.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
        // 12dp converted to pixels for the current screen density.
        textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));

        return inflatedView;
    }
}
