/*
 * Changes only the click behaviour of a plain preference; all four constructors pass straight to
 * the base, so it can be inflated from XML with any style arguments.
 */
package com.ixteto.fenvitec15.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.ixteto.fenvitec15.R;

/** Preference that shows its title and summary in a dialog when clicked */
public class MessagePreference extends Preference {

    public MessagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MessagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagePreference(Context context) {
        super(context);
    }

    /**
     * Builds a fresh dialog on every click, so a summary changed in code shows the next time; OK
     * only dismisses, and nothing is persisted.
     */
    @Override
    protected void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AppTheme_Dialog);
        builder.setTitle(getTitle());
        builder.setMessage(getSummary());
        builder.setPositiveButton(android.R.string.ok,null);
        AlertDialog dlg=builder.create();
        dlg.show();
    }
}
