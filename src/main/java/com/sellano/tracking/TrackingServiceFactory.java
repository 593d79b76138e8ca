package com.sellano.tracking;

/**
 * Gives callers outside the package a tracking service.
 */
public final class TrackingServiceFactory {

  private TrackingServiceFactory() {
  }

  /**
   * @param dispatcher
   *          the dispatcher that receives the events
   */
  public static TrackingService create(final EventDispatcher dispatcher) {
    return new TrackingServiceImpl(dispatcher);
  }

}
