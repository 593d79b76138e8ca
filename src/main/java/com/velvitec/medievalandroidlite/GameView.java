/*
 * Runs the game's OpenGL ES surface. The renderer callbacks set up a 2D projection over a fixed
 * 480x320 virtual screen. On each frame, onDrawFrame calls timerStep to advance the state machine,
 * then drawScene to render the current state, then sleeps to hold about 33 ms per frame. The
 * splash spreads asset loading over several frames before fading into a Menu, which hands off to a
 * GameField and back again. Touches are scaled from device pixels to virtual coordinates and
 * routed to whichever of the two is active. Changes to views owned by the activity are posted
 * through a static Handler.
 */
package com.velvitec.medievalandroidlite;

import android.app.Activity;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velvitec.medievalandroid.consts.Consts;
import com.velvitec.medievalandroid.graphics.CGPoint;
import com.velvitec.medievalandroid.graphics.CGRect;
import com.velvitec.medievalandroid.graphics.CGSize;
import com.velvitec.medievalandroid.graphics.DrawUtils;
import com.velvitec.medievalandroid.graphics.Font;
import com.velvitec.medievalandroid.graphics.FontDepot;
import com.velvitec.medievalandroid.graphics.RMSDepot;
import com.velvitec.medievalandroid.graphics.SoundDepot;
import com.velvitec.medievalandroid.graphics.TextDepot;
import com.velvitec.medievalandroid.graphics.Texture2D;
import com.velvitec.medievalandroid.graphics.TextureAtlas;
import com.velvitec.medievalandroid.graphics.TextureDepot;
import com.velvitec.medievalandroid.objects.GameField;
import com.velvitec.medievalandroid.objects.Menu;

