package me.lorlato.api;

import java.util.Map;

import me.lorlato.core.ApiClient;

/**
 * Tells the listener that a call with no result went through: the end of a session, or a location
 * update (LocationCallback).
 */
class LogoutCallback implements ApiClient.Callback
{
  final Kiip kiip;
  final Kiip.RequestListener<?> listener;

  LogoutCallback (Kiip kiip, Kiip.RequestListener<?> listener)
  {
    this.kiip = kiip;
    this.listener = listener;
  }

  @Override
  public final void onFinished (Map<String, Object> answer)
  {
    listener.onFinished(kiip, null);
  }

  @Override
  public final void onError (int code, String message)
  {
    listener.onError(kiip, new KiipException(code, message));
  }
}
