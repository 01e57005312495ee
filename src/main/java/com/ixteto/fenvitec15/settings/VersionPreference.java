/*
 * A fixed settings row whose summary shows the app's version name and version code, and whose tap
 * opens an information dialog. The title is set in the instance initializer, and each constructor
 * then fills the summary from the package manager. Nothing is saved to shared preferences.
 */
package com.ixteto.fenvitec15.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.ixteto.fenvitec15.R;

public class VersionPreference extends Preference {

    {
        setTitle(R.string.version_title);
    }

    public VersionPreference(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initVersionSummary(context);
    }

    public VersionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initVersionSummary(context);
    }

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        initVersionSummary(context);
    }

    public VersionPreference(Context context) {
        super(context);

        initVersionSummary(context);
    }

    private void initVersionSummary(Context context) {
        // These defaults stay if the package lookup fails, so the summary is still formatted, for
        // example with an empty name and 0.
        String versionName = "";
        int buildCode = 0;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            versionName = pi.versionName;
            buildCode = pi.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setSummary(context.getString(R.string.version_summary_format, versionName, buildCode));

        // Setting the row non-persistent means no value is stored under its key.
        setPersistent(false);
    }

    @Override
    protected void onClick() {
        super.onClick();

        Context ct = getContext();

        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(ct, R.style.AppTheme_AlertDialog).setIcon(R.drawable.version_dialog_icon)
                .setTitle(ct.getString(R.string.version_title))
                .setMessage(ct.getString(R.string.version_dialog_message))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
