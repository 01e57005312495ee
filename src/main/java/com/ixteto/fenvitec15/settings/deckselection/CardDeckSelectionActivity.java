/*
 * Standalone host screen that only sets its layout; the deck selection fragment checks for this
 * host to hide its toolbar and to finish on close.
 */
package com.ixteto.fenvitec15.settings.deckselection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixteto.fenvitec15.R;

public class CardDeckSelectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activityLayout);
    }
}
