/*
 * Has one callback for the events of the type a listener registered for.
 */
package events;

/**
 * Receives the events of the type it was registered for.
 */
public interface EventListener
{
    void onEvent(Event event);
}
