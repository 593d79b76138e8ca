package com.sellano.tracking;

/**
 * Main service API.
 */
public interface TrackingService {

  /** Pre-defined install event id. */
  static final String EVENT_INSTALL = "install";
  /** Pre-defined launch event id. */
  static final String EVENT_LAUNCH = "launch";

  /**
   * Pass an event to the tracker.
   *
   * @param eventId
   *          the type of the event
   */
  void onEvent(final String eventId);

}
