package appcore;

import events.Event;

/**
 * The event type for a change of the data-collection default; AnalyticsProvider registers its
 * listener for this class when the options set a default.
 */
public final class DataCollectionEvent implements Event {
}
