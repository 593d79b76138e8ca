package com.sellano.tracking;

/**
 * Receives the events; the caller supplies it.
 */
public interface EventDispatcher {

  void dispatch(Event event);

}
