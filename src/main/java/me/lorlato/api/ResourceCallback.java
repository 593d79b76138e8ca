/*
 * Handles ResourceManager results for Kiip. A ready resource goes to the request listener stored
 * in the options map under "listener", or is shown directly when none was stored.
 */
package me.lorlato.api;

import me.lorlato.core.PendingResource;
import me.lorlato.core.ResourceManager;
import me.lorlato.core.WebCacheManager;

import java.util.Map;

final class ResourceCallback implements ResourceManager.ResourceListener
{
  final Kiip kiip;

  ResourceCallback (Kiip kiip)
  {
    this.kiip = kiip;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void onResourceReady (Resource resource, Map<String,
    Object> options)
  {
    Kiip.RequestListener<Resource> l =
      (Kiip.RequestListener<Resource>)options.get("listener");
    if (l == null)
    {
      // showResource returns false when there is no unfinished current activity or no pending
      // entry; that result is ignored here.
      kiip.showResource(resource);
    }
    else
    {
      l.onFinished(kiip, resource);
    }
  }

  @Override
  public final void onResourceCached (PendingResource resource,
    Map<String, Object> options)
  {
    String web_cache_url = (String)options.get("web_cache_url");
    if (web_cache_url != null)
    {
      WebCacheManager.getInstance().cache(web_cache_url, null, null);
    }

    if (resource.getWebCache() == null) {
      // A cached resource with no web cache is logged as a fullscreen timeout.
      kiip.apiClient.logEvent("fullscreen_timed_out", resource);
    }
  }
}
