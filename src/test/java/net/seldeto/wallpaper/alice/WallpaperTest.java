/*
 * Checks the engine through the frames it draws. The tests cover the character's diagonal walk and
 * its turns at the screen edges, drawing stopping while hidden, the jump to a tapped point and the
 * landing, the reaction in place to a tap on the character, and the pause while the surface is
 * gone. Each test attaches an engine, advances the main looper's clock, then matches the frame
 * strings.
 */
package net.seldeto.wallpaper.alice;

import static net.seldeto.wallpaper.alice.WallpaperHost.at;
import static net.seldeto.wallpaper.alice.WallpaperHost.attach;
import static net.seldeto.wallpaper.alice.WallpaperHost.character;
import static net.seldeto.wallpaper.alice.WallpaperHost.frames;
import static net.seldeto.wallpaper.alice.WallpaperHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The frames drawn since the first n. */
	private static List<String[]> framesAfter(WallpaperService.Engine engine, int n) {
		List<String[]> all = frames(engine);
		// The canvas record only grows, so the first n frames are the ones drawn before.
		return all.subList(n, all.size());
	}

	private static String last(String[] frame) {
		return frame[frame.length - 1];
	}

	@Test
	public void drawsTheCharacterBouncingAtTheEdgesUntilHidden() {
		WallpaperService.Engine engine = attach(480, 800);
		idle(600);
		List<String[]> f = frames(engine);
		// First frame: opaque black as a signed int, the background, then the character at its
		// start.
		assertArrayEquals(new String[] {"-16777216", "bg500 at (-10,150)", "a04 at (10,10)"}, f.get(0));
		// Each step moves 10 right and 10 down, cycling a04, a05, a06, a05.
		String[] walk = {"a05 at (20,20)", "a06 at (30,30)", "a05 at (40,40)", "a04 at (50,50)"};
		for (int i = 0; i < walk.length; i++) {
			assertEquals(walk[i], last(f.get(i + 1)));
		}

		// Right edge: turns left; bottom: turns up (b frames); left edge: right and up.
		idle(19000);
		f = frames(engine);
		String[] turns = {"a0[123] .*", "a0[123]b .*", "a0[456]b .*"};
		int turn = 0;
		int[] dir = {10, 10};
		for (int i = 1; i < f.size() && turn < turns.length; i++) {
			int[] p = at(last(f.get(i - 1)));
			int[] q = at(last(f.get(i)));
			// Sign times 10 is compared with dir. After dir {10,10}, a step of (-10,10) counts as
			// a turn and must match the next pattern; dir then takes that raw step.
			if (Integer.signum(q[0] - p[0]) * 10 != dir[0] || Integer.signum(q[1] - p[1]) * 10 != dir[1]) {
				assertTrue(last(f.get(i)), last(f.get(i)).matches(turns[turn++]));
				dir = new int[] {(q[0] - p[0]), (q[1] - p[1])};
			}
		}
		assertEquals(turns.length, turn);

		// Once hidden, not one frame may be added in two seconds.
		engine.onVisibilityChanged(false);
		int drawn = frames(engine).size();
		idle(2000);
		assertEquals(drawn, frames(engine).size());
	}

	@Test
	public void tapAwayMakesTheCharacterJumpThereAndLand() {
		WallpaperService.Engine engine = attach(480, 800);
		int n = frames(engine).size();
		tap(engine, 400, 600);
		idle(15000);
		List<String[]> f = framesAfter(engine, n);

		// Jumping: the reaction image a third of the image size past the target (350,525).
		String reaction = f.get(0)[2].substring(0, 1);
		assertTrue(reaction, reaction.equals("s") || reaction.equals("h"));
		int i = 0;
		// Jump frames have four entries, with the reaction image before the character. (383,575)
		// is the target (400-50, 600-75) = (350,525) plus (33,50). The first three-entry frame
		// ends the jump.
		while (f.get(i).length == 4) {
			assertTrue(f.get(i)[2], f.get(i)[2].matches(reaction + "0[01] at \\(383,575\\)"));
			i++;
		}
		int[] landed = at(last(f.get(i - 1)));
		assertTrue(Math.abs(landed[0] - 350) < 25 && Math.abs(landed[1] - 525) < 37);

		// Landed: 21 frames of landing images in place, then it walks on.
		String landing = reaction.equals("s") ? "a0(1c|1d|4d|4c)" : "a05[cd]";
		for (int j = i; j < i + 21; j++) {
			assertTrue(last(f.get(j)), last(f.get(j)).matches(landing + " at \\(" + landed[0] + "," + landed[1] + "\\)"));
		}
		// After the 21 landing frames the walk resumes with one 10-pixel diagonal step from the
		// landing spot.
		assertTrue(last(f.get(i + 21)), last(f.get(i + 21)).matches("a0[456] at \\(" + (landed[0] + 10) + "," + (landed[1] + 10) + "\\)"));
	}

	@Test
	public void offsetsWithoutASurfaceDrawNothingUntilItIsBack() {
		WallpaperService.Engine engine = attach(480, 800);
		SurfaceHolder holder = engine.getSurfaceHolder();
		int drawn = frames(engine).size();
		engine.onSurfaceDestroyed(holder);
		// Withdraws drawing permission along with the surface, the reverse of what attach grants.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", false);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		engine.onVisibilityChanged(true);
		idle(1000);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		assertEquals(drawn, frames(engine).size());

		// A new surface restarts drawing; more than four new frames in a second shows the loop is
		// running again.
		engine.onSurfaceChanged(holder, 0, 480, 800);
		idle(1000);
		assertTrue(frames(engine).size() > drawn + 4);
	}

	@Test
	public void tapFarBelowJustBesideTheCharacterStillLandsThere() {
		WallpaperService.Engine engine = attach(480, 2000);
		// The target, 1815 below, is 30 right of the character: past the 25 that arrival allows.
		int[] c = at(character(engine));
		tap(engine, c[0] + 80, c[1] + 1890);
		idle(40000);
		String landed = null;
		// Keeps the last landing image (c or d suffix) seen in any frame.
		for (String[] frame : frames(engine)) {
			if (last(frame).matches("a0[1-5][cd] .*")) landed = last(frame);
		}
		assertTrue(String.valueOf(landed), landed != null);
		int[] p = at(landed);
		assertTrue(landed, Math.abs(p[0] - c[0] - 30) < 25 && Math.abs(p[1] - c[1] - 1815) < 37);
	}

	@Test
	public void tapOnTheCharacterMakesItReactInPlace() {
		WallpaperService.Engine engine = attach(480, 800);
		idle(400);
		int[] p = at(character(engine));
		int n = frames(engine).size();
		tap(engine, p[0] + 50, p[1] + 75);
		idle(4400);
		List<String[]> f = framesAfter(engine, n);

		String place = " at \\(" + p[0] + "," + p[1] + "\\)";
		Set<String> shown = new HashSet<>();
		// For 21 frames the character stays at its spot, showing a00 and a single t image, either
		// t00 or t01.
		for (int j = 0; j < 21; j++) {
			assertTrue(last(f.get(j)), last(f.get(j)).matches("(t0[01]|a00)" + place));
			shown.add(last(f.get(j)).substring(0, 3));
		}
		assertTrue(shown.toString(), shown.equals(Set.of("t00", "a00")) || shown.equals(Set.of("t01", "a00")));
		assertTrue(last(f.get(21)), last(f.get(21)).matches("a0[456] at \\(" + (p[0] + 10) + "," + (p[1] + 10) + "\\)"));
	}
}
