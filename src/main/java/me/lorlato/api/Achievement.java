/*
 * Holds whether one achievement is unlocked; volatile, so writes show across threads.
 */
package me.lorlato.api;

final class Achievement
{
  volatile boolean unlocked;

  Achievement (boolean unlocked)
  {
    this.unlocked = unlocked;
  }
}
