// Stand-in for the rewards service's file storage: not the real service. Kiip only sets its folder.
package me.lorlato.files;

import java.io.File;

public class FileStorage
{
  private static File baseDir;

  public static void setBaseDir (File dir)
  {
    baseDir = dir;
  }
}
