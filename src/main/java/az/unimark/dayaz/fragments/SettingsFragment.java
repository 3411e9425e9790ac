package az.unimark.dayaz.fragments;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import az.unimark.dayaz.R;

/**
 * The settings screen, opened from the side menu. No setting is read anywhere yet, so it only
 * shows the app's name and version.
 */
public class SettingsFragment extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
