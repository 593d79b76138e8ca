// Stand-in for the rewards service's download cache: not the real service. Kiip only sets it.
package me.lorlato.net;

public class DownloadCache
{
  private static DownloadCache instance;

  public DownloadCache (String dir)
  {
  }

  public static void setInstance (DownloadCache cache)
  {
    instance = cache;
  }
}
