/*
 * Helpers that stand in for the wallpaper host. attach creates the engine and gives it a visible
 * surface; the main looper is then advanced to run frames. frames parses Robolectric's record of
 * canvas calls into one string array per frame, and at and character read positions from those
 * strings. tap sends the launcher's tap command. The run test chains these into a printed
 * walkthrough: guide texts, then one line per frame.
 */
package net.seldeto.wallpaper.alice;

import android.app.WallpaperManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start example, run by Robolectric with `mvn -B test -Dtest=WallpaperHost`. It does the part of
 * the system that Robolectric leaves out (attaching the wallpaper's engine to a surface, passing
 * taps) and no more, then prints what the app shows and draws.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	/** Starts the service and attaches its engine to a visible width x height surface. */
	static WallpaperService.Engine attach(int width, int height) {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// The system allows drawing once the window's surface exists.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The calls go in the system's order: create, then size the surface, then show it; the
		// tests count frames from this point on.
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The surface's canvas: Robolectric hands out the same one at every lock. */
	static Canvas canvas(WallpaperService.Engine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas c = holder.lockCanvas();
		// Posting at once leaves the surface free for the engine's next frame; the returned canvas
		// still holds the record of everything drawn on it.
		holder.unlockCanvasAndPost(c);
		return c;
	}

	/** What each frame drew, oldest first: its colour, then each bitmap, such as "a04 at (10,10)". */
	static List<String[]> frames(WallpaperService.Engine engine) {
		// The description lists every canvas call so far; the drawable prefix is stripped so
		// bitmaps read as their bare resource names.
		String all = Shadows.shadowOf(canvas(engine)).getDescription()
				.replace("Bitmap for resource:net.seldeto.wallpaper.alice:drawable/", "");
		List<String[]> frames = new ArrayList<>();
		// Every frame begins with a draw color call, so splitting on it gives one chunk per frame;
		// the empty text before the first one is skipped. Element 0 is the colour as a signed int,
		// e.g. -16777216 for opaque black.
		for (String frame : all.split("draw color ")) {
			if (!frame.isEmpty()) frames.add(frame.split("\n"));
		}
		return frames;
	}

	/** The position of a drawn bitmap: "a04 at (10,10)" gives {10, 10}. */
	static int[] at(String drawn) {
		// The greedy match keeps what lies between the last parentheses: "a04 at (10,10)" becomes
		// "10,10".
		String[] xy = drawn.replaceAll(".*\\((.*)\\)", "$1").split(",");
		return new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
	}

	/** The character as the last frame drew it. */
	static String character(WallpaperService.Engine engine) {
		List<String[]> frames = frames(engine);
		String[] last = frames.get(frames.size() - 1);
		// The character comes last in a frame, after the colour and background.
		return last[last.length - 1];
	}

	/** A tap, as the launcher sends it. */
	static void tap(WallpaperService.Engine engine, int x, int y) {
		engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
	}

	@Test
	public void run() {
		WallpaperFirstActivity first = Robolectric.setupActivity(WallpaperFirstActivity.class);
		System.out.println(((TextView) first.findViewById(R.id.instaleTitleText)).getText());
		System.out.println(((TextView) first.findViewById(R.id.instaleText)).getText());

		WallpaperService.Engine engine = attach(480, 800);
		// Lets the walk run for a second before the first tap.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// Away from the character: it jumps there, lands and walks on.
		tap(engine, 400, 600);
		ShadowLooper.idleMainLooper(12000, TimeUnit.MILLISECONDS);
		// On the character: it reacts in place, then walks on.
		int[] p = at(character(engine));
		// Adds 50,75 to the drawn corner so the tap falls on the character's image, not beside it.
		tap(engine, p[0] + 50, p[1] + 75);
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		for (String[] frame : frames(engine)) {
			System.out.println(String.join(" | ", frame));
		}
	}
}
