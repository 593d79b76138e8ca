/*
 * Tests the game field in two ways. The first drives the whole app through the Launcher host's
 * text commands (start, frames, tap, drag) and checks the status line each command returns, which
 * begins "view N field N level N gold N castle N". The second builds a GameField directly, feeds
 * it touch calls and advances it with step. setUp resets GameView's statics and rebuilds the
 * store, sound and text singletons, so every test starts from a 480x320 screen and a fresh store.
 */
package com.velvitec.medievalandroid.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvitec.medievalandroid.consts.Consts;
import com.velvitec.medievalandroid.graphics.RMSDepot;
import com.velvitec.medievalandroid.graphics.SoundDepot;
import com.velvitec.medievalandroid.graphics.TextDepot;
import com.velvitec.medievalandroidlite.GameView;
import com.velvitec.medievalandroidlite.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameFieldTest {
	private final Launcher host = new Launcher();

	@Before
	public void setUp() throws Exception {
		GameView.DELAY = 0;
		// Tap and drag coordinates throughout these tests are given in this 480x320 screen space.
		GameView.SCR_W = 480;
		GameView.SCR_H = 320;
		// This static would otherwise keep whatever an earlier test left in it; the win test looks
		// for "fluent" in the status line.
		GameView.fluentWebViewState = GameView.WEB_VIEW_STATE_DIDNT_LOAD;
		Menu.menuLock = false;
		// Recreated for each test, so values written by save and by earlier tests' games are read
		// from this singleton.
		RMSDepot.createSingleton(RuntimeEnvironment.getApplication());
		SoundDepot.initialize(RuntimeEnvironment.getApplication());
		TextDepot.createSingleton(RuntimeEnvironment.getApplication());
	}

	/** Starts the app and a game on slot 1 at the difficulty button's y. */
	private String play(int difficultyY) throws Exception {
		// Runs 200 frames to reach the main menu, then opens the slot screen (240,66) and picks
		// slot 1 (147,87). On an empty slot the third tap lands on the difficulty screen, where
		// y=61 gives easy, as pauseAndMainMenuSaveTheGame checks.
		host.start();
		host.command("frames 200");
		host.command("tap 240 66");
		host.command("frames 20");
		host.command("tap 147 87");
		host.command("frames 20");
		host.command("tap 240 " + difficultyY);
		// Returns the status line after the game has had 20 frames to start.
		return host.command("frames 20");
	}

	private GameField field() throws Exception {
		// Reads the view's private _gameField by name, so tests can change the live game.
		return (GameField) Launcher.field(host.gameView, "_gameField");
	}

	private void save(int slot, int level) {
		// Writes the keys the resume path reads. "CanResume" holds the slot number, and
		// synchronize commits the writes before the app reads them back.
		RMSDepot.instance().saveInt(1, "slot" + slot + "CanResume");
		RMSDepot.instance().saveInt(level, "slot" + slot + "Level");
		RMSDepot.instance().saveInt(40, "slot" + slot + "Gold");
		RMSDepot.instance().saveInt(70, "slot" + slot + "Castle");
		RMSDepot.instance().saveInt(slot, "CanResume");
		RMSDepot.instance().synchronize();
	}

	@Test
	public void levelIsWonByStonesThatKillItsEnemies() throws Exception {
		play(115);
		String state = "";
		// A drag that starts and ends at the same point near the bottom throws a stone. It repeats
		// up to 60 times until the status shows field 9, the state this test treats as a won
		// level.
		for (int i = 0; i < 60 && !state.contains("field 9"); i++)
			state = host.command("drag 200 275 200 275");
		// The won level keeps castle 100 and gold 30 with no enemies left.
		assertTrue(state, state.startsWith("view 3 field 9 level 1 gold 30 castle 100 enemies 0") && state.contains("fluent"));
		// Winning already stores the next level number (1 + 1 = 2) in the slot.
		assertEquals(2, RMSDepot.instance().loadInt("slot1Level", 0));
		host.command("tap 240 170");
		// The continue tap starts level 2 with the 30 gold carried over.
		assertTrue(host.command("frames 1").startsWith("view 3 field 1 level 2 gold 30"));
	}

	@Test
	public void levelIsLostWhenTheCastleFallsAndRestarts() throws Exception {
		play(115);
		// With no throws for 1200 frames the enemies bring the castle to 0, and the status shows
		// field 10 with gold 0.
		assertTrue(host.command("frames 1200").startsWith("view 3 field 10 level 1 gold 0 castle 0"));
		host.command("tap 240 170");
		// The restart tap replays level 1 with the castle back at 100.
		assertTrue(host.command("frames 1").startsWith("view 3 field 1 level 1 gold 0 castle 100"));
	}

	@Test
	public void pauseAndMainMenuSaveTheGame() throws Exception {
		play(61);
		host.command("frames 5");
		// The pause tap still reports field 1; the pause only shows up on the next frame as field
		// 2.
		assertTrue(host.command("tap 436 20").startsWith("view 3 field 1"));
		assertTrue(host.command("frames 1").startsWith("view 3 field 2"));
		// Leaving to the main menu saves slot 1 under the name "Level 1" with the easy difficulty
		// chosen by y=61.
		host.command("tap 240 230");
		assertTrue(host.command("frames 1").startsWith("view 2 menu 0"));
		assertEquals(1, RMSDepot.instance().loadInt("slot1CanResume", 0));
		assertEquals(1, RMSDepot.instance().loadInt("CanResume", 0));
		assertEquals("Level 1", RMSDepot.instance().loadString("slot1Name", ""));
		assertEquals(Consts.DIFFICULTY.DIFF_EASY.value, RMSDepot.instance().loadInt("slot1HardLevel", -1));
	}

	@Test
	public void resumeOnTheMainMenuLoadsTheSavedGame() throws Exception {
		host.start();
		host.command("frames 200");
		save(2, 2);
		// the main menu is built again on the way back from the options
		host.command("tap 240 116");
		host.command("frames 20");
		host.command("tap 240 295");
		host.command("frames 20");
		host.command("tap 240 55");
		// The resumed game carries the values save wrote: level 2, gold 40, castle 70.
		assertTrue(host.command("frames 20").startsWith("view 3 field 1 level 2 gold 40 castle 70"));
	}

	@Test
	public void liteBuildOpensTheFullVersionMenuAfterItsLastFreeLevel() throws Exception {
		save(1, GameField.LITE_LEVELS_COUNT);
		play(115);
		// Clearing the waiting count and the live enemies makes the next frame end the level.
		field()._enemiesToCome = 0;
		field()._enemies.clear();
		// At the last free level the lite build opens menu 24 instead of the won screen, and the
		// slot's level is not advanced.
		assertTrue(host.command("frames 1").startsWith("view 2 menu 24"));
		assertEquals(GameField.LITE_LEVELS_COUNT, RMSDepot.instance().loadInt("slot1Level", 0));
		host.command("frames 20");
		host.command("tap 240 295");
		assertTrue(host.command("frames 1").startsWith("view 2 menu 0"));
	}

	private GameField field(int leftyMode, int shootType) {
		// Both options are saved before the GameField is built, which is when the tests expect
		// them to take effect.
		RMSDepot.instance().saveInt(leftyMode, "LeftyMode");
		RMSDepot.instance().saveInt(shootType, "shootType");
		RMSDepot.instance().synchronize();
		GameField field = new GameField(RuntimeEnvironment.getApplication());
		field.setLevel(1, null);
		// one enemy that stands far off keeps the level going
		field._enemiesToCome = 0;
		field._enemies.add(new GameField.Enemy(-100, 0));
		return field;
	}

	private static void steps(GameField field, int count) {
		for (int i = 0; i < count; i++)
			field.step(i, null);
	}

	@Test
	public void aStoneKillsTheEnemyItFallsOnAndMissesElsewhere() {
		// Shoot type 2 throws on release; the enemy at x=415 sits where the second throw lands.
		GameField field = field(0, 2);
		field._enemies.add(new GameField.Enemy(415, 0));
		field.handleToucheBegin(300, 275, 1);
		field.handleToucheEnd(300, 275, 1);
		// Forty steps let the stone land and vanish; the miss at x=300 leaves both enemies alive.
		steps(field, 40);
		assertEquals(0, field._stones.size());
		assertEquals(2, field._enemies.size());
		field.handleToucheBegin(415, 275, 1);
		field.handleToucheEnd(415, 275, 1);
		steps(field, 40);
		assertEquals(1, field._enemies.size());
		assertEquals(-100, field._enemies.get(0).x, 0);
		// One kill leaves the gold at exactly KILL_GOLD.
		assertEquals(GameField.KILL_GOLD, field._gold);
	}

	@Test
	public void autoFireThrowsWhileTheFingerIsDownAndTheOtherTypesOnRelease() {
		// Shoot type 0 throws while the finger is down: 16 steps produce 2 stones, and 40 steps
		// after release none are still flying.
		GameField auto = field(0, 0);
		auto.handleToucheBegin(300, 275, 1);
		steps(auto, 16);
		assertEquals(2, auto._stones.size());
		auto.handleToucheEnd(300, 275, 1);
		steps(auto, 40);
		assertEquals(0, auto._stones.size());
		for (int type = 1; type <= 2; type++) {
			GameField field = field(0, type);
			field.handleToucheBegin(300, 275, 1);
			// Types 1 and 2 throw nothing while the finger is held and moved, then exactly one
			// stone on the step after release.
			field.handleToucheMoved(250, 270, 1);
			steps(field, 20);
			assertEquals(0, field._stones.size());
			field.handleToucheEnd(250, 270, 1);
			steps(field, 1);
			assertEquals(1, field._stones.size());
		}
	}

	@Test
	public void leftyModePutsTheCastleOnTheLeft() {
		GameField field = field(1, 2);
		// One waiting enemy makes the first step spawn it at index 1, after the far-off one.
		field._enemiesToCome = 1;
		field.handleToucheBegin(300, 275, 1);
		field.handleToucheEnd(300, 275, 1);
		steps(field, 1);
		// In lefty mode the new enemy starts past the right edge and moves left, and the stone
		// starts inside the castle's width on the left and flies right.
		assertTrue(field._enemies.get(1).x > GameView.SCR_W && field._enemies.get(1).speed < 0);
		assertTrue(field._stones.get(0).x < GameField.CASTLE_WIDTH && field._stones.get(0).vx > 0);
	}

	@Test
	public void difficultyScalesTheWaveAndCheatFiresFaster() {
		// The arrays are indexed by difficulty.value, so the four DIFFICULTY values must fall
		// within 0..3.
		int[] counts = new int[4];
		float[] speeds = new float[4];
		int[] stones = new int[4];
		for (Consts.DIFFICULTY difficulty : Consts.DIFFICULTY.values()) {
			GameField field = field(0, 0);
			// The difficulty is set before setLevel, and the wave size is read after setLevel.
			field.setHardLevel(difficulty.value);
			field.setLevel(5, null);
			counts[difficulty.value] = field._enemiesToCome;
			field.handleToucheBegin(300, 275, 1);
			steps(field, 16);
			speeds[difficulty.value] = field._enemies.get(0).speed;
			stones[difficulty.value] = field._stones.size();
		}
		int easy = Consts.DIFFICULTY.DIFF_EASY.value, normal = Consts.DIFFICULTY.DIFF_NORMAL.value;
		int hard = Consts.DIFFICULTY.DIFF_HARD.value, cheat = Consts.DIFFICULTY.DIFF_CHEAT.value;
		assertTrue(counts[easy] < counts[normal] && counts[normal] < counts[hard]);
		assertTrue(speeds[easy] < speeds[normal] && speeds[normal] < speeds[hard]);
		// Cheat is only checked against normal: more auto-fire stones in the same 16 steps.
		assertTrue(stones[cheat] > stones[normal]);
	}

	@Test
	public void readFromRMSOfAnEmptySlotKeepsWhatWasSet() {
		GameField field = field(0, 0);
		field.setHardLevel(Consts.DIFFICULTY.DIFF_HARD.value);
		field.setLevel(4, null);
		field.setGameSlot(3);
		// Slot 3 holds nothing in the store, so reading it leaves the level and difficulty set
		// just before.
		field.readFromRMS(null);
		assertEquals(4, field._level);
		assertEquals(Consts.DIFFICULTY.DIFF_HARD.value, field._hardLevel);
	}
}
