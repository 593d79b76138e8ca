// Stand-in for the rewards service's cached reward: not the real service.
package me.lorlato.core;

import me.lorlato.api.Resource;

public class PendingResource
{
  private final Resource resource;
  private boolean dismissed;

  PendingResource (Resource resource)
  {
    this.resource = resource;
  }

  public Resource getResource ()
  {
    return resource;
  }

  public void setDismissed (boolean dismissed)
  {
    this.dismissed = dismissed;
  }

  /** The stand-in caches no web page. */
  public String getWebCache ()
  {
    return null;
  }
}
