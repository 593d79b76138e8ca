// Stand-in for the rewards service's user agent holder: not the real service. Kiip only sets it.
package me.lorlato.net;

public class UserAgentHolder
{
  private static String userAgent;

  public static void set (String agent)
  {
    userAgent = agent;
  }
}
