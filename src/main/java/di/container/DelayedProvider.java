/*
 * Provider whose real delegate is supplied later; until setDelegate runs, get returns null through
 * UnsetProvider, and afterwards it forwards to the supplied provider.
 */
package di.container;

import inject.Provider;

class DelayedProvider<T> implements Provider<T>
{
    public static final int PENDING = 0;
    /**
     * Volatile so a delegate set on one thread is seen by get on another.
     */
    private volatile Provider<T> delegate;
    private UnsetMarker unsetMarker;

    private DelayedProvider(UnsetMarker marker, Provider<T> delegate)
    {
        unsetMarker = marker;
        this.delegate = delegate;
    }

    static <T> DelayedProvider<T> create()
    {
        return new DelayedProvider<>(UnsetMarker.INSTANCE, UnsetProvider.INSTANCE);
    }

    @Override
    public T get()
    {
        return delegate.get();
    }

    void setDelegate(Provider<T> provider)
    {
        // A second call throws IllegalStateException, because the delegate is no longer
        // UnsetProvider.INSTANCE.
        if (delegate != UnsetProvider.INSTANCE)
            throw new IllegalStateException("provide() can be called only once.");

        synchronized (this)
        {
            this.unsetMarker = null;
            this.delegate = provider;
        }
    }
}
