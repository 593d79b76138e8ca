/*
 * Builds the screen as one frame layout that stacks, from bottom to top, the game view, the
 * more-games web view, the fluent web view, the banner ad and the promo video layer. Those views
 * go into static fields so game code can reach them. The web view clients write GameView's static
 * state flags, and the back key reads the fluent flag. Lifecycle events are passed on to the game
 * view, and showPromoVideo swaps the game view for the video.
 */
package com.velvitec.medievalandroidlite;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The game's start. The screen is built in code: the game view, the more-games and fluent web
 * views, the banner and the promo video over them, all hidden but the game view.
 */
public class AndroidMedievalActivity extends Activity {
	public static boolean iPhone4Build = false;
	/** Set from storage at preload (key "lite", default true). */
	public static boolean LITE_VERSION = true;
	public static VideoView promoVideo;
	public static FrameLayout videoLayout;
	public static WebView webView;
	public static WebView fluentWebView;
	public static AdView adView;
	public static InterstitialAd interstitial;
	public static AdRequest adRequest;

	private GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		gameView = new GameView(this);
		layout.addView(gameView);

		// The more-games page leaves the menu's Back button (the bottom 52 of 320) uncovered.
		webView = new WebView(this);
		webView.setVisibility(View.INVISIBLE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only a load the game has marked LOADING makes the view visible; a page that
				// finishes in any other state, such as after an error, stays hidden.
				if (GameView.currentWebViewState == GameView.WEB_VIEW_STATE_LOADING) {
					GameView.currentWebViewState = GameView.WEB_VIEW_STATE_LOADED;
					view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				GameView.currentWebViewState = GameView.WEB_VIEW_STATE_ERROR;
			}
		});
		// Height is the display height scaled by 268/320: on a 480-pixel-high display the view is
		// 402 pixels tall.
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getWindowManager().getDefaultDisplay().getHeight() * 268 / 320, Gravity.TOP));

		fluentWebView = new WebView(this);
		fluentWebView.setVisibility(View.INVISIBLE);
		fluentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				GameView.fluentWebViewState = GameView.WEB_VIEW_STATE_LOADED;
			}
		});
		// Added after the more-games view, so in the frame layout it draws above it.
		layout.addView(fluentWebView);

		adView = new AdView(this);
		adView.setVisibility(View.INVISIBLE);
		// A fixed 320 by 50 raw pixels, centred at the bottom and not scaled to the display.
		layout.addView(adView, new FrameLayout.LayoutParams(320, 50, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		interstitial = new InterstitialAd(this);
		adRequest = new AdRequest();

		videoLayout = new FrameLayout(this);
		// GONE rather than INVISIBLE, so the video layer takes no room in layout until
		// showPromoVideo shows it.
		videoLayout.setVisibility(View.GONE);
		promoVideo = new VideoView(this);
		promoVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.promo));
		videoLayout.addView(promoVideo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		layout.addView(videoLayout);

		setContentView(layout);
	}

	/**
	 * Called from the GL thread at preload.
	 */
	public void showPromoVideo() {
		// View changes have to run on the UI thread, so the work is posted there from the calling
		// GL thread.
		runOnUiThread(new Runnable() {
			public void run() {
				videoLayout.setVisibility(View.VISIBLE);
				gameView.setVisibility(View.GONE);
				promoVideo.start();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.onPause();
		gameView.applicationDidEnterBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.onResume();
		gameView.applicationDidEnterForeground();
	}

	@Override
	protected void onDestroy() {
		gameView.applicationWillTerminate();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the fluent page while it is loaded; otherwise the default handling runs,
		// which finishes the activity.
		if (GameView.fluentWebViewState == GameView.WEB_VIEW_STATE_LOADED)
			gameView.removeFluent();
		else
			super.onBackPressed();
	}
}
