/*
 * Runs the rewards client through one session inside a Robolectric activity and prints what each
 * call returns. It first fills ApiClient's static lists with the achievement, leaderboard and
 * promo ids that the calls below use. It then gets the client from init and getInstance and sets a
 * view listener that logs notification and fullscreen events. Each asynchronous call gets a
 * listener from print, which logs the result or error under the call's name. After endSession, the
 * main looper is advanced one second, so anything posted to it with up to that delay runs before
 * the final isAuthenticated check.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lorlato.api.Kiip;
import me.lorlato.api.KiipException;
import me.lorlato.api.Resource;
import me.lorlato.core.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's use of the rewards client, against the stand-in server, printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class KiipExample {

  /**
   * The last Resource that any print listener received; each new Resource result overwrites it.
   */
  private Resource reward;

  /**
   * Builds a listener that labels its output with the call name, so the lines from several calls
   * can be told apart in the log.
   */
  private <T> Kiip.RequestListener<T> print(final String call) {
    return new Kiip.RequestListener<T>() {
      public void onError(Kiip source, KiipException e) {
        System.out.println(call + ": error " + e.getCode() + " " + e.getMessage());
      }

      public void onFinished(Kiip source, T result) {
        // Resources print only their id; any other result, such as the promo list or null, prints
        // through string concatenation.
        System.out.println(call + ": finished " + (result instanceof Resource ? ((Resource) result).getId() : result));
        if (result instanceof Resource) reward = (Resource) result;
      }
    };
  }

  @Test
  public void run() {
    // What the service's dashboard holds for this app.
    ApiClient.ACHIEVEMENTS.add("first_blood");
    ApiClient.LEADERBOARDS.add("high_score");
    Map<String, String> promo = new HashMap<String, String>();
    promo.put("name", "double_gold");
    ApiClient.PROMOS.add(promo);

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Kiip.init(activity, "app-key", "app-secret");
    Kiip kiip = Kiip.getInstance();
    kiip.setViewListener(new Kiip.ViewListener() {
      public void onNotificationDidShow(Resource source) { System.out.println("view: notification shown " + source.getId()); }
      public void onNotificationDidDismiss(Resource source, boolean manually) { System.out.println("view: notification dismissed " + source.getId()); }
      public void onFullscreenDidShow(Resource source) { System.out.println("view: fullscreen shown " + source.getId()); }
      public void onFullscreenDidDismiss(Resource source) { System.out.println("view: fullscreen dismissed " + source.getId()); }
    });

    kiip.startSession(activity, this.<Resource>print("startSession"));
    System.out.println("isAuthenticated: " + kiip.isAuthenticated());
    kiip.unlockAchievement("first_blood", this.<Resource>print("unlockAchievement first_blood"));
    // Takes whichever Resource the listeners have delivered so far. This is the first unlock's
    // reward only if that listener has already been called.
    Resource achievementReward = reward;
    // Unlocks the same id a second time, then an id that is not in ACHIEVEMENTS, so the log shows
    // how the client answers a repeat and an unknown id.
    kiip.unlockAchievement("first_blood", this.<Resource>print("unlockAchievement first_blood again"));
    kiip.unlockAchievement("no_such_id", this.<Resource>print("unlockAchievement no_such_id"));
    kiip.saveLeaderboard("high_score", 1200, this.<Resource>print("saveLeaderboard high_score"));
    kiip.getActivePromos(this.<List<Map<String, String>>>print("getActivePromos"));
    System.out.println("showResource: " + kiip.showResource(achievementReward));
    kiip.setUserLocation(new Location("gps"), print("setUserLocation"));
    kiip.setInterfaceOrientation(Configuration.ORIENTATION_LANDSCAPE);
    System.out.println("isNetworkConnected: " + kiip.isNetworkConnected());

    kiip.endSession(activity, print("endSession"));
    System.out.println("isAuthenticated right after endSession: " + kiip.isAuthenticated());
    // Robolectric's idleFor moves the main looper's clock forward one second and runs the tasks
    // that fall due, so the next print can differ from the one just before.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    System.out.println("isAuthenticated after the delay: " + kiip.isAuthenticated());
  }

}
