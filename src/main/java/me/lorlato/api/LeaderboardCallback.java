/*
 * Keeps AchievementCallback's answer handling and overrides only markDone, so the answer's id is
 * looked up in Kiip's leaderboards map.
 */
package me.lorlato.api;

/**
 * As AchievementCallback, marking the leaderboard completed.
 */
final class LeaderboardCallback extends AchievementCallback
{
  LeaderboardCallback (Kiip kiip, Kiip.RequestListener<Resource> listener)
  {
    super (kiip, listener);
  }

  @Override
  final void markDone (String id)
  {
    kiip.leaderboards.get(id).completed = true;
  }
}
