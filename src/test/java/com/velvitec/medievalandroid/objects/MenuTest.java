/*
 * Tests the menus by tapping through the Launcher host and checking the status line "view 2 menu N
 * language L", which gains "music" while menu music plays. Every tap goes through the tap helper,
 * which waits 20 frames so a screen change has finished. setUp runs 200 frames, so each test
 * begins on main menu 0. The last four tests build a Button, a ThumbButton and a
 * ScrollTextContainer on their own, feed them touches directly and check their clicks and offsets.
 */
package com.velvitec.medievalandroid.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvitec.medievalandroid.consts.Consts;
import com.velvitec.medievalandroid.graphics.CGPoint;
import com.velvitec.medievalandroid.graphics.CGSize;
import com.velvitec.medievalandroid.graphics.RMSDepot;
import com.velvitec.medievalandroid.graphics.SoundDepot;
import com.velvitec.medievalandroid.graphics.TextDepot;
import com.velvitec.medievalandroidlite.GameView;
import com.velvitec.medievalandroidlite.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final Launcher host = new Launcher();

	@Before
	public void setUp() throws Exception {
		GameView.DELAY = 0;
		Menu.menuLock = false;
		RMSDepot.createSingleton(RuntimeEnvironment.getApplication());
		SoundDepot.initialize(RuntimeEnvironment.getApplication());
		host.start();
		host.command("frames 200");
	}

	@After
	public void tearDown() {
		// The options test switches the language to 1, and setUp does not rebuild TextDepot, so
		// the language is set back to 0 for the tests that follow.
		TextDepot.instance().setLanguage(0);
	}

	private String tap(int x, int y) throws Exception {
		host.command("tap " + x + " " + y);
		// Returns the status line after the 20 frames, not the reply to the tap.
		return host.command("frames 20");
	}

	private Menu menu() throws Exception {
		return (Menu) Launcher.field(host.gameView, "_menu");
	}

	private void save(int slot, int level) {
		// Unlike GameFieldTest's save, this does not set the global "CanResume"; it only marks the
		// slot as saved and gives it a name and a level.
		RMSDepot.instance().saveInt(1, "slot" + slot + "CanResume");
		RMSDepot.instance().saveString("Level " + level, "slot" + slot + "Name");
		RMSDepot.instance().saveInt(level, "slot" + slot + "Level");
		RMSDepot.instance().synchronize();
	}

	@Test
	public void mainMenuLeadsToEachScreenAndBack() throws Exception {
		// Each screen is opened from the main menu and closed by its own back button: 66 opens 16,
		// 116 opens 1, 166 opens 14 and 216 opens 15.
		assertTrue(tap(240, 66).startsWith("view 2 menu 16"));
		assertTrue(tap(240, 298).startsWith("view 2 menu 0"));
		assertTrue(tap(240, 116).startsWith("view 2 menu 1"));
		assertTrue(tap(240, 295).startsWith("view 2 menu 0"));
		assertTrue(tap(240, 166).startsWith("view 2 menu 14"));
		assertTrue(tap(240, 294).startsWith("view 2 menu 0"));
		assertTrue(tap(240, 216).startsWith("view 2 menu 15"));
		assertTrue(tap(240, 294).startsWith("view 2 menu 0"));
		// the lite build's Full version button covers More games
		assertTrue(tap(240, 295).startsWith("view 2 menu 24"));
	}

	@Test
	public void optionsAreSwitchedAndKeptAfterARestart() throws Exception {
		tap(240, 116);
		// The first options button toggles the language to 1, and the menu's button texts are
		// rebuilt in that language at once.
		assertTrue(tap(240, 54).contains("language 1"));
		assertEquals(TextDepot.instance().string(TextDepot.TEXT_PLAY), menu().buttonsTexts[0]);
		assertEquals("Jugar", menu().buttonsTexts[0]);
		// The music toggle turns the music off, so the status line no longer ends in "music".
		assertFalse(tap(240, 100).endsWith("music"));
		// These taps turn off sound, turn on lefty mode and move the shoot type from 0 to 1. The
		// restart then shows that all of them were kept in the store.
		tap(240, 146);
		tap(240, 192);
		tap(240, 238);
		host.command("restart");
		host.command("frames 200");
		assertTrue(tap(240, 116).startsWith("view 2 menu 1 language 1"));
		assertFalse(SoundDepot.instance().isMusicEnabled());
		assertFalse(SoundDepot.instance().isSoundEnabled());
		assertEquals(1, RMSDepot.instance().loadInt("LeftyMode", 0));
		assertEquals(1, RMSDepot.instance().loadInt("shootType", 0));
		tap(240, 238);
		// The shoot type cycles 1, 2, 0.
		assertEquals(2, RMSDepot.instance().loadInt("shootType", 0));
		tap(240, 238);
		assertEquals(0, RMSDepot.instance().loadInt("shootType", 0));
		assertTrue(tap(240, 100).endsWith("music"));
	}

	@Test
	public void helpTextsScrollByDragging() throws Exception {
		tap(240, 166);
		ScrollContainer help = (ScrollContainer) Launcher.field(menu(), "_helpContainer");
		host.command("drag 240 200 240 60");
		// Dragging up by 140 pixels scrolls the help text by more than 100.
		assertTrue(help._offset > 100);
	}

	@Test
	public void aboutShowsTheVersionAndTheLiteLogo() throws Exception {
		tap(240, 216);
		ScrollTextContainer about = (ScrollTextContainer) Launcher.field(menu(), "_aboutContainer");
		assertTrue(((String[]) Launcher.field(about, "_texts"))[0].contains("1.0.9"));
		assertEquals(58f, about.imagesBottom(), 0);
	}

	@Test
	public void emptySlotGoesThroughTheDifficultyToTheGame() throws Exception {
		tap(240, 66);
		// An empty slot leads to the difficulty screen (menu 8), and y=61 there starts level 1 on
		// easy.
		assertTrue(tap(147, 87).startsWith("view 2 menu 8"));
		assertTrue(tap(240, 61).startsWith("view 3 field 1 level 1"));
		assertEquals(Consts.DIFFICULTY.DIFF_EASY.value, ((GameField) Launcher.field(host.gameView, "_gameField"))._hardLevel);
	}

	@Test
	public void savedSlotShowsItsNameAndLoadsItsGame() throws Exception {
		save(3, 2);
		tap(240, 66);
		// Button 29 is slot 3's thumb, and it shows the name save stored; the tap at (147,215)
		// loads that slot's level 2.
		assertEquals("Level 2", ((Button[]) Launcher.field(menu(), "buttons"))[29]._text);
		assertTrue(tap(147, 215).startsWith("view 3 field 1 level 2"));
	}

	@Test
	public void clearMarkAsksAndYesEmptiesTheSlot() throws Exception {
		save(1, 2);
		tap(240, 66);
		// The clear mark sits at the slot's top right and opens confirmation menu 19. The tap at
		// y=188 goes back without clearing, and the one at y=131 clears the slot.
		assertTrue(tap(220, 40).startsWith("view 2 menu 19"));
		assertTrue(tap(240, 188).startsWith("view 2 menu 16"));
		assertEquals(1, RMSDepot.instance().loadInt("slot1CanResume", 0));
		tap(220, 40);
		assertTrue(tap(240, 131).startsWith("view 2 menu 16"));
		assertEquals(0, RMSDepot.instance().loadInt("slot1CanResume", 0));
	}

	@Test
	public void fullVersionBuyNowOpensTheStorePage() throws Exception {
		tap(240, 295);
		tap(240, 80);
		// Buy now starts an ACTION_VIEW intent for a store page; the back tap still returns to
		// main menu 0.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().contains("details?id="));
		assertTrue(tap(240, 295).startsWith("view 2 menu 0"));
	}

	@Test
	public void buttonClicksOnlyWhenATouchEndsInsideAVisibleEnabledButton() {
		Button button = new Button();
		button.setSize(new CGSize(100, 50));
		button.setPosition(100, 100);
		button.handleTouchBegin(100, 100, 1);
		// A touch that begins inside the 100x50 button but ends outside it at x=300 gives no
		// click.
		button.handleTouchEnd(300, 100, 1);
		button.step(0);
		assertFalse(button.wasClicked());
		button.handleTouchBegin(100, 100, 1);
		button.handleTouchEnd(120, 110, 1);
		button.step(0);
		// wasClicked clears the flag as it reports it, so a second read is false.
		assertTrue(button.wasClicked());
		assertFalse(button.wasClicked());
		// A hidden button and a disabled one both ignore a touch that begins and ends inside them.
		button.setVisible(false);
		button.handleTouchBegin(100, 100, 1);
		button.handleTouchEnd(100, 100, 1);
		button.step(0);
		assertFalse(button.wasClicked());
		button.setVisible(true);
		button.setEnabled(false);
		button.handleTouchBegin(100, 100, 1);
		button.handleTouchEnd(100, 100, 1);
		button.step(0);
		assertFalse(button.wasClicked());
	}

	@Test
	public void clearMarkCountsOnlyOnASavedSlot() {
		ThumbButton slot = new ThumbButton();
		slot.setSize(new CGSize(176, 128));
		slot.setPosition(147, 87);
		slot.handleTouchBegin(220, 40, 1);
		slot.handleTouchEnd(220, 40, 1);
		// An empty slot never reports its clear mark.
		assertFalse(slot.isClearLevel());
		slot.setEmpty(false);
		slot.handleTouchBegin(220, 40, 1);
		slot.handleTouchEnd(220, 40, 1);
		assertTrue(slot.isClearLevel());
		// A touch away from the mark, at the slot's position, resets the flag.
		slot.handleTouchBegin(147, 87, 1);
		slot.handleTouchEnd(147, 87, 1);
		assertFalse(slot.isClearLevel());
	}

	@Test
	public void scrollingStopsAtTheContentEnds() {
		ScrollTextContainer container = new ScrollTextContainer();
		container.setPosition(new CGPoint(15, 40));
		container.setSize(new CGSize(450, 210));
		String[] texts = new String[20];
		int[] fonts = new int[20];
		java.util.Arrays.fill(texts, "line");
		// Twenty lines at size 20, with every font index 0, give content taller than the 210-high
		// box.
		container.setTexts(Launcher.gl(), texts, 20, fonts);
		container.setVisible(true);
		container.handleTouchBegin(200, 100, 1);
		// Dragging down at the top keeps the offset at 0.
		container.handleTouchMoved(200, 240, 1);
		assertEquals(0, container._offset, 0);
		// A drag far past the end, followed by 50 steps, settles the offset at contentHeight -
		// 210, the largest offset. Being above 0 shows the content really overflows.
		container.handleTouchMoved(200, -5000, 1);
		container.handleTouchEnd(200, -5000, 1);
		for (int i = 0; i < 50; i++)
			container.step(i);
		assertEquals(container.contentHeight() - 210, container._offset, 0);
		assertTrue(container._offset > 0);
	}
}
