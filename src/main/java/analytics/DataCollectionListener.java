/*
 * Stateless EventListener singleton exposed through INSTANCE, created once in the static
 * initializer; the private constructor blocks further instances.
 */
package analytics;

import events.Event;
import events.EventListener;

final class DataCollectionListener implements EventListener
{
    static final EventListener INSTANCE;
    
    private DataCollectionListener() {
        super();
    }
    
    @Override
    public final void onEvent(final Event event) {
        // Delivering an event to this listener always fails.
        throw null;
    }
    
    static {
        INSTANCE = new DataCollectionListener();
    }
}
