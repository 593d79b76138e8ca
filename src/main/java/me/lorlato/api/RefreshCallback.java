package me.lorlato.api;

import java.util.Map;

import me.lorlato.core.ApiClient;

/**
 * Takes the app's achievements and leaderboards, and whether each is done, from a server answer.
 */
final class RefreshCallback implements ApiClient.Callback
{
  final Kiip kiip;

  RefreshCallback (Kiip kiip)
  {
    this.kiip = kiip;
  }

  @SuppressWarnings("unchecked")
  static void update (Kiip kiip, Map<String, Object> answer)
  {
    for (Map.Entry<String, Boolean> e :
      ((Map<String, Boolean>)answer.get("achievements")).entrySet())
    {
      kiip.achievements.put(e.getKey(), new Achievement(e.getValue()));
    }
    for (Map.Entry<String, Boolean> e :
      ((Map<String, Boolean>)answer.get("leaderboards")).entrySet())
    {
      kiip.leaderboards.put(e.getKey(), new Leaderboard(e.getValue()));
    }
  }

  @Override
  public final void onFinished (Map<String, Object> answer)
  {
    update(kiip, answer);
  }

  /**
   * A failed refresh keeps the state Kiip had.
   */
  @Override
  public final void onError (int code, String message)
  {
  }
}
