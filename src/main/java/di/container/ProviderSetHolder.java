/*
 * Collects providers of T and turns them into a set on the first get: each pending provider is
 * called once, its value goes into a new set, and the pending queue is discarded. Providers added
 * afterwards are called immediately, and their values join the built set.
 */
package di.container;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import inject.Provider;

class ProviderSetHolder<T> implements Provider
{
    private volatile Set<T> providedSet = null;
    /**
     * Both sets are backed by ConcurrentHashMap, so equal values collapse to one and a null value
     * throws NullPointerException.
     */
    private volatile Set<Provider<T>> pendingProviders = Collections.newSetFromMap(new ConcurrentHashMap<Provider<T>, Boolean>());

    ProviderSetHolder(Collection<Provider<T>> providers)
    {
        pendingProviders.addAll(providers);
    }

    @Override
    public Object get()
    {
        if (providedSet == null)
        {
            synchronized (this)
            {
                if (providedSet == null)
                {
                    // Filled before it is published, so no caller sees a partial set.
                    Set<T> built = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
                    synchronized (this)
                    {
                        for (Provider<T> provider : pendingProviders)
                        {
                            built.add(provider.get());
                        }
                        pendingProviders = null;
                        providedSet = built;
                    }
                }
            }
        }

        // Callers get a read-only view; values added later by addProvider show through it.
        return Collections.unmodifiableSet(providedSet);
    }

    /**
     * Uses the same lock as the build in get, so no provider can be queued while the pending set
     * is being drained.
     */
    synchronized void addProvider(Provider<T> provider)
    {
        // Before the set is built the provider is queued, afterwards its value is added directly.
        Object value = provider;
        Set target;
        if (providedSet == null)
        {
            target = pendingProviders;
        }
        else
        {
            target = providedSet;
            value = provider.get();
        }
        target.add(value);
    }
}
