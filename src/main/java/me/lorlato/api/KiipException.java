package me.lorlato.api;

/**
 * An error of a Kiip call. Code 0 is an unknown achievement or leaderboard id; other codes come
 * from the server.
 */
public class KiipException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final int code;

  public KiipException (int code, String message)
  {
    super (message);
    this.code = code;
  }

  public final int getCode ()
  {
    return code;
  }
}
