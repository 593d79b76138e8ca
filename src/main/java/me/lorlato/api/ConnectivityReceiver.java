/*
 * On every broadcast it receives, it asks Kiip to refresh, but only while Kiip is authenticated
 * and reports a network connection.
 */
package me.lorlato.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes an open session when the network comes back.
 */
final class ConnectivityReceiver extends BroadcastReceiver
{
  final Kiip kiip;

  ConnectivityReceiver (Kiip kiip)
  {
    this.kiip = kiip;
  }

  @Override
  public final void onReceive (Context context, Intent intent)
  {
    if (kiip.isAuthenticated() && kiip.isNetworkConnected())
    {
      kiip.refresh();
    }
  }
}
