/*
 * Inflates R.xml.settings into a PreferenceActivity, which saves each change as the user makes it.
 * Nothing else runs here.
 */
package com.evrotia.livewallpaper.wave;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**the wallpaper's settings, kept in the default shared preferences that the engine reads.**/
public class WaveSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
