/*
 * A preference that lets the user pick one of several images from a dialog and stores the chosen
 * index as an int under its key. The constructor reads labels from the android entries attribute
 * and drawable ids from a custom imgs attribute. onClick shows them through ImageArrayAdapter, and
 * onImageChosen saves the index and calls notifyChanged, so onBindViewHolder redraws the thumbnail
 * from the stored value.
 */
package com.ixteto.fenvitec15.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.ixteto.fenvitec15.R;

public class ImgPreference extends Preference {

    private final String[] labels;

    private final int[] images;

    private void onImageChosen(int pWhich){
        // Save the val
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putInt(getKey(), pWhich)
                .apply();
        // notifyChanged triggers a rebind, which makes onBindViewHolder read the new index and
        // swap the thumbnail.
        notifyChanged();

        final String key=getKey();
        // Only the deck preference has follow-up advice, and only for indices 2 and 4; other
        // choices save silently.
        if ("pref_deck".equals(key)){
            if (pWhich==2){
                /* Show the advice about the French deck */
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext(),R.style.AppTheme_AlertDialog);
                builder2.setTitle(R.string.settings_deck_french);
                builder2.setMessage(R.string.deckfrench_advice);
                builder2.setIcon(android.R.drawable.ic_dialog_alert);
                builder2.setPositiveButton(android.R.string.ok,null);
                builder2.show();
            }else if (pWhich==4){
                /* Show the advice about the Lombard deck */
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext(),R.style.AppTheme_AlertDialog);
                builder2.setTitle(R.string.settings_deck_lombarde);
                builder2.setMessage(R.string.deckmilan_advice);
                builder2.setIcon(android.R.drawable.ic_dialog_alert);
                builder2.setPositiveButton(android.R.string.ok,null);
                builder2.show();
            }
        }
    }

    @Override
    protected void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AppTheme_AlertDialog);
        builder.setTitle(getTitle());

        ArrayAdapter<String> adapter = new ImageArrayAdapter(getContext(), labels, images);

        builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onImageChosen(which);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder pHolder) {
        super.onBindViewHolder(pHolder);
        ImageView img= pHolder.itemView.findViewById(R.id.preferences_img_imgview);
        if (img!=null){
            final int code = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getKey(),0);
            // An index outside the images array falls back to 0; with five images, a stored 7
            // shows the first one.
            final int concreteCode = (code<0 || code>=images.length ? 0 : code);
            img.setImageResource(images[concreteCode]);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The XML default is written only when no value was persisted yet, so an existing choice
        // is kept.
        if (!restorePersistedValue){
            persistInt((Integer)defaultValue);
        }
    }

    public ImgPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources res=context.getResources();

        /* layout for description */
        setWidgetLayoutResource(R.layout.layout_imgpreferences);

        // Each entry may be a string resource reference or a literal; literals come back from
        // getString, and a null becomes an empty label. The entries attribute must be present,
        // since -1 is not a valid array id.
        TypedArray ta=res.obtainTypedArray(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", -1));
        labels=new String [ta.length()];
        for(int i=0;i<ta.length();i++){
            final int resId =ta.getResourceId(i,-1);
            if (resId==-1){
                labels[i]=ta.getString(i);
                if (labels[i]==null) labels[i]="";
            }else{
                labels[i]=res.getString(resId);
            }
        }
        ta.recycle();

        // Image ids come from the custom imgs attribute; an item that is not a resource yields -1
        // rather than a drawable.
        ta=res.obtainTypedArray(attrs.getAttributeResourceValue("http://ixteto.com/res", "imgs", -1));
        images=new int[ta.length()];
        for(int i=0;i<ta.length();i++){
            images[i]=ta.getResourceId(i,-1);
        }
        ta.recycle();
    }
}
