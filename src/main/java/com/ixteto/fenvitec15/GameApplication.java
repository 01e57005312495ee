package com.ixteto.fenvitec15;

import android.app.Application;

import androidx.preference.PreferenceManager;

import p4.m_2;

import base.GameGlobals;
import base.R;

public class GameApplication extends Application {

    private void initDefaults() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        m_2.a(this);

        // Defaults load on the executor. With readAgain false they are applied only once and never
        // overwrite values the user set.
        GameGlobals.executor.execute(this::initDefaults);
    }
}
