package me.lorlato.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.lorlato.prefs.PreferenceStore;
import me.lorlato.files.FileStorage;
import me.lorlato.net.DownloadCache;
import me.lorlato.net.UserAgentHolder;
import me.lorlato.core.ApiClient;
import me.lorlato.core.EventQueue;
import me.lorlato.core.PendingResource;
import me.lorlato.core.PresentationController;
import me.lorlato.core.ResourceManager;

/**
 * This is the main class of the Kiip client. It should be used as a static
 * class while a valid context exists.<br/>
 * Before this class is usable {@link #startSession(android.app.Activity, me.lorlato.api.Kiip.RequestListener)}
 * has to be called at least once.</p>
 * Depending on the use case, however, the implementation should wrap
 * {@link #startSession(android.app.Activity, me.lorlato.api.Kiip.RequestListener)}
 * and {@link #endSession(android.app.Activity, me.lorlato.api.Kiip.RequestListener)}
 * either to the lifecycle of the application or specific Activities.
 */
public final class Kiip
{
	/**
	 * Singleton holder. getInstance returns null until init has run, and each init call replaces
	 * the previous instance.
	 */
	private static Kiip instance;

	public static final int VERSION_CODE = 11;
	public static final String VERSION_NAME = "1.0.13-1 2012-04-06";


  /**
   * -1 means no custom notification layout has been set.
   */
  private int notificationResource = -1;

  /**
   * Possible locations to show a resource's view.
   */
  public enum Position
  {
    NOTIFICATION_TOP_CENTER,
    NOTIFICATION_BOTTOM_CENTER,
    FULLSCREEN
  }

  /**
   * Callbacks for the display lifecycle of resources.
   */
  public interface ViewListener
  {
    /**
     * This hook is called whenever a notification is shown.
     * @param source the {@link Resource} that was notified.
     */
    public void onNotificationDidShow (Resource source);

    /**
     * This hook is called when a notification is dismissed.
     * @param source the {@link Resource} that was notified.
     * @param manuallyDismissed false if the notification was ignored.
     */
    public void onNotificationDidDismiss (Resource source, boolean manuallyDismissed);

    /**
     * This hook is called when a fullscreen ad is shown.
     * @param source the {@link Resource} that was notified.
     */
    public void onFullscreenDidShow (Resource source);

    /**
     * This hook is called when a fullscreen ad is dismissed.
     * @param source the {@link Resource} that was notified.
     */
    public void onFullscreenDidDismiss (Resource source);
  }

  /**
   * Callback for swarm events.
   */
  public interface SwarmListener
  {
    /**
     * This hook is called upon receiving the opened swarm name.
     * @param swarm the ID name of the opened swarm.
     */
    public void onSwarm (String swarm);
  }

  /**
   * This callback provides callbacks for server-sent content.
   */
  public interface ContentListener
  {
    /**
     * This hook is called upon receiving server-sent content.
     * @param event_type the name of the event.
     * @param event_id the id of the event.
     * @param title the title of the content.
     * @param body the body of the content.
     */
    public void onReceiveContent (String event_type, int event_id, String title, String body);
  }

  /**
   * Callback for the result of API calls.
   */
  public interface RequestListener<T>
  {
    public void onError (Kiip source, KiipException e);
    public void onFinished (Kiip source, T instance);
  }

  private final Context appContext;
  final Handler handler;
  final ApiClient apiClient;
  final EventQueue eventQueue;
  final ResourceManager resourceManager;

  SwarmListener swarmListener;
  ContentListener contentListener;
  
  ViewListener viewListener;

  PresentationController presenter;

  float screenDensity;
  /**
   * Counts startSession calls not yet matched by endSession. The delayed end task is scheduled
   * only when this reaches zero.
   */
  int sessionDepth = 0;
  Activity currentActivity;
  Map<String, Achievement> achievements;
  Map<String, Leaderboard> leaderboards;
  
