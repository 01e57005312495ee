package com.ixteto.fenvitec15;

import android.app.Application;

import androidx.preference.PreferenceManager;

import app.game.GameConfig;

import com.google.android.gms.games.PlayGamesSdk;

public class GameApplication extends Application {

    private void initDefaults() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PlayGamesSdk.initialize(this);

        // Defaults load on the executor. With readAgain false they are applied only once and never
        // overwrite values the user set.
        GameConfig.executor.execute(this::initDefaults);
    }
}
