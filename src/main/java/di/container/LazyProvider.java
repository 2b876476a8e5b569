package di.container;

import inject.Provider;

/**
 * Calls the delegate at most once and caches the result, including a null result.
 */
public class LazyProvider<T> implements Provider<T>
{
    /**
     * The sentinel stands for "not computed", so a cached null is not recomputed.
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
        Object tmp = instance;
        if (tmp == UNSET)
        {
            // Double-checked locking. The volatile fields make the cached value visible to other
            // threads.
            synchronized (this)
            {
                tmp = instance;
                if (tmp == UNSET)
                {
                    tmp = delegate.get();
                    instance = tmp;
                    // Dropping the delegate releases it once it can no longer be called.
                    delegate = null;
                }
            }
        }

        return (T) tmp;
    }
}
