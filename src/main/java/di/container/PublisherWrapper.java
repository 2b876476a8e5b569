/*
 * Wraps a Publisher around the given delegate and ignores the set it is built with.
 */
package di.container;

import java.util.Set;

import events.Publisher;

/**
 * Forwards to the given publisher; the set argument is not stored.
 */
class PublisherWrapper implements Publisher
{
    private final Publisher delegate;

    public PublisherWrapper(Set<Class<?>> set, Publisher delegate)
    {
        this.delegate = delegate;
    }
}
