/*
 * Builds a tracking service and gives it a dispatcher that prints each event's id. It then reports
 * the install and launch events, and a third event named by the first argument, or "level_won"
 * when there are no arguments.
 */
package example;

import com.sellano.tracking.TrackingService;
import com.sellano.tracking.TrackingServiceFactory;

/**
 * Sends three events to a dispatcher that prints them.
 */
public class TrackingExample {

  public static void main(String[] args) {
    TrackingService tracking = TrackingServiceFactory.create(event -> System.out.println("event: " + event.getId()));
    tracking.onEvent(TrackingService.EVENT_INSTALL);
    tracking.onEvent(TrackingService.EVENT_LAUNCH);
    tracking.onEvent(args.length > 0 ? args[0] : "level_won");
  }

}
