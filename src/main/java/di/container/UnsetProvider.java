/*
 * Singleton provider that always returns null; DelayedProvider compares its delegate against
 * INSTANCE to tell whether it is still unset.
 */
package di.container;

import inject.Provider;

public final class UnsetProvider implements Provider
{
    public static final UnsetProvider INSTANCE = new UnsetProvider();

    private UnsetProvider()
    {
    }

    @Override
    public final Object get()
    {
        return null;
    }
}
