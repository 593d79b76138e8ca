package com.sellano.tracking;

/**
 * Wires together the implementation.
 */
class TrackingServiceImpl implements TrackingService {

  /** Dispatcher that receives the events. */
  private EventDispatcher dispatcher;

  /**
   * Constructor.
   *
   * @param dispatcher
   *          the dispatcher that receives the events
   */
  protected TrackingServiceImpl(EventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  /**
   * Publish an event.
   */
  @Override
  public void onEvent(String eventId) {
    // Each call wraps the id in a new Event; what happens next is up to the dispatcher.
    dispatcher.dispatch(new Event(eventId));
  }

}
