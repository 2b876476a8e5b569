/*
 * Keeps, for each event type, the listeners registered for it and the executor each one is called
 * on. The outer map is guarded by synchronized register, and each type's inner map is a
 * ConcurrentHashMap.
 */
package events;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Keeps, for each event type, the listeners registered for it and the executor each one is to be
 * called on.
 */
public class EventRegistry
{
    private final Map<Class<?>, Map<EventListener, Executor>> listeners = new HashMap<>();

    /**
     * Registering the same listener again for a type replaces its executor.
     */
    public synchronized void register(Class<?> type, Executor executor, EventListener listener)
    {
        if (!listeners.containsKey(type))
        {
            // The inner map is created on the first registration for a type. As a
            // ConcurrentHashMap it throws NullPointerException for a null listener or executor.
            listeners.put(type, new ConcurrentHashMap<EventListener, Executor>());
        }
        listeners.get(type).put(listener, executor);
    }
}
