package com.velvitec.medievalandroidlite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.velvitec.medievalandroid.graphics.SoundDepot;
import com.velvitec.medievalandroid.graphics.TextDepot;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, which Robolectric does not play: a GL thread, a screen and a finger. It starts
 * AndroidMedievalActivity, calls GameView's renderer with a GL10 that draws nothing, runs the main
 * looper after each frame, and plays the commands of the file named by -Dcommands:
 * frames N | tap X Y | drag X1 Y1 X2 Y2 | back | pause | resume | restart | web loaded | web error.
 * Tests drive the game through it too.
 * Points are in the game's 480x320 space. The promo clip ends after 3 seconds of frames, as the
 * placeholder clip does. After each command it prints the state.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final int CLIP_FRAMES = 90;

	public ActivityController<AndroidMedievalActivity> controller;
	public GameView gameView;
	private final GL10 gl = gl();
	private int clipFrames;

	/**
	 * A GPU that draws nothing: each call returns its type's zero.
	 */
	public static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
						? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
	}

	@Test
	public void run() throws Exception {
		start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
				System.out.println("> " + line.trim() + " | " + command(line));
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Plays one command and returns the state after it.
	 */
	public String command(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "frames":
			frames(Integer.parseInt(w[1]));
			break;
		case "tap":
			touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
			touch(MotionEvent.ACTION_UP, w[1], w[2]);
			break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
			for (int i = 1; i <= 20; i++) {
				float x = Float.parseFloat(w[1]) + (Float.parseFloat(w[3]) - Float.parseFloat(w[1])) * i / 20;
				float y = Float.parseFloat(w[2]) + (Float.parseFloat(w[4]) - Float.parseFloat(w[2])) * i / 20;
				touch(MotionEvent.ACTION_MOVE, "" + x, "" + y);
				frames(1);
			}
			touch(MotionEvent.ACTION_UP, w[3], w[4]);
			break;
		case "back":
			controller.get().onBackPressed();
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			break;
		case "restart":
			controller.pause().stop().destroy();
			start();
			break;
		case "web":
			for (WebView view : new WebView[] { AndroidMedievalActivity.webView, AndroidMedievalActivity.fluentWebView }) {
				String url = shadowOf(view).getLastLoadedUrl();
				if (url != null && w[1].equals("loaded"))
					shadowOf(view).getWebViewClient().onPageFinished(view, url);
				else if (url != null)
					shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no network", url);
			}
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + line);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return state();
	}

	public void start() {
		controller = Robolectric.buildActivity(AndroidMedievalActivity.class).setup();
		gameView = find(controller.get().getWindow().getDecorView());
		gameView.onSurfaceCreated(gl, null);
		gameView.onSurfaceChanged(gl, (int) GameView.getRealScreenSize().width, (int) GameView.getRealScreenSize().height);
		clipFrames = 0;
	}

	private static GameView find(View view) {
		if (view instanceof GameView)
			return (GameView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				GameView found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			gameView.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
			if (AndroidMedievalActivity.promoVideo != null && AndroidMedievalActivity.videoLayout.getVisibility() == View.VISIBLE
					&& ++clipFrames == CLIP_FRAMES)
				shadowOf(AndroidMedievalActivity.promoVideo).getOnCompletionListener().onCompletion(null);
		}
	}

	/**
	 * A touch at a point of the 480x320 space, in the screen's pixels, to the view on top.
	 */
	private void touch(int action, String x, String y) {
		float scaleX = GameView.getRealScreenSize().width / GameView.SCR_W;
		float scaleY = GameView.getRealScreenSize().height / GameView.SCR_H;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x) * scaleX, Float.parseFloat(y) * scaleY, 0);
		View target = AndroidMedievalActivity.promoVideo != null && AndroidMedievalActivity.videoLayout.getVisibility() == View.VISIBLE
				? AndroidMedievalActivity.promoVideo : gameView;
		target.dispatchTouchEvent(event);
		event.recycle();
	}

	private String state() throws Exception {
		StringBuilder s = new StringBuilder("view " + gameView.get_state());
		Object menu = field(gameView, "_menu"), field = field(gameView, "_gameField");
		if (menu != null)
			s.append(" menu ").append(field(menu, "_menuState")).append(" language ").append(TextDepot.instance().language());
		if (field != null)
			s.append(" field ").append(field(field, "_state")).append(" level ").append(field(field, "_level"))
					.append(" gold ").append(field(field, "_gold")).append(" castle ").append(field(field, "_castleHealth"))
					.append(" enemies ").append(((java.util.List<?>) field(field, "_enemies")).size());
		if (SoundDepot.instance() != null && ((int[]) field(SoundDepot.instance(), "streams"))[0] != 0)
			s.append(" music");
		if (AndroidMedievalActivity.videoLayout.getVisibility() == View.VISIBLE)
			s.append(" video");
		if (AndroidMedievalActivity.webView.getVisibility() == View.VISIBLE)
			s.append(" web");
		if (AndroidMedievalActivity.fluentWebView.getVisibility() == View.VISIBLE)
			s.append(" fluent");
		if (AndroidMedievalActivity.adView.getVisibility() == View.VISIBLE)
			s.append(" banner");
		return s.toString();
	}

	public static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
