/*
 * Ends a sign-in request. On success it loads the achievement and leaderboard state from the
 * answer, clears Kiip's authenticating flag and hands the answer's resource to the listener. On
 * failure it clears the flag and reports a KiipException carrying the server's code and message.
 */
package me.lorlato.api;

import java.util.Map;

import me.lorlato.core.ApiClient;

final class AuthCallback implements ApiClient.Callback
{
  final Kiip kiip;
  final Kiip.RequestListener<Resource> listener;

  AuthCallback (Kiip kiip, Kiip.RequestListener<Resource> listener)
  {
    this.kiip = kiip;
    this.listener = listener;
  }

  @Override
  public final void onFinished (Map<String, Object> answer)
  {
    RefreshCallback.update(kiip, answer);
    kiip.authenticating = false;
    listener.onFinished(kiip, (Resource)answer.get("resource"));
  }

  @Override
  public final void onError (int code, String message)
  {
    kiip.authenticating = false;
    listener.onError(kiip, new KiipException(code, message));
  }
}
