// Stand-in for the rewards service's reward view: not the real service. It draws nothing; show()
// runs the full-screen hooks at once.
package me.lorlato.core;

import android.app.Activity;
import android.os.Handler;

public class PresentationController
{
  public interface PresentationListener
  {
    void onNotificationShown (PendingResource pending);
    void onNotificationDismissed (PendingResource pending, boolean manuallyDismissed);
    void onFullscreenWillShow (PendingResource pending);
    void onFullscreenShown (PendingResource pending);
    void onFullscreenDismissed (PendingResource pending);
    void onFullscreenCanceled (PendingResource pending);
    void onSwarmReceived (String swarm);
    void onContentReceived (String eventType, int eventId, String title, String body);
  }

  private final PresentationListener listener;
  private Activity activity;

  public PresentationController (Activity activity, Handler handler, PresentationListener listener)
  {
    this.activity = activity;
    this.listener = listener;
  }

  public void pause ()
  {
  }

  public void attach (Activity activity, Handler handler)
  {
    this.activity = activity;
  }

  public void resume ()
  {
  }

  public boolean show (PendingResource pending)
  {
    listener.onFullscreenWillShow(pending);
    listener.onFullscreenShown(pending);
    return true;
  }
}
