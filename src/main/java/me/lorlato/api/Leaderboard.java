/*
 * Holds whether one leaderboard is completed; volatile, so writes show across threads.
 */
package me.lorlato.api;

final class Leaderboard
{
  volatile boolean completed;

  Leaderboard (boolean completed)
  {
    this.completed = completed;
  }
}
