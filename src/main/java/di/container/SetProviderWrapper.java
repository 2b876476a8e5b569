package di.container;

import java.util.Set;

import events.Publisher;

/**
 * Forwards to the given publisher; the set argument is not stored.
 */
class SetProviderWrapper implements Publisher
{
    private final Publisher delegate;

    public SetProviderWrapper(Set<Class<?>> set, Publisher delegate)
    {
        this.delegate = delegate;
    }
}
