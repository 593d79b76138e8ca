/*
 * Passes PresentationController events on to the app's optional Kiip listeners and logs most of
 * them through the API client. Kiip builds one instance at construction and hands it to the
 * controller it creates in startSession.
 */
package me.lorlato.api;

import me.lorlato.core.PendingResource;
import me.lorlato.core.PresentationController;

final class PresentationCallback implements
  PresentationController.PresentationListener
{
  final Kiip kiip;

  PresentationCallback (Kiip kiip)
  {
    super ();
    this.kiip = kiip;
  }

  @Override
  public final void onNotificationShown (PendingResource pending)
  {
    if (kiip.viewListener != null)
    {
      kiip.viewListener.onNotificationDidShow(pending.getResource());
    }

    // Logged whether or not a view listener is set.
    kiip.apiClient.logEvent("notification_did_show", pending);
  }

  @Override
  public final void onNotificationDismissed (PendingResource pending,
    boolean manuallyDismissed)
  {
    // Records how the notification ended on the pending resource before any listener hears of it.
    pending.setDismissed(manuallyDismissed);
    if (kiip.viewListener != null)
    {
      kiip.viewListener.onNotificationDidDismiss(pending.getResource(),
        manuallyDismissed);
    }

    // Only ignored notifications are logged; a manual dismissal sends no event from here.
    if (!manuallyDismissed)
    {
      kiip.apiClient.logEvent("notification_ignored", pending);
    }
  }

  @Override
  public final void onFullscreenWillShow (PendingResource pending)
  {
    if (kiip.viewListener != null)
    {
      // The listener's onFullscreenDidShow fires at will-show time; onFullscreenShown below only
      // logs.
      kiip.viewListener.onFullscreenDidShow(pending.getResource());
    }
    kiip.apiClient.logEvent("fullscreen_will_show", pending);
  }

  @Override
  public final void onFullscreenShown (PendingResource pending)
  {
    kiip.apiClient.logEvent("fullscreen_did_show", pending);
  }

  @Override
  public final void onFullscreenDismissed (PendingResource pending)
  {
    // A fullscreen dismissal is reported to the listener but not logged.
    if (kiip.viewListener != null)
    {
      kiip.viewListener.onFullscreenDidDismiss(pending.getResource());
    }
  }

  @Override
  public final void onFullscreenCanceled (PendingResource pending)
  {
    kiip.apiClient.logEvent("fullscreen_canceled", pending);
  }

  @Override
  public void onSwarmReceived(String swarm) {
    // Swarm and content events are dropped when no listener is set.
    if (kiip.swarmListener != null) {
      kiip.swarmListener.onSwarm(swarm);
    }
  }

  @Override
  public void onContentReceived(String eventType, int eventId, String title, String body) {
    if (kiip.contentListener != null) {
      kiip.contentListener.onReceiveContent(eventType, eventId, title, body);
    }
  }
}
