/*
 * Builds the wallpaper's settings screen from an XML list of preferences.
 */
package net.seldeto.wallpaper.alice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper picker opens; it stores into Wallpaper.SPNAME, where the
 * running engine picks each change up.
 */
public class WallpaperSettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 壁紙本体と同じSharedPreferencesに保存する
		getPreferenceManager().setSharedPreferencesName(Wallpaper.SPNAME);
		// Must come after the store name is set, or the preferences would read and write the
		// default store instead of the wallpaper's.
		addPreferencesFromResource(R.xml.settings);
	}
}
