// Stand-in for the rewards service's web page cache: not the real service. It keeps the addresses.
package me.lorlato.core;

import java.util.HashSet;
import java.util.Set;

public class WebCacheManager
{
  private static final WebCacheManager instance = new WebCacheManager();

  private final Set<String> urls = new HashSet<String>();

  public static WebCacheManager getInstance ()
  {
    return instance;
  }

  public void cache (String url, Object listener, Object options)
  {
    urls.add(url);
  }
}
