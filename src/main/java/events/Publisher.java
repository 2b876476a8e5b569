package events;

/**
 * Type of an object that hands events on; it declares no method of its own.
 */
public interface Publisher
{
}