import java.io.IOException;
import java.util.GregorianCalendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer and frame-driven state machine. _state is STATE_INIT for the brand splash, STATE_SPLASH
 * for preloading and the fade, STATE_MENU for the menu and STATE_GAME for the game. timerStep and
 * onTouchEvent are synchronized on this view, so touches from the UI thread never interleave with
 * a frame update on the GL thread.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Shared scale for currentWebViewState and fluentWebViewState. In this class each field moves
	 * from DIDNT_LOAD to LOADING when its load is posted, and goes back to DIDNT_LOAD when its
	 * overlay is left or removed.
	 */
	public static final int WEB_VIEW_STATE_DIDNT_LOAD = 0;
	public static final int WEB_VIEW_STATE_LOADING = 1;
	public static final int WEB_VIEW_STATE_LOADED = 2;
	public static final int WEB_VIEW_STATE_ERROR = 3;

	private static final String TIMES_WATCHED = "timesWatched";
	private static final String NOT_WATCHED_PROMO_VIDEO = "notWatchedPromoVideo";

	/**
	 * SCREEN_RECT covers the whole virtual screen. LOADING_PROGRESS_RECT is the 7-unit strip along
	 * its bottom edge.
	 */
	public final CGRect SCREEN_RECT, LOADING_PROGRESS_RECT;
	public static int SCR_W, SCR_H;

	/**
	 * View changes requested from the GL thread are posted here, so they run on this handler's
	 * looper instead of the render thread.
	 */
	public static Handler handler = new Handler();
	public static int currentWebViewState = WEB_VIEW_STATE_DIDNT_LOAD;
	public static int fluentWebViewState = WEB_VIEW_STATE_DIDNT_LOAD;
	private static CGSize realScreenSize;
	private static float iPhoneScreenRatio;

	private GameView gameView;
	private Activity context;
	private AndroidMedievalActivity androidMedievalActivity;
	/**
	 * Target frame time in milliseconds, about 30 frames per second; onDrawFrame sleeps whatever
	 * part of it the frame did not use.
	 */
	public static long DELAY = 33;
	public static long counter = 0;
	long lastDraw = 0;

	private Menu _menu;
	private GameField _gameField;
	/**
	 * Starts on the brand splash; timerStep moves from STATE_INIT to STATE_SPLASH after 51 frames.
	 */
	private int _state = Consts.STATE_INIT;
	/**
	 * Preload step index, counted down once per splash frame from 5. It also drives the loading
	 * bar width in drawScene.
	 */
	private int _splashCounter = 5;
	private int _initCounter = 0;
	/**
	 * Splash fade level: 255 means no fade, and 0 ends the splash. drawScene covers the splash
	 * with a rect of opacity 255 - alpha.
	 */
	private int alpha = 255;
	/**
	 * Incremented once per timerStep and passed to the menu and game field step methods as their
	 * animation clock.
	 */
	private int _animCounter = 0;
	private boolean preload = true;

	public int get_state() {
		return _state;
	}

	public Activity getActivity() {
		return context;
	}

	public GameView(Activity context) {
		super(context);
		this.context = context;
		androidMedievalActivity = (AndroidMedievalActivity) context;

		TextureDepot.initialize(context);
		FontDepot.initialize(context);
		gameView = this;

		// determine screen size
		realScreenSize = new CGSize(context.getWindowManager()
				.getDefaultDisplay().getWidth(), context.getWindowManager()
				.getDefaultDisplay().getHeight());
		// Any display at least 1024 pixels wide sets the activity's iPhone4Build flag.
		if (realScreenSize.width >= 1024)
			AndroidMedievalActivity.iPhone4Build = true;

		// Wider-than-3:2 screens get a shrink factor below 1. For example, 800x480 gives a ratio
		// of 1.667, so the factor is 1.5 / 1.667 = 0.9. Screens at 3:2 or narrower get 1.
		float realScreenRatio = realScreenSize.width / realScreenSize.height;
		iPhoneScreenRatio = (realScreenRatio > 1.5) ? 1.5f / realScreenRatio
				: 1;

		// Game logic, drawing and touches all work in this fixed virtual resolution. The
		// projection and translateCoordinates scale it to the real display.
		GameView.SCR_W = 480;
		GameView.SCR_H = 320;

		Log.d("GameView", "SCREEN SIZE " + SCR_W + " " + SCR_H);

		SCREEN_RECT = new CGRect(0, 0, SCR_W, SCR_H);
		LOADING_PROGRESS_RECT = new CGRect(0, SCR_H - 7, SCR_W, 7);

		// Makes this view its own renderer, which starts the GL thread. Keeping the EGL context on
		// pause avoids losing loaded textures.
		this.setRenderer(this);
		this.setPreserveEGLContextOnPause(true);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		System.out.println("onSurfaceCreated");

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0, 0, 0, 0.5f);
		gl.glClearDepthf(1.0f);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// Source colors are added unscaled and only the destination is attenuated, so textures are
		// expected to carry premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		System.out.println("onSurfaceChanged: w" + w + " h" + h);
		// A zero height is replaced by 1 so the viewport is never empty.
		gl.glViewport(0, 0, w, h != 0 ? h : 1);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top is 0 and bottom is SCR_H, so y grows downward like touch coordinates. The 480x320
		// space is stretched over the whole viewport.
		gl.glOrthof(0.0f, SCR_W, SCR_H, 0.0f, 1.0f, 0.0f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Depth writes are turned off because everything is flat 2D with the depth test disabled.
		gl.glDepthMask(false);
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_LIGHTING);
	}

	public void onDrawFrame(GL10 gl) {
		long now = System.currentTimeMillis();
		long beforeTime = System.nanoTime();
		// Any exception from a frame is logged and swallowed so the GL thread keeps running. That
		// frame may be left partly drawn or uncleared.
		try {
			timerStep(gl);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			drawScene(gl);
		} catch (Exception e1) {
			Log.e("GameView", "Crash!", e1);
			e1.printStackTrace();
		}

		lastDraw = now;
		// Sleeps for the unused part of DELAY. For example, a 12 ms frame sleeps 21 ms. A frame of
		// 33 ms or more does not sleep at all.
		long sleepTime = DELAY - ((System.nanoTime() - beforeTime) / 1000000);

		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized with onTouchEvent so a touch handler never sees a state change half done.
	 */
	public synchronized void timerStep(GL10 gl) throws IOException {

		_animCounter++;
		switch (_state) {

		case Consts.STATE_SPLASH:

			// init stuff here - preloader
			if (preload == true) {
				// One preload step runs per frame, from case 5 down to 0. The order matters: the
				// RMS singleton, lite flag and sound are set up in step 5, before step 1 reads RMS
				// and registers listeners that play sound 0.
				switch (_splashCounter) {

				case 0:
					preload = false;
					break;
				case 1:

					// Each time the promo video is shown, its play count in RMS goes up by one.
					if (AndroidMedievalActivity.promoVideo != null) {

						androidMedievalActivity.showPromoVideo();

						int timesWatched = RMSDepot.instance().loadInt(
								TIMES_WATCHED, 0);
						timesWatched++;
						Log.e(TIMES_WATCHED, ": " + timesWatched);
						RMSDepot.instance().saveInt(timesWatched, TIMES_WATCHED);
						RMSDepot.instance().synchronize();
					}

					// when done with promo play game sound!
					if (AndroidMedievalActivity.promoVideo != null) {
						AndroidMedievalActivity.promoVideo
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									public void onCompletion(MediaPlayer mp) {
										gameView.setVisibility(VISIBLE);
										AndroidMedievalActivity.promoVideo
												.setVisibility(GONE);

										AndroidMedievalActivity.promoVideo = null;
										AndroidMedievalActivity.videoLayout
												.setVisibility(GONE);

										SoundDepot.instance().playSound(0);
									}
								});
					}

					// Tap-to-skip is only installed once NOT_WATCHED_PROMO_VIDEO is false. That
					// flag is stored as false on every menu frame, so before the menu has been
					// reached once the video must run to completion.
					if (AndroidMedievalActivity.promoVideo != null
							&& RMSDepot.instance().loadBoolean(
									NOT_WATCHED_PROMO_VIDEO, true) == false) {

						AndroidMedievalActivity.promoVideo
								.setOnTouchListener(new View.OnTouchListener() {

									public boolean onTouch(View v,
											MotionEvent event) {
										gameView.setVisibility(VISIBLE);
										AndroidMedievalActivity.promoVideo
												.setVisibility(GONE);
										AndroidMedievalActivity.promoVideo = null;
										AndroidMedievalActivity.videoLayout
												.setVisibility(GONE);

										SoundDepot.instance().playSound(0);
										return false;

									}
								});
					}

					// Strings are created before the Menu so it is built with text available.
					loadStrings();
					// display menu
					_menu = new Menu(this);
					_menu.setMenuState(gl,
							Menu.menuStates.MENU_STATE_MAIN.value);
					_menu.setAlpha(255);
					_menu.initHelpContainer(gl);
					break;

				case 2:
					// load font
					FontDepot.getInstance().getFont(gl,
							FontDepot.FontIds.FONT_DEFAULT.id());
					FontDepot.getInstance().getFont(gl,
							FontDepot.FontIds.FONT_BIGGEST.id());

					break;
				case 3:
					TextureDepot.getInstance().getAtlas(gl, 0);
					break;
				case 4:
					TextureDepot.getInstance().getAtlas(gl, 1);
					break;
				case 5:

					// init the Singleton constructor
					RMSDepot.createSingleton(context);

					AndroidMedievalActivity.LITE_VERSION = RMSDepot.instance()
							.loadBoolean(
									"lite",
									true) == true ? true : false;
					SoundDepot.initialize(getContext());

					break;
				}
			}

			// Ads are hidden on every splash frame.
			stopAd();

			// The counter keeps falling below 0 while the fade runs after preload, so the bar
			// drawn in drawScene stays at or beyond full width.
			_splashCounter--;
			System.out.println("splash counter is " + _splashCounter);

			// The fade only starts once step 0 has ended preloading. Clamping alpha to 0 makes the
			// equality test succeed on a later frame. That frame switches to the menu and frees
			// both splash textures, which are never drawn again.
			if (preload == false)
				if (alpha == 0) {

					// remove from screen
					_state = Consts.STATE_MENU;
					// clear splash
					TextureDepot.getInstance().removeTexture(gl,
							TextureDepot.textureIds.TEXTURE_SPLASH.value);

					TextureDepot.getInstance().removeTexture(gl,
							TextureDepot.textureIds.TEXTURE_BRISK.value);
				} else {
					alpha -= Consts.FADE_STEP;
					if (alpha < 0)
						alpha = 0;

				}

			break;

		case Consts.STATE_MENU:

			// Stores, on each menu frame, that the menu has been reached. This is what later
			// unlocks skipping the promo video.
			RMSDepot.instance().saveBoolean(false,
					NOT_WATCHED_PROMO_VIDEO);
			RMSDepot.instance().synchronize();
			// update menu logic here
			_menu.step(gl, _animCounter);

			// The menu's state is checked after step so a choice made this frame is acted on at
			// once.
			if (_menu._menuState == Menu.menuStates.MENU_STATE_START_GAME.value) {
				startGame(gl);
			} else if (_menu._menuState == Menu.menuStates.MENU_STATE_RESUME_GAME.value) {
				resumeGame(gl);
			} else if (_menu._menuState == Menu.menuStates.MENU_STATE_COMING_SOON.value) {

			} else if (_menu._menuState == Menu.menuStates.MENU_STATE_MORE_GAMES.value) {

				// The more-games page is requested only once per visit. The LOADING state blocks
				// repeat posts until the menu leaves MORE_GAMES, which resets it in the else
				// branch below and hides the web view.
				if (currentWebViewState == WEB_VIEW_STATE_DIDNT_LOAD) {

					handler.post(new Runnable() {

						public void run() {
							AndroidMedievalActivity.webView
									.loadUrl("http://www.games-studio.example/MoreGames/index.php?page=android_medieval");
						}
					});

					currentWebViewState = WEB_VIEW_STATE_LOADING;
				}

			} else {
				currentWebViewState = WEB_VIEW_STATE_DIDNT_LOAD;
				if (AndroidMedievalActivity.webView.getVisibility() == VISIBLE) {
					handler.post(new Runnable() {

						public void run() {
							AndroidMedievalActivity.webView.setVisibility(View.INVISIBLE);
						}

					});
				}
			}

			stopAd();
			break;

		case Consts.STATE_GAME:

			// update game logic here
			_gameField.step(_animCounter, gl);

			if (_gameField.getState() == GameField.STATE_MAIN_MENU) {
				// switch to menu _state again
				Log.d("GameView", "GOING TO MAIN MENU");
				stopAd();
				gotoMenu(gl, false);
			} else if (_gameField.getState() == GameField.STATE_FULL_VERSION) {
				Log.e("GameView", "GOING TO FULL VERSION MENU");
				stopAd();
				gotoFullVersion(gl, false);
			}

			// loadFluent posts the overlay only while fluentWebViewState is DIDNT_LOAD. The field
			// is gone once the menu has been entered.
			if (_gameField != null && _gameField.getFluent() == GameField.FLUENT_REQUEST)
				this.loadFluent();

			break;

		case Consts.STATE_INIT:

			_initCounter++;
			// At DELAY of 33 ms, the brand splash lasts roughly 1.7 seconds.
			if (_initCounter > 50)
				_state = Consts.STATE_SPLASH;
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the overlay only once until the state is reset. The runnable clears the field's fluent
	 * request on the UI thread, so the GL thread stops asking.
	 */
	public void loadFluent() {
		if (fluentWebViewState == WEB_VIEW_STATE_DIDNT_LOAD) {

			handler.post(new Runnable() {

				public void run() {
					AndroidMedievalActivity.fluentWebView
							.setVisibility(VISIBLE);

					AndroidMedievalActivity.fluentWebView
							.loadUrl("http://www.mbflw.com/?Flow=YOUR_FLOW_ID&isPrePop=true");

					_gameField.setFluent(0);
				}

			});

			fluentWebViewState = WEB_VIEW_STATE_LOADING;
		}
	}

	/**
	 * Only an overlay in the LOADED state is hidden; any other state leaves it alone.
	 */
	public void removeFluent() {
		if (fluentWebViewState == WEB_VIEW_STATE_LOADED) {
			handler.post(new Runnable() {

				public void run() {
					AndroidMedievalActivity.fluentWebView.setVisibility(View.INVISIBLE);
				}

			});

			fluentWebViewState = WEB_VIEW_STATE_DIDNT_LOAD;
		}
	}

	/**
	 * Visibility is tested inside the runnable, so the check and the change both happen on the
	 * handler's thread.
	 */
	public static void loadAd() {
		handler.post(new Runnable() {

			public void run() {
				if (AndroidMedievalActivity.adView.getVisibility() == INVISIBLE) {
					Log.e("Ad", "Starting");
					AndroidMedievalActivity.adView.setVisibility(VISIBLE);
				}
			}
		});

	}

	public static void stopAd() {

		handler.post(new Runnable() {

			public void run() {
				if (AndroidMedievalActivity.adView.getVisibility() == VISIBLE) {
					Log.e("Ad", "Stopping");
					AndroidMedievalActivity.adView.setVisibility(INVISIBLE);
				}
			}

		});
	}

	/**
	 * Loads the activity's interstitial using its shared ad request.
	 */
	public static void displayInterstitial() {
		handler.post(new Runnable() {

			public void run() {
				AndroidMedievalActivity.interstitial
						.loadAd(AndroidMedievalActivity.adRequest);
			}

		});
	}

	private void betaCheck() {
		Log.d("GameView", "BETA!");

		long currentTime = new GregorianCalendar().getTimeInMillis();

		long pastTime = RMSDepot.instance().loadLong("Butcher", currentTime);
		final long futureTime = new GregorianCalendar(2011, 12, 30, 0, 0, 0)
				.getTimeInMillis();

		if (currentTime >= pastTime && currentTime <= futureTime) {
			RMSDepot.instance().saveLong(currentTime, "Butcher");
		} else {
			Log.d("GameView",
					"Thank you for playing our game.  Goodbye.");
			RMSDepot.instance().saveLong(Long.MAX_VALUE, "Butcher");
			System.exit(0);
		}
	}

	/**
	 * The game is not paused while an interstitial is loaded. Menu music, sound 0, is stopped only
	 * in the menu state.
	 */
	public void applicationDidEnterBackground() {

		// don't pause when showing interstitial
		if (_gameField != null) {
			if (!AndroidMedievalActivity.interstitial.isLoaded())
				_gameField.pauseGame();
		}
		if (_state == Consts.STATE_MENU)
			SoundDepot.instance().stopSound(0);
	}

	public void applicationDidEnterForeground() {
		if (_state == Consts.STATE_MENU)
			SoundDepot.instance().playSound(0);
	}

	/**
	 * Saves the game field's progress, if a game is running, when the app is about to end.
	 */
	public void applicationWillTerminate() {
		Log.e("GameView", "**** appTerminating!");
		if (_gameField != null) {
			Log.e("GameView", "**** saving to RMS!");
			_gameField.saveToRMS(null);
		}
	}

	/**
	 * Drops the menu and rebuilds a GameField from the slot stored under "CanResume", defaulting
	 * to 0, then loads its saved state.
	 */
	public void resumeGame(GL10 gl) {

		Log.e("resumeGame", "!");
		_state = Consts.STATE_GAME;
		SoundDepot.instance().stopSound(0);

		{
			_menu = null;
			_gameField = new GameField(getContext());
			// read the saved game from RMS
			_gameField.setGameSlot(RMSDepot.instance().loadInt("CanResume", 0));
			_gameField.readFromRMS(gl);
		}
	}

	/**
	 * Reads the difficulty and slot from the menu before dropping it. A new game always starts at
	 * level 1, and the RMS read comes after level and slot are set.
	 */
	public void startGame(GL10 gl) {
		_state = Consts.STATE_GAME;
		int hlevel = _menu.getHardLevel();

		int level = 1;

		int gameSlot = _menu.getGameSlot();
		SoundDepot.instance().stopSound(0);

		_menu = null;
		_gameField = new GameField(getContext());
		_gameField.setHardLevel(hlevel);
		_gameField.setLevel(level, gl);
		_gameField.setGameSlot(gameSlot);
		_gameField.readFromRMS(gl);
	}

	/**
	 * Restarts the menu music and builds a fresh main menu with its help container. The game field
	 * is released first.
	 */
	public void gotoMenu(GL10 gl, boolean resume) {
		_state = Consts.STATE_MENU;
		SoundDepot.instance().playSound(0);
		_gameField = null; // destruct gamefield and all contained instances

		{
			_menu = new Menu(this);
			_menu.setMenuState(gl, Menu.menuStates.MENU_STATE_MAIN.value);

			_menu.initHelpContainer(gl);
		}
	}

	/**
	 * Unlike gotoMenu, this starts no music and builds no help container.
	 */
	public void gotoFullVersion(GL10 gl, boolean resume) {
		_state = Consts.STATE_MENU;
		_gameField = null; // destruct gamefield and all contained instances

		_menu = new Menu(this);
		_menu.setMenuState(gl, Menu.menuStates.MENU_STATE_FULL_VERSION.value);
	}

	private void loadStrings() throws IOException {

		TextDepot.createSingleton(getContext());
	}

	public void drawScene(GL10 gl) {
		switch (_state) {
		case Consts.STATE_SPLASH:

			System.out.println("Draw Splash");
			// draw splash
			Texture2D texture = TextureDepot.getInstance().getTexture(gl,
					TextureDepot.textureIds.TEXTURE_SPLASH.value);
			texture.drawInRect(gl, SCREEN_RECT);

			// progress bar
			int percent = (5 - _splashCounter) * SCR_W / 5;
			// Scissor takes window pixels, so the bar's virtual size is scaled to the screen.
			gl.glScissor(0, 0, (int) (percent * realScreenSize.width / SCR_W),
					(int) (7 * realScreenSize.height / SCR_H));
			gl.glEnable(GL10.GL_SCISSOR_TEST);

			TextureAtlas textureAtlas = TextureDepot.getInstance().getAtlas(gl,
					1);
			textureAtlas.drawAtlas(gl, 10, LOADING_PROGRESS_RECT, 1.0f);

			gl.glDisable(GL10.GL_SCISSOR_TEST);

			// The fade darkens the splash by drawing a full-screen rect whose opacity rises as
			// alpha falls.
			if (alpha < 255)
				DrawUtils.getInstance().drawRect(gl, SCREEN_RECT, 255 - alpha);

			break;

		case Consts.STATE_MENU:
			_menu.draw(gl);

			// While the more-games page is loading or has failed, a status message is drawn
			// centred under the menu.
			if (_menu._menuState == Menu.menuStates.MENU_STATE_MORE_GAMES.value) {

				if (currentWebViewState == WEB_VIEW_STATE_LOADING) {
					Font f = FontDepot.getInstance().getFont(
							gl, FontDepot.FontIds.FONT_DEFAULT.id());
					String message = TextDepot.instance().string(TextDepot.TEXT_CONNECTING);
					CGPoint tPt = CGPoint.CGPointMake(SCR_W / 2, 120);
					f.drawText(
							gl,
							message,
							tPt,
							400,
							Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value(),
							Font.FontAnchor.HCENTER.value());

				}

				if (currentWebViewState == WEB_VIEW_STATE_ERROR) {
					Font f = FontDepot.getInstance().getFont(
							gl, FontDepot.FontIds.FONT_DEFAULT.id());
					String message = TextDepot.instance().string(TextDepot.TEXT_CONNECTING_ERROR);
					CGPoint tPt = CGPoint.CGPointMake(SCR_W / 2, 120);
					f.drawText(
							gl,
							message,
							tPt,
							400,
							Font.FontAnchor.TOP.value() | Font.FontAnchor.HCENTER.value(),
							Font.FontAnchor.HCENTER.value());

				}
			}

			break;

		case Consts.STATE_GAME:
			_gameField.draw(gl);

			break;

		// Reuses the texture variable declared for the splash, since switch cases share one scope.
		case Consts.STATE_INIT:
			// draw splash
			texture = TextureDepot.getInstance().getTexture(gl,
					TextureDepot.textureIds.TEXTURE_BRISK.value);
			texture.drawInRect(gl, SCREEN_RECT);
			break;
		}

	}

	public void dispose() {
	}

	/**
	 * Every touch uses the single id 125. Multi-touch pointer actions and cancel reach the default
	 * branch and are not consumed.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event) {

		final int touchHash = 125;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			handleTouchBegin(x, y, touchHash);
			break;

		case MotionEvent.ACTION_UP:
			handleTouchEnd(x, y, touchHash);
			break;

		case MotionEvent.ACTION_MOVE:
			handleTouchMoved(x, y, touchHash);
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Touches are ignored in the splash states. In the menu state a menu always exists, because it
	 * is created before the state is entered.
	 */
	private void handleTouchEnd(float x, float y, int pointerId) {
		CGPoint p = translateCoordinates(new CGPoint(x, y));

		switch (_state) {

		case Consts.STATE_MENU:
			_menu.handleTouchEnd(p.x, p.y, pointerId);
			break;

		case Consts.STATE_GAME:
			if (_gameField != null)
				_gameField.handleToucheEnd(p.x, p.y, pointerId);

			break;
		}
	}

	/**
	 * Same routing as handleTouchEnd. Only the menu and game states receive moves.
	 */
	private void handleTouchMoved(float x, float y, int pointerId) {
		CGPoint p = translateCoordinates(new CGPoint(x, y));

		switch (_state) {

		case Consts.STATE_MENU:
			_menu.handleTouchMoved(p.x, p.y, pointerId);
			break;

		case Consts.STATE_GAME:
			if (_gameField != null)
				_gameField.handleToucheMoved(p.x, p.y, pointerId);

			break;
		}
	}

	/**
	 * Same routing as handleTouchEnd, for touch-down events.
	 */
	private void handleTouchBegin(float x, float y, int pointerId) {
		CGPoint p = translateCoordinates(new CGPoint(x, y));

		switch (_state) {

		case Consts.STATE_MENU:
			_menu.handleTouchBegin(p.x, p.y, pointerId);
			break;

		case Consts.STATE_GAME:
			if (_gameField != null)
				_gameField.handleToucheBegin(p.x, p.y, pointerId);
			break;

		}

	}

	/**
	 * Maps device pixels to the 480x320 virtual space. For example, on a 960x640 screen a touch at
	 * (480, 320) becomes (240, 160).
	 */
	private CGPoint translateCoordinates(CGPoint input) {
		float multX = GameView.SCR_W / realScreenSize.width;
		float multY = GameView.SCR_H / realScreenSize.height;
		return new CGPoint(input.x * multX, input.y * multY);
	}

	public static CGSize getRealScreenSize() {
		return realScreenSize;
	}

	/**
	 * Returns the shrink factor computed in the constructor.
	 */
	public static float getIPhoneScreenRatio() {
		return iPhoneScreenRatio;
	}

}
