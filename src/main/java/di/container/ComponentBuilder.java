/*
 * Builds a Component from a set of provided types and a Factory. The constructor records the main
 * and extra types, factory sets how the instance is made, and intoSet changes the kind. build
 * copies the types into a new component with empty dependency and extra-type sets.
 */
package di.container;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects what a Component provides and how it is made. A new builder makes a lazy component
 * of kind 0 without dependencies; intoSet() marks it as a set contribution.
 */
public class ComponentBuilder<T>
{
    /**
     * Because this is a set, a type passed both as the main interface and as an additional one is
     * stored once.
     */
    private final Set<Class<? super T>> interfaces = new HashSet<>();
    private int dependencyKind = 0;
    private Factory<T> factory;

    /**
     * The marker argument is unused; callers pass null.
     */
    ComponentBuilder(Class<T> anInterface, Class<? super T>[] additionalInterfaces, ContainerMarker marker)
    {
        ComponentGraphValidator.requireNonNull(anInterface, "Null interface");
        interfaces.add(anInterface);
        // Collections.addAll throws NullPointerException if additionalInterfaces is null.
        Collections.addAll(interfaces, additionalInterfaces);
    }

    static <T> ComponentBuilder<T> intoSet(ComponentBuilder<T> builder)
    {
        builder.dependencyKind = 2;
        return builder;
    }

    public ComponentBuilder<T> factory(Factory<T> factory)
    {
        ComponentGraphValidator.requireNonNull(factory, "Null factory");
        this.factory = factory;
        return this;
    }

    public Component<T> build()
    {
        // build does not check that factory was called.
        return new Component<>(new HashSet<>(interfaces), new HashSet<Dependency>(), dependencyKind, 0, factory, new HashSet<Class<?>>());
    }
}
