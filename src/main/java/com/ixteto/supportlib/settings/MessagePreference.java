/*
 * Shows the preference's summary in an alert dialog with an OK button when clicked, titled when a
 * title is known. Both texts are resolved once in the constructor from resource references in the
 * XML attributes.
 */
package com.ixteto.supportlib.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

public final class MessagePreference extends Preference
{
    private String title = null;
    private String summary = null;

    public MessagePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Zero comes back when the attribute is missing or is not a resource reference, so the
        // title stays null and the dialog is shown untitled.
        final int titleResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", 0);
        if (titleResourceId != 0) {
            this.title = context.getString(titleResourceId);
        }

        final int summaryResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "summary", 0);
        if (summaryResourceId != 0) {
            this.summary = context.getString(summaryResourceId);
        }
    }

    @Override
    protected void onClick()
    {
        super.onClick();

        // A null listener makes OK only dismiss the dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext())
            .setMessage(this.summary)
            .setPositiveButton(android.R.string.ok, null)
        ;

        if (this.title != null) {
            dialog.setTitle(this.title);
        }

        dialog.show();
    }
}
