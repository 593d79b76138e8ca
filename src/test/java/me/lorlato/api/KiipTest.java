/*
 * Tests Kiip against the in-memory ApiClient, which answers every call before returning. Because
 * of that, the i-th entry an Answers listener has heard belongs to the i-th call made with it.
 * setUp clears Kiip's static instance and the client's static id sets, adds one achievement and
 * one leaderboard id, and builds a fresh activity and instance. Session ending is checked by
 * moving the main looper's clock forward.
 */
package me.lorlato.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.lorlato.core.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KiipTest {
  private Activity activity;
  private Kiip kiip;

  /** Records what a call's listener hears. */
  static class Answers<T> implements Kiip.RequestListener<T> {
    final List<Object> heard = new ArrayList<Object>();

    public void onError(Kiip source, KiipException e) {
      // Errors and results go into one list in the order they arrive, so tests can read each one
      // by index and type.
      heard.add(e);
    }

    public void onFinished(Kiip source, T result) {
      heard.add(result);
    }
  }

  @Before
  public void setUp() throws Exception {
    // Each test has a new application without the last test's receiver, so the last instance goes.
    Field instance = Kiip.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    // These sets are static and last across tests in the same JVM, so each test refills them.
    ApiClient.ACHIEVEMENTS.clear();
    ApiClient.ACHIEVEMENTS.add("first_blood");
    ApiClient.LEADERBOARDS.clear();
    ApiClient.LEADERBOARDS.add("high_score");
    ApiClient.PROMOS.clear();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    Kiip.init(activity, "key", "secret");
    kiip = Kiip.getInstance();
  }

  private Answers<Resource> start() {
    Answers<Resource> answers = new Answers<Resource>();
    kiip.startSession(activity, answers);
    return answers;
  }

  @Test
  public void initGivesTheInstanceAndItsSettersChain() {
    assertSame(kiip, Kiip.getInstance());
    // The notification resource is -1 until it is set.
    assertEquals(-1, kiip.getNotificationResource());
    assertSame(kiip, kiip.setViewListener(null).setSwarmListener(null).setContentListener(null).setNotificationResource(7));
    assertEquals(7, kiip.getNotificationResource());
    // Calling init a second time still leaves one connectivity receiver, registered on the
    // application's base context.
    Kiip.init(activity, "key", "secret");
    List<ShadowApplication.Wrapper> receivers = shadowOf(activity.getApplication()).getRegisteredReceivers();
    assertEquals(1, receivers.size());
    assertSame(activity.getApplication().getBaseContext(), receivers.get(0).context);
  }

  @Test
  public void sessionAuthenticatesOnceAndEndsAfterTheDelay() {
    Answers<Resource> started = start();
    // The first start authenticates, and its listener hears one null result; a second start while
    // authenticated hears nothing.
    assertEquals(Collections.singletonList(null), started.heard);
    assertTrue(kiip.isAuthenticated());
    assertTrue(start().heard.isEmpty());
    Answers<Object> ended = new Answers<Object>();
    kiip.endSession(activity, ended);
    // Ending twice still leaves the session authenticated until 1000 ms pass; after that the ended
    // listener has heard exactly one answer.
    kiip.endSession(activity, ended);
    assertTrue(kiip.isAuthenticated());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertFalse(kiip.isAuthenticated());
    assertEquals(1, ended.heard.size());
    assertEquals(Collections.singletonList(null), start().heard);
    assertTrue(kiip.isAuthenticated());
  }

  @Test
  public void startSessionWithinTheDelayKeepsTheSession() {
    start();
    String session = kiip.apiClient.session;
    kiip.endSession(activity, new Answers<Object>());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    start();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    // authenticate builds the session string by concatenation, which makes a new object each time.
    // assertSame therefore shows that a start within 500 ms of endSession kept the session and did
    // not authenticate again.
    assertSame(session, kiip.apiClient.session);
  }

  @Test
  public void achievementsAndLeaderboardsRewardOnceAndRejectUnknownIds() {
    start();
    for (int board = 0; board < 2; board++) {
      Answers<Resource> answers = new Answers<Resource>();
      // Board 0 runs achievements and board 1 runs leaderboards. Each run has a known id twice,
      // then an unknown id that the client rejects with NOT_FOUND.
      for (String id : board == 0 ? new String[] { "first_blood", "first_blood", "nope" } : new String[] { "high_score", "high_score", "nope" }) {
        if (board == 0)
          kiip.unlockAchievement(id, answers);
        else
          kiip.saveLeaderboard(id, 100, answers);
      }
      // The first call yields the client's resource "reward-" + id. The test expects null for the
      // repeated id and a KiipException for the unknown one.
      assertEquals(board == 0 ? "reward-first_blood" : "reward-high_score", ((Resource) answers.heard.get(0)).getId());
      assertNull(answers.heard.get(1));
      assertEquals(0, ((KiipException) answers.heard.get(2)).getCode());
    }
  }

  @Test
  public void callsBeforeAuthenticationAreDropped() {
    Answers<Resource> answers = new Answers<Resource>();
    kiip.unlockAchievement("first_blood", answers);
    kiip.saveLeaderboard("high_score", 1, answers);
    kiip.setUserLocation(new Location("gps"), answers);
    kiip.getActivePromos(new Answers<List<Map<String, String>>>());
    // Before any start, none of these calls answers, and the location never reaches the client.
    assertTrue(answers.heard.isEmpty());
    assertNull(kiip.apiClient.location);
  }

  @Test
  public void activePromosComeAsAListOfMaps() {
    ApiClient.PROMOS.add(Collections.singletonMap("name", "double_gold"));
    start();
    Answers<List<Map<String, String>>> answers = new Answers<List<Map<String, String>>>();
    kiip.getActivePromos(answers);
    // The promo list comes as one result equal in content to PROMOS, because the client answers
    // with a copy.
    assertEquals(Collections.singletonList(ApiClient.PROMOS), answers.heard);
  }

  @Test
  public void showResourceShowsAPendingRewardOnly() {
    final List<String> shown = new ArrayList<String>();
    kiip.setViewListener(new Kiip.ViewListener() {
      public void onNotificationDidShow(Resource source) {}
      public void onNotificationDidDismiss(Resource source, boolean manually) {}
      public void onFullscreenDidShow(Resource source) { shown.add(source.getId()); }
      public void onFullscreenDidDismiss(Resource source) {}
    });
    start();
    Answers<Resource> answers = new Answers<Resource>();
    kiip.unlockAchievement("first_blood", answers);
    Resource reward = (Resource) answers.heard.get(0);
    // A new Resource with the same id is refused; only the instance the unlock returned is shown.
    assertFalse(kiip.showResource(new Resource("reward-first_blood")));
    assertTrue(kiip.showResource(reward));
    assertEquals(Collections.singletonList("reward-first_blood"), shown);
    // The client's logEvent records each event as "name resource-id".
    assertTrue(kiip.apiClient.events.containsAll(List.of("fullscreen_will_show reward-first_blood", "fullscreen_did_show reward-first_blood")));
    kiip.endSession(activity, new Answers<Object>());
    // Once the session has ended, even the pending reward is refused.
    assertFalse(kiip.showResource(reward));
  }

  @Test
  public void userDetailsOrientationNetworkAndConnectivityRefresh() {
    start();
    Answers<Object> answers = new Answers<Object>();
    Location location = new Location("gps");
    kiip.setUserLocation(location, answers);
    kiip.setUserInfo(Collections.singletonMap("age", "30"));
    assertSame(location, kiip.apiClient.location);
    assertEquals("30", kiip.apiClient.userInfo.get("age"));
    // The location reaches the client as the same object and is answered once; setUserInfo takes
    // no listener.
    assertEquals(1, answers.heard.size());
    kiip.setInterfaceOrientation(Configuration.ORIENTATION_LANDSCAPE);
    assertEquals("landscape", kiip.apiClient.orientation);
    kiip.setInterfaceOrientation(Configuration.ORIENTATION_PORTRAIT);
    assertEquals("portrait", kiip.apiClient.orientation);
    try {
      // An orientation that is neither landscape nor portrait throws a RuntimeException.
      kiip.setInterfaceOrientation(99);
      fail();
    } catch (RuntimeException expected) {
    }
    assertTrue(kiip.isNetworkConnected());
    ApiClient.ACHIEVEMENTS.add("late");
    // The connectivity broadcast makes Kiip ask the client again. Because the client builds its
    // answer from the current ACHIEVEMENTS, the id added just before shows up once the looper has
    // run.
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(kiip.achievements.containsKey("late"));
  }
}
