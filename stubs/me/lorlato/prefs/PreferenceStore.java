// Stand-in for the rewards service's preference store: not the real service. Kiip only sets it.
package me.lorlato.prefs;

import android.content.Context;

public class PreferenceStore
{
  private static PreferenceStore instance;

  public PreferenceStore (Context context, String name)
  {
  }

  public static void setInstance (PreferenceStore store)
  {
    instance = store;
  }
}
