/*
 * Immutable holder of one event's id; the constructor accepts any string, null included.
 */
package com.sellano.tracking;

/**
 * One tracked event.
 */
public class Event {

  private final String id;

  public Event(final String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

}
