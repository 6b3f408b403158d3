package com.rentalix.gops.wifiautomation;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: keep the screen on, click sound and line ending. It writes the keys that
 * PrefManager reads.
 */
public class setting_prefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_prefs);
    }
}
