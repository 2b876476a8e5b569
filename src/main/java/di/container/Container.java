/*
 * Lookup interface: one service by class, every service of a class as a set, or a provider for
 * deferred access.
 */
package di.container;

import java.util.Set;

import inject.Provider;

public interface Container
{
    <T> T getService(Class<T> serviceClass);

    <T> Set<T> getServiceSet(Class<T> serviceClass);

    <T> Provider<T> getProvider(Class<T> serviceClass);
}
