package me.lorlato.api;

/**
 * A reward that the server hands back for an achievement, a leaderboard score or a session.
 */
public final class Resource
{
  private final String id;

  public Resource (String id)
  {
    this.id = id;
  }

  public final String getId ()
  {
    return id;
  }
}
