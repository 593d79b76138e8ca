// Stand-in for the rewards service's client core: not the real service. It plays the server in
// memory, with no network: the dashboard's ids and promos are what a caller puts in ACHIEVEMENTS,
// LEADERBOARDS and PROMOS, and each answer is computed from the call.
package me.lorlato.core;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.lorlato.api.Resource;

public class ApiClient
{
  /** Receives the server's answer to a call. */
  public interface Callback
  {
    void onFinished (Map<String, Object> answer);
    void onError (int code, String message);
  }

  public static final Set<String> ACHIEVEMENTS = new LinkedHashSet<String>();
  public static final Set<String> LEADERBOARDS = new LinkedHashSet<String>();
  public static final List<Map<String, String>> PROMOS = new ArrayList<Map<String, String>>();
  /** Error code of a call with an id the dashboard does not hold. */
  public static final int NOT_FOUND = 404;

  public String session;
  public String orientation;
  /** What the calls sent: events as "name resource-id", the user's location and info. */
  public final List<String> events = new ArrayList<String>();
  public Location location;
  public Map<String, String> userInfo;

  private final String appKey;
  private final Set<String> unlocked = new HashSet<String>();
  private final Set<String> completed = new HashSet<String>();

  public ApiClient (Context context, String appKey, String appSecret)
  {
    this.appKey = appKey;
  }

  private Map<String, Object> progress ()
  {
    Map<String, Boolean> achievements = new HashMap<String, Boolean>();
    for (String id : ACHIEVEMENTS) achievements.put(id, unlocked.contains(id));
    Map<String, Boolean> leaderboards = new HashMap<String, Boolean>();
    for (String id : LEADERBOARDS) leaderboards.put(id, completed.contains(id));
    Map<String, Object> answer = new HashMap<String, Object>();
    answer.put("achievements", achievements);
    answer.put("leaderboards", leaderboards);
    return answer;
  }

  public void authenticate (Callback callback)
  {
    session = appKey + "-session";
    callback.onFinished(progress());
  }

  public void refresh (Callback callback)
  {
    callback.onFinished(progress());
  }

  public void endSession (Callback callback)
  {
    if (callback != null) callback.onFinished(new HashMap<String, Object>());
  }

  public void setUserLocation (Location location, Callback callback)
  {
    this.location = location;
    callback.onFinished(new HashMap<String, Object>());
  }

  public void setUserInfo (Map<String, String> info)
  {
    userInfo = info;
  }

  private void reward (Set<String> known, Set<String> done, String id, Callback callback)
  {
    if (!known.contains(id))
    {
      callback.onError(NOT_FOUND, "Unknown id: " + id);
      return;
    }
    done.add(id);
    Map<String, Object> answer = new HashMap<String, Object>();
    answer.put("id", id);
    answer.put("resource", new Resource("reward-" + id));
    callback.onFinished(answer);
  }

  public void unlockAchievement (String id, Callback callback, String... tags)
  {
    reward(ACHIEVEMENTS, unlocked, id, callback);
  }

  public void saveLeaderboard (String id, int score, Callback callback, String... tags)
  {
    reward(LEADERBOARDS, completed, id, callback);
  }

  public void getPromos (Callback callback)
  {
    Map<String, Object> answer = new HashMap<String, Object>();
    answer.put("promos", new ArrayList<Map<String, String>>(PROMOS));
    if (callback != null) callback.onFinished(answer);
  }

  public void logEvent (String name, PendingResource pending)
  {
    events.add(name + " " + pending.getResource().getId());
  }
}