  /**
   * Pending delayed end-session task. startSession cancels it, so an activity switch inside the
   * delay keeps the session open.
   */
  private Runnable endSessionTask;
  private int endSessionDelayMs;
  private BroadcastReceiver connectivityReceiver =
    new ConnectivityReceiver(this);
  
  /**
   * Guards authenticate so only one authentication request is issued while the flag is set.
   */
  volatile boolean authenticating = false;
  ResourceManager.ResourceListener resourceListener =
    new ResourceCallback(this);
  private PresentationController.PresentationListener presentationListener =
    new PresentationCallback (this);

  public static void init(Context context, String appKey, String appSecret)
  {
  	if (instance != null)
  	{
  	  instance.appContext.unregisterReceiver(instance.connectivityReceiver);
  	}
  	instance = new Kiip(context, appKey, appSecret);
  }


  public static Kiip getInstance()
  {
  	return instance;
  }

  /**
   * Private: instances come only from init. The user agent and file base directory are set before
   * any client objects are built.
   */
  private Kiip (Context context, String appKey, String appSecret)
  {
    super ();

    final String userAgent = buildUserAgent(context);

    // All Kiip files live in a "kiip" folder under the app's files directory.
    File rootDir = new File(context.getFilesDir(), "kiip");
    if (!rootDir.exists())
    {
    	rootDir.mkdirs();
    }

    // Initialize class variables
    UserAgentHolder.set(userAgent);
    FileStorage.setBaseDir(rootDir);
    // Keeps the application context rather than the given one, so the long-lived singleton holds
    // no Activity.
    appContext = context.getApplicationContext ();
    // The Handler binds to the looper of the thread calling init. That thread must have a looper,
    // normally the main thread.
    handler = new Handler ();
    apiClient = new ApiClient (context, appKey, appSecret);
    eventQueue = new EventQueue ();
    resourceManager = new ResourceManager ();
    achievements = new HashMap<String, Achievement> ();
    leaderboards = new HashMap<String, Leaderboard> ();

    // Delay before a fully closed session is ended. 1000 ms lets the next activity's startSession
    // cancel it.
    endSessionDelayMs = 1000;
    screenDensity = context.getResources ().getDisplayMetrics ().density;
    PreferenceStore.setInstance(new PreferenceStore (context, "kiip"));
    DownloadCache.setInstance(new DownloadCache (context.getCacheDir () +
       "/KiipDownloadCache"));

    // Listens for connectivity changes on the application context, so no Activity is held; a
    // later init unregisters it.
    appContext.registerReceiver(connectivityReceiver, new IntentFilter (
      ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /**
   * Sets the callback for when resources pass through their
   * lifecycle.
   * @param listener the listener
   * @return {@code this} for chaining
   */
  public final Kiip setViewListener (ViewListener listener)
  {
    viewListener = listener;
    return this;
  }

  /**
   * Sets the callback for swarm events.
   * @param listener the listener
   * @return {@code this} for chaining
   */
  public final Kiip setSwarmListener (SwarmListener listener)
  {
    swarmListener = listener;
    return this;
  }
  
  /**
   * Sets the callback for server-sent content.
   * @param listener the listener
   * @return {@code this} for chaining
   */
  public final Kiip setContentListener (ContentListener listener)
  {
    contentListener = listener;
    return this;
  }

  /**
   * Sets the notification resource layout.
   * @param layout the layout
   * @return {@code this} for chaining
   */
  public final Kiip setNotificationResource (int layout)
  {
    notificationResource = layout;
    return this;
  }
  
  /**
   * Returns the resource layout for the notification view.
   * @return the current layout or -1 if no custom layout is used.
   */
  public final int getNotificationResource ()
  {
    return notificationResource;
  }
  
  /**
   * Starts a session for the given activity and authenticates if needed.
   * @param activity The currently visible activity
   * @param listener The callback for when an achievement or leaderboard
   *        is sent through a token
   */
  public final void startSession (Activity activity,
    RequestListener<Resource> listener)
  {
    // Removing the pending end task means endSession followed by startSession within
    // endSessionDelayMs keeps the same session.
    sessionDepth++;
    handler.removeCallbacks(endSessionTask);
    // Only a different activity updates the orientation and rebinds the presenter. A repeated call
    // for the same activity just goes on to authenticate.
    if (!activity.equals(currentActivity))
    {
      currentActivity = activity;
      setInterfaceOrientation (activity.getResources().getConfiguration()
        .orientation);

      // The presenter is created once. After that it is paused, attached to the new activity and
      // resumed.
      if (presenter == null)
      {
        presenter = new PresentationController (activity, handler,
          presentationListener);
      }
      else
      {
        presenter.pause ();
        presenter.attach (activity, handler);
        presenter.resume ();
      }
    }

    // Runs on every start. authenticate itself skips when a request was already started.
    authenticate(listener);
  }

  /**
   * Ends the session for the given activity. Once no session is open, the
   * session is closed after a short delay.
   * @param activity The currently visible activity
   * @param listener The callback for the session ending
   */
  public final void endSession (Activity activity,
    RequestListener<?> listener)
  {
    // Only the step down to zero schedules an end. Any older pending task is replaced, so at most
    // one is queued.
    sessionDepth--;
    if (sessionDepth == 0)
    {
      handler.removeCallbacks(endSessionTask);
      endSessionTask = new EndSessionTask(this, listener);
      handler.postDelayed(endSessionTask, endSessionDelayMs);
    }
    // The presenter is paused only when the ending activity is the current one. It is non-null
    // here because startSession set currentActivity.
    if (currentActivity == activity)
    {
      currentActivity = null;
      presenter.pause();
    }
  }

  /**
   * Synchronized so two callers cannot both see authenticating as false. If already authenticated,
   * no request is sent and the flag stays clear.
   */
  private synchronized void authenticate (RequestListener<Resource> listener)
  {
    if (!authenticating)
    {
      if (!isAuthenticated()) {
        authenticating = true;
        AuthCallback callback = new AuthCallback(this, listener);
  	  	apiClient.authenticate(callback);
  	  }
    }
  }

  /**
   * Issues the API client's refresh request.
   */
  void refresh ()
  {
    RefreshCallback callback = new RefreshCallback(this);
    apiClient.refresh(callback);
  }

  /**
   * Sets the user's location.
   * @param location The location object
   * @param listener The callback for location update
   */
  public final void setUserLocation (Location location,
    RequestListener<?> listener)
  {
    // Does nothing before authentication or with a null location, and the listener is not called
    // in that case.
    if (isAuthenticated() && location != null) {
      LocationCallback callback = new LocationCallback(this, listener);
      apiClient.setUserLocation(location, callback);
    }
  }

  /**
   * Sets the user's information.
   * @param info the user's information
   */
  public final void setUserInfo(Map<String, String> info) {
    if (isAuthenticated()) {
      apiClient.setUserInfo(info);
    }
  }

  /**
   * Unlocks an achievement.  If the achievement has already been unlocked,
   * the listener is called without a resource.
   * @param achievement_id The achievement's id
   * @param listener The callback for when the achievement is unlocked
   * @param tags optional tags sent with the request
   */
  public final void unlockAchievement (String achievement_id,
    RequestListener<Resource> listener, String... tags)
  {
    // Before authentication the call is dropped and the listener never hears back. An unknown id
    // gives error code 0, and an already unlocked one gives onFinished with null. Both paths need
    // a non-null listener.
    if (isAuthenticated()) {
      Achievement a = achievements.get(achievement_id);
      if (a == null) {
        listener.onError(this, new KiipException(0,
          "Invalid achievement_id: " + achievement_id));
      }
      else if (a.unlocked) {
        listener.onFinished(this, null);
      }
      else {
        AchievementCallback callback =
          new AchievementCallback(this, listener);
        apiClient.unlockAchievement(achievement_id, callback, tags);
      }
    }
  }

  /**
   * Saves the user's score on the specified leaderboard.
   * @param leaderboard_id The leaderboard's id
   * @param score The score
   * @param listener The callback for when the score is saved
   * @param tags optional tags sent with the request
   */
  public final void saveLeaderboard (String leaderboard_id, int score,
    RequestListener<Resource> listener, String... tags)
  {
    // Same rules as unlockAchievement, keyed by leaderboard id and the completed flag.
    if (isAuthenticated()) {
      Leaderboard l = leaderboards.get(leaderboard_id);
      if (l == null) {
        listener.onError(this, new KiipException(0,
          "Invalid leaderboard_id: " + leaderboard_id));
      }
      else if (l.completed) {
        listener.onFinished(this, null);
      }
      else {
        LeaderboardCallback callback =
          new LeaderboardCallback(this, listener);
        apiClient.saveLeaderboard(leaderboard_id, score, callback, tags);
      }
    }
  }

  /**
   * Retrieve the usable promotions from the server.
   * @param listener The callback with a list of promos
   */
  public final void getActivePromos (RequestListener<List<Map<String,
    String>>> listener)
  {
    if (isAuthenticated()) {
      // A null listener is allowed here, and the client then gets a null callback.
      PromosCallback callback = (listener == null) ? null : new
        PromosCallback(this, listener);
      apiClient.getPromos(callback);
    }
  }

  /**
   * Shows the specified resource object.  The ad should be cached already
   * prior to showing.
   * @param resource The Resource object
   * @return true if the ad is shown and false otherwise (i.e. not cached)
   */
  public final boolean showResource (Resource resource)
  {
    boolean shown = false;
    // Needs a live, non-finishing activity and a resource already pending in resourceManager.
    // Otherwise it returns false without showing.
    if (currentActivity != null && !currentActivity.isFinishing()) {
      PendingResource pr = resourceManager.getPending(resource);
      if (pr != null) {
        shown = presenter.show(pr);
      }
    }

    return shown;
  }

  /**
   * This API sets the orientation of the Activity.
   *
   * @param orientation The constants from Configuration for orientation of the
   *                    Activity
   */
  public final void setInterfaceOrientation (int orientation)
  {
    switch (orientation) {
      // Maps the configuration constant to the string the API client sends. Square and undefined
      // count as portrait, and any other value throws.
      case Configuration.ORIENTATION_LANDSCAPE:
        apiClient.orientation = "landscape";
        break;
      case Configuration.ORIENTATION_PORTRAIT:
      case Configuration.ORIENTATION_SQUARE:
      case Configuration.ORIENTATION_UNDEFINED:
        apiClient.orientation = "portrait";
        break;
      default:
        throw new RuntimeException("Invalid Orientation");
    }
  }

  /**
   * Returns true if the app is connected to the internet, and false otherwise.
   */
  public final boolean isNetworkConnected ()
  {
    ConnectivityManager cm =
      (ConnectivityManager)appContext.getSystemService(
      Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // A null NetworkInfo means there is no active network.
    return (info != null && info.isConnected());
  }

  /**
   * Returns true if the app is authenticated with Kiip, and false otherwise.
   */
  public final boolean isAuthenticated ()
  {
    // Authentication is just the presence of a client session. EndSessionTask clears it.
    return apiClient.session != null;
  }
  
  private static final String buildUserAgent (Context context)
  {
	  // These defaults remain if the package lookup fails: an empty name and version code -1.
	  String package_name = "";
	  int version_code = -1;
	  String version_name = "";

	  try {
	    package_name = context.getPackageName();
	    version_code =
	      context.getPackageManager().getPackageInfo(package_name, 0).versionCode;
	    version_name =
	      context.getPackageManager().getPackageInfo(package_name, 0).versionName;
	  } catch (PackageManager.NameNotFoundException e) {
	  }

	  // Format: OS release; locale; model/device; package, version code and name; then the SDK
	  // identifier.
	  return "Android " + android.os.Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + "; " + android.os.Build.MODEL +
	      "/" + android.os.Build.DEVICE + "; " + package_name + " " + version_code + " " +
	      version_name + "; Kiip/Java " + VERSION_CODE + " " + VERSION_NAME;
  }
}
