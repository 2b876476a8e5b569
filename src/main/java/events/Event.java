package events;

/**
 * Something that is delivered to an {@link EventListener}.
 */
public interface Event
{
}
