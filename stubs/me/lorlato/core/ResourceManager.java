// Stand-in for the rewards service's reward cache: not the real service. A reward handed in is
// at once cached and ready.
package me.lorlato.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.lorlato.api.Resource;

public class ResourceManager
{
  public interface ResourceListener
  {
    void onResourceReady (Resource resource, Map<String, Object> options);
    void onResourceCached (PendingResource resource, Map<String, Object> options);
  }

  private final List<PendingResource> pending = new ArrayList<PendingResource>();

  public void add (Resource resource, Map<String, Object> options, ResourceListener listener)
  {
    PendingResource p = new PendingResource(resource);
    pending.add(p);
    listener.onResourceCached(p, options);
    listener.onResourceReady(resource, options);
  }

  public PendingResource getPending (Resource resource)
  {
    for (PendingResource p : pending)
    {
      if (p.getResource() == resource) return p;
    }
    return null;
  }
}
