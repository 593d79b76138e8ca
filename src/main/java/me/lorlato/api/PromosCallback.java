/*
 * Passes the answer's "promos" entry to the listener as a list of string maps, or passes on a
 * failure as a KiipException built from its code and message. A missing entry reaches the listener
 * as null. The cast is unchecked, so elements that are not string maps fail only when the listener
 * reads them.
 */
package me.lorlato.api;

import java.util.List;
import java.util.Map;

import me.lorlato.core.ApiClient;

final class PromosCallback implements ApiClient.Callback
{
  final Kiip kiip;
  final Kiip.RequestListener<List<Map<String, String>>> listener;

  PromosCallback (Kiip kiip, Kiip.RequestListener<List<Map<String, String>>> listener)
  {
    this.kiip = kiip;
    this.listener = listener;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void onFinished (Map<String, Object> answer)
  {
    listener.onFinished(kiip, (List<Map<String, String>>)answer.get("promos"));
  }

  @Override
  public final void onError (int code, String message)
  {
    listener.onError(kiip, new KiipException(code, message));
  }
}
