/*
 * Provider that calls its delegate once, on the first get, and returns the cached result on every
 * later call.
 */
package di.container;

import inject.Provider;

public class LazyProvider<T> implements Provider<T>
{
    /**
     * Sentinel that tells a value not yet computed apart from a cached null.
     */
    private static final Object UNSET = new Object();
    private volatile Object instance = UNSET;
    private volatile Provider<T> delegate;

    public LazyProvider(Provider<T> delegate)
    {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get()
    {
        Object result = instance;
        if (result == UNSET)
        {
            synchronized (this)
            {
                // Re-read under the lock so racing callers invoke the delegate only once; if it
                // throws, instance stays UNSET and the next get retries.
                result = instance;
                if (result == UNSET)
                {
                    result = delegate.get();
                    instance = result;
                    // Dropping the delegate lets it, and whatever it holds, be collected.
                    delegate = null;
                }
            }
        }

        return (T) result;
    }
}
