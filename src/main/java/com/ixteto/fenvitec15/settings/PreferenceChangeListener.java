package com.ixteto.fenvitec15.settings;

/**
 * A screen that shows a summary of the game settings.
 */
public interface PreferenceChangeListener {

    /**
     * Shows the settings as they are now.
     */
    void updateSettingsSummary();
}
