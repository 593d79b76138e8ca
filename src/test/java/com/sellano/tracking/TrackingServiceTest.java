/*
 * Checks that a tracking service, built with a dispatcher that records event ids, passes each of
 * three events to it exactly once and in order: the two built-in event constants and one custom
 * name.
 */
package com.sellano.tracking;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TrackingServiceTest {

  @Test
  public void eachEventReachesTheDispatcherOnce() {
    List<String> ids = new ArrayList<String>();
    TrackingService tracking = TrackingServiceFactory.create(event -> ids.add(event.getId()));
    tracking.onEvent(TrackingService.EVENT_INSTALL);
    tracking.onEvent(TrackingService.EVENT_LAUNCH);
    tracking.onEvent("level_won");
    assertEquals(List.of("install", "launch", "level_won"), ids);
  }

}
