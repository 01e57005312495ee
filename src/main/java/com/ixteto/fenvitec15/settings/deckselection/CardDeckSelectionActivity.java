package com.ixteto.fenvitec15.settings.deckselection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import appresources.LayoutRes;

/**
 * The fragment checks for this activity to hide its toolbar and finish.
 */
public class CardDeckSelectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(LayoutRes.activityLayout);
    }
}
