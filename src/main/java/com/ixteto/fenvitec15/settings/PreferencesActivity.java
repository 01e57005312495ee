/*
 * Screen that only hosts the settings fragment.
 */
package com.ixteto.fenvitec15.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixteto.fenvitec15.R;

/**
 * Hosts the settings screen in the settings_container, where nested screens replace it.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // On recreation the fragment manager restores the existing fragment itself, so a new one
        // is added only on a first start; otherwise a duplicate would stack on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new FenvitecPreferencesFragment())
                    .commit();
        }
    }
}
