package com.ixteto.fenvitec15.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.AttributeSet;

import androidx.preference.Preference;

import common.TitleStringRes;
import common.Dialogs;
import common.IconRes;

import resources.ContentDescriptionRes;

/**
 * Shows the app version name and build code as its summary.
 */
public class VersionPreference extends Preference {

    {
        // Runs after super() and before each constructor body, so the title is set before
        // initVersionSummary runs.
        I0(ContentDescriptionRes.version_title);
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

    /**
     * If the package lookup fails, the summary still formats with an empty name and build 0. Every
     * constructor calls this, so all inflation paths show it.
     */
    private void initVersionSummary(Context context) {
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

        G0(context.getString(TitleStringRes.version_summary_format, versionName, buildCode));

        z0(false);
    }

    @Override
    protected void c0() {
        super.c0();

        Context ct = getContext();

        Dialogs.showDialog(ct, IconRes.version_dialog_icon,
                ct.getString(ContentDescriptionRes.version_title),
                ct.getString(ContentDescriptionRes.version_dialog_message));
    }
}
