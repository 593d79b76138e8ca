/*
 * Robolectric tests of the graphics singletons: values stored in RMSDepot, language switching in
 * TextDepot, line wrapping in Font and the on and off switches in SoundDepot. Each test reaches
 * state through the static accessors and then creates a singleton anew to check what outlasts an
 * instance.
 */
package com.velvitec.medievalandroid.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Created before each test so that RMSDepot.instance() returns a depot before any test
		// uses it.
		RMSDepot.createSingleton(context);
	}

	@Test
	public void storedValuesSurviveANewInstance() {
		RMSDepot.instance().saveInt(7, "int");
		RMSDepot.instance().saveBoolean(true, "boolean");
		// 1L << 40 is beyond int range, so this checks that a long keeps its upper bits.
		RMSDepot.instance().saveLong(1L << 40, "long");
		RMSDepot.instance().saveString("text", "string");
		// Synchronized before a new instance is created, so the reads below come from what was
		// stored and not from the old object.
		RMSDepot.instance().synchronize();
		RMSDepot depot = RMSDepot.createSingleton(context);
		assertEquals(7, depot.loadInt("int", 0));
		assertTrue(depot.loadBoolean("boolean", false));
		assertEquals(1L << 40, depot.loadLong("long", 0));
		assertEquals("text", depot.loadString("string", ""));
		// A key that was never stored yields the given default.
		assertEquals(3, depot.loadInt("missing", 3));
	}

	@Test
	public void textsFollowTheLanguageWhichIsKept() throws Exception {
		long start = System.nanoTime();
		TextDepot texts = TextDepot.createSingleton(context);
		// Creating TextDepot has to take under five seconds (5_000_000_000 ns).
		assertTrue(System.nanoTime() - start < 5_000_000_000L);
		texts.setLanguage(0);
		assertEquals("Play", texts.string(TextDepot.TEXT_PLAY));
		texts.setLanguage(3);
		assertEquals("Spielen", texts.string(TextDepot.TEXT_PLAY));
		texts.nextLanguage();
		assertEquals("Играть", texts.string(TextDepot.TEXT_PLAY));
		// A second step from language 3 wraps back to language 0.
		texts.nextLanguage();
		assertEquals(0, texts.language());
		assertEquals("English", texts.string(0));
		texts.nextLanguage();
		// The step to language 1 has to be stored under the key "language" and survive a new
		// RMSDepot.
		RMSDepot.instance().synchronize();
		assertEquals(1, RMSDepot.createSingleton(context).loadInt("language", 0));
		// Set back to language 0 so later tests start from it.
		texts.setLanguage(0);
	}

	@Test
	public void fontWrapsALongLineToTheWidthAndBreaksAtNewlines() {
		Font font = new Font(Typeface.DEFAULT, 15);
		Paint paint = new Paint();
		paint.setTextSize(15);
		String line = "stones fly over the wall and fall on the enemies that march on the castle";
		// The appended newline forces a break, so "end" has to come out as its own last row even
		// though it would fit.
		List<String> rows = font.wrap(line + "\nend", 40);
		assertTrue(rows.size() > 2);
		// Each row before the last is measured with a Paint of the same text size, so none may be
		// wider than 40.
		for (String row : rows.subList(0, rows.size() - 1))
			assertTrue(row, paint.measureText(row) <= 40);
		// Joining the rows with single spaces has to rebuild the line, so breaks fall only at
		// spaces and drop them.
		assertEquals(line, String.join(" ", rows.subList(0, rows.size() - 1)));
		assertEquals("end", rows.get(rows.size() - 1));
	}

	@Test
	public void soundSwitchesHoldAcrossInstancesAndMusicOffStopsTheMusic() {
		SoundDepot.initialize(context);
		SoundDepot.instance().playSound(0);
		// Playing sound 0 has to record a nonzero stream id, and switching music off has to set it
		// back to 0.
		assertTrue(SoundDepot.instance().streams[0] != 0);
		SoundDepot.instance().setMusicEnabled(false);
		assertEquals(0, SoundDepot.instance().streams[0]);
		SoundDepot.instance().setSoundEnabled(false);
		// After initialising again, both switches have to read back as off.
		SoundDepot.initialize(context);
		assertFalse(SoundDepot.instance().isMusicEnabled());
		assertFalse(SoundDepot.instance().isSoundEnabled());
		// With sound off, neither sound 0 nor sound 1 may start a stream.
		SoundDepot.instance().playSound(0);
		SoundDepot.instance().playSound(1);
		assertEquals(0, SoundDepot.instance().streams[0]);
		assertEquals(0, SoundDepot.instance().streams[1]);
	}
}
