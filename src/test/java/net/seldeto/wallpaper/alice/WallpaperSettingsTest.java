/*
 * Drives the settings screen while an engine is attached and checks that each choice changes the
 * next frame's colour, background bitmap and delay. nextFrame steps the main looper by exactly one
 * task and then reads the due time of the following task, so the delay reflects the chosen speed.
 */
package net.seldeto.wallpaper.alice;

import static net.seldeto.wallpaper.alice.WallpaperHost.attach;
import static net.seldeto.wallpaper.alice.WallpaperHost.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

	private WallpaperSettingsActivity settings;

	/** Chooses a value in the screen's list, as the user does. */
	private void choose(int keyId, String value) {
		ListPreference list = (ListPreference) settings.findPreference(settings.getString(keyId));
		// Fails when the list does not offer the value, so only choices a user could make are
		// picked here.
		assertTrue(value, Arrays.asList(list.getEntryValues()).contains(value));
		// Persists into the screen's store, which is the one the engine reads.
		list.setValue(value);
	}

	/** Runs the next frame; gives its colour and background image, then the delay to the frame after. */
	private static String nextFrame(WallpaperService.Engine engine) {
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// Runs whatever is already due, such as work posted by the preference changes, before
		// stepping one task.
		looper.idle();
		looper.runToNextTask();
		List<String[]> f = frames(engine);
		String[] last = f.get(f.size() - 1);
		// The due time of the next task minus now is the wait before the frame after.
		long delay = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		return last[0] + " " + last[1] + " " + delay;
	}

	@Test
	public void choicesOnTheScreenReachTheRunningWallpaper() {
		WallpaperService.Engine engine = attach(480, 800);
		settings = Robolectric.setupActivity(WallpaperSettingsActivity.class);

		choose(R.string.bgcolor_pkey, "pink");
		choose(R.string.bgimg_pkey, "type2");
		choose(R.string.time_pkey, "hi");
		// Pink is 0xffffc0cb, printed as a signed int like the frame's colour; the "hi" choice
		// gives 75 ms.
		assertEquals(0xffffc0cb + " bg500b at (-10,150) 75", nextFrame(engine));
		assertTrue(ShadowLog.getLogsForTag("WallpaperEngine").stream().anyMatch(l -> l.msg.equals("PAbgimg:type2")));

		choose(R.string.bgimg_pkey, "none");
		choose(R.string.time_pkey, "l");
		assertEquals(0xffffc0cb + " bgbrank at (-10,150) 300", nextFrame(engine));

		// Values that the lists do not offer fall back to black, bg500 and 200 ms.
		RuntimeEnvironment.getApplication().getSharedPreferences(Wallpaper.SPNAME, Context.MODE_PRIVATE).edit()
				.putString("bgcolor", "purple").putString("bgimg", "type3").putString("time", "fast").commit();
		assertEquals(0xff000000 + " bg500 at (-10,150) 200", nextFrame(engine));
	}
}
