/*
 * Reuses LogoutCallback unchanged: the listener hears null or a KiipException.
 */
package me.lorlato.api;

final class LocationCallback extends LogoutCallback
{
  LocationCallback (Kiip kiip, Kiip.RequestListener<?> listener)
  {
    super (kiip, listener);
  }
}
