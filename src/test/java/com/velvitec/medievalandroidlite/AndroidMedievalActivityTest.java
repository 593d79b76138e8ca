/*
 * Tests the activity's life cycle through the Launcher host's status lines. It covers start-up
 * through "view 5", "view 0" and the promo clip ("video") to the main menu with music, then pause
 * and resume, the save made when the activity is destroyed, the interstitial, and the more-games
 * web page. setUp resets the web view statics, so each test starts with no page loaded and no
 * earlier state.
 */
package com.velvitec.medievalandroidlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.velvitec.medievalandroid.graphics.RMSDepot;
import com.velvitec.medievalandroid.graphics.SoundDepot;
import com.velvitec.medievalandroid.objects.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidMedievalActivityTest {
	private final Launcher host = new Launcher();

	@Before
	public void setUp() {
		GameView.DELAY = 0;
		GameView.currentWebViewState = GameView.WEB_VIEW_STATE_DIDNT_LOAD;
		GameView.fluentWebViewState = GameView.WEB_VIEW_STATE_DIDNT_LOAD;
		Menu.menuLock = false;
		RMSDepot.createSingleton(RuntimeEnvironment.getApplication());
		SoundDepot.initialize(RuntimeEnvironment.getApplication());
		host.start();
	}

	@Test
	public void startsThroughSplashPreloadAndPromoToTheMenuWithMusic() throws Exception {
		// The status moves to view 0 after 51 frames, and the clip starts 5 frames later, counted
		// once in timesWatched.
		assertEquals("view 5", host.command("frames 50"));
		assertEquals("view 0", host.command("frames 1"));
		assertEquals("view 0 menu 0 language 0 video", host.command("frames 5"));
		assertEquals(1, RMSDepot.instance().loadInt("timesWatched", 0));
		// the clip cannot be skipped before the menu has been seen
		host.command("tap 240 160");
		// The tap does not skip the clip, and the menu shows while the clip goes on; 70 more
		// frames end the clip and start the music.
		assertTrue(host.command("frames 20").startsWith("view 2 menu 0 language 0 video"));
		assertEquals("view 2 menu 0 language 0 music", host.command("frames 70"));
	}

	@Test
	public void promoClipCanBeSkippedOnceTheMenuHasBeenSeen() throws Exception {
		host.command("frames 200");
		// The restart replays the clip, and timesWatched becomes 2. Because the menu was reached
		// in the first run, a tap now skips straight to the menu with music.
		assertTrue(host.command("restart").startsWith("view 5"));
		assertTrue(host.command("frames 57").endsWith("video"));
		assertEquals(2, RMSDepot.instance().loadInt("timesWatched", 0));
		assertEquals("view 0 menu 0 language 0 music", host.command("tap 240 160"));
	}

	@Test
	public void backgroundStopsTheMenuMusicAndForegroundRestartsIt() throws Exception {
		host.command("frames 200");
		// Pausing stops the music, so "music" leaves the status line, and resuming brings it back.
		assertEquals("view 2 menu 0 language 0", host.command("pause"));
		assertEquals("view 2 menu 0 language 0 music", host.command("resume"));
	}

	@Test
	public void backgroundPausesTheGameAndTheEndOfTheAppSavesIt() throws Exception {
		host.command("frames 200");
		host.command("tap 240 66");
		host.command("frames 20");
		// This tap picks slot 4 on the slot screen; on the empty slot, y=61 then starts the game
		// on easy.
		host.command("tap 333 215");
		host.command("frames 20");
		host.command("tap 240 61");
		assertTrue(host.command("frames 20").startsWith("view 3 field 1 level 1"));
		// Sending the app to the background pauses the game, shown as field 2.
		assertTrue(host.command("pause").startsWith("view 3 field 2 level 1"));
		host.controller.stop().destroy();
		// After destroy the store singleton is rebuilt from the context, so the values checked
		// below are the ones written to storage.
		RMSDepot.createSingleton(host.gameView.getContext());
		assertEquals(1, RMSDepot.instance().loadInt("slot4CanResume", 0));
		assertEquals(4, RMSDepot.instance().loadInt("CanResume", 0));
	}

	@Test
	public void theInterstitialKeepsTheGameRunningInTheBackground() throws Exception {
		host.command("frames 200");
		host.command("tap 240 66");
		host.command("frames 20");
		host.command("tap 147 87");
		host.command("frames 20");
		host.command("tap 240 61");
		host.command("frames 20");
		GameView.displayInterstitial();
		host.command("frames 1");
		// While the interstitial shows, pausing leaves the game at field 1, so it keeps running.
		assertTrue(host.command("pause").startsWith("view 3 field 1"));
	}

	@Test
	public void moreGamesPageShowsWhenLoadedAndBackHidesIt() throws Exception {
		host.command("frames 200");
		((Menu) Launcher.field(host.gameView, "_menu")).setMenuState(Launcher.gl(), Menu.menuStates.MENU_STATE_MORE_GAMES.value);
		host.command("frames 1");
		// Entering the more-games state starts loading a page whose URL contains "MoreGames".
		assertEquals(GameView.WEB_VIEW_STATE_LOADING, GameView.currentWebViewState);
		assertTrue(shadowOf(AndroidMedievalActivity.webView).getLastLoadedUrl().contains("MoreGames"));
		// The status gains "web" only after the page reports it has loaded; the back tap hides the
		// page and returns to menu 0.
		assertEquals("view 2 menu 23 language 0 music web", host.command("web loaded"));
		host.command("tap 240 294");
		assertEquals("view 2 menu 0 language 0 music", host.command("frames 2"));
	}

	@Test
	public void moreGamesPageFailureIsReported() throws Exception {
		host.command("frames 200");
		((Menu) Launcher.field(host.gameView, "_menu")).setMenuState(Launcher.gl(), Menu.menuStates.MENU_STATE_MORE_GAMES.value);
		host.command("frames 1");
		host.command("web error");
		assertEquals(GameView.WEB_VIEW_STATE_ERROR, GameView.currentWebViewState);
		// A load error sets the error state and keeps the web view hidden.
		assertFalse(AndroidMedievalActivity.webView.getVisibility() == View.VISIBLE);
	}
}
