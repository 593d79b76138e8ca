/*
 * Closes the Kiip session when run, after Kiip.endSession posts it with a delay once session depth
 * reaches zero. A startSession before the delay ends removes it from the handler.
 */
package me.lorlato.api;

final class EndSessionTask implements Runnable
{
  @SuppressWarnings("rawtypes")
  final Kiip.RequestListener listener;
  final Kiip kiip;

  @SuppressWarnings("rawtypes")
  EndSessionTask (Kiip kiip, Kiip.RequestListener listener)
  {
    super ();
    this.kiip = kiip;
    this.listener = listener;
  }

  @Override
  public final void run ()
  {
    kiip.sessionDepth = 0;
    if (kiip.isAuthenticated()) {
      LogoutCallback callback = (listener == null) ? null :
        new LogoutCallback(kiip, listener);
      kiip.apiClient.endSession(callback);
      // Clearing the session makes isAuthenticated false, so Kiip's API calls do nothing until
      // authentication runs again.
      kiip.apiClient.session = null;
    }
  }
}
