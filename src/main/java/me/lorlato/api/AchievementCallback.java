package me.lorlato.api;

import java.util.HashMap;
import java.util.Map;

import me.lorlato.core.ApiClient;

/**
 * Marks the achievement unlocked. A reward in the answer goes through the resource manager to the
 * caller's listener; without one the listener hears null.
 */
class AchievementCallback implements ApiClient.Callback
{
  final Kiip kiip;
  final Kiip.RequestListener<Resource> listener;

  AchievementCallback (Kiip kiip, Kiip.RequestListener<Resource> listener)
  {
    this.kiip = kiip;
    this.listener = listener;
  }

  void markDone (String id)
  {
    kiip.achievements.get(id).unlocked = true;
  }

  @Override
  public final void onFinished (Map<String, Object> answer)
  {
    markDone((String)answer.get("id"));
    Resource resource = (Resource)answer.get("resource");
    if (resource == null)
    {
      listener.onFinished(kiip, null);
    }
    else
    {
      Map<String, Object> options = new HashMap<String, Object>();
      options.put("listener", listener);
      kiip.resourceManager.add(resource, options, kiip.resourceListener);
    }
  }

  @Override
  public final void onError (int code, String message)
  {
    listener.onError(kiip, new KiipException(code, message));
  }
}
