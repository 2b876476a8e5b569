/*
 * A component's factory builds its instance from the container passed in.
 */
package di.container;

/**
 * Creates a component's instance, asking the container for what it needs.
 */
public interface Factory<T>
{
    T get(Container container);
}
