/*
 * Checks that the first-run guide names the app in its title and instructions, and that its close
 * button ends the activity.
 */
package net.seldeto.wallpaper.alice;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFirstActivityTest {

	@Test
	public void showsGuideAndClosesOnButton() {
		WallpaperFirstActivity activity = Robolectric.setupActivity(WallpaperFirstActivity.class);
		String appName = activity.getString(R.string.app_name);
		String title = ((TextView) activity.findViewById(R.id.instaleTitleText)).getText().toString();
		String text = ((TextView) activity.findViewById(R.id.instaleText)).getText().toString();
		// The app name must appear inside 【】 brackets in both texts; each failure message is the
		// text itself, so a mismatch prints what was shown.
		assertTrue(title, title.contains("【" + appName + "】") && title.contains("ありがとうございます"));
		assertTrue(text, text.contains("【" + appName + "】を選んで配置"));

		activity.findViewById(R.id.firstCloseBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
