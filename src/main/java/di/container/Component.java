/*
 * Immutable description of one injectable component: the types it is registered under, its
 * dependencies, two integer codes and the factory that creates its instance. Instances come from
 * ComponentBuilder; the static helpers here cover fixed values, supertypes and set contributions.
 */
package di.container;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public final class Component<T>
{
    private final Set<Class<? super T>> interfaces;
    private final Set<Dependency> dependencies;
    private final int dependencyKind;
    private final int instantiation;
    private final Factory<T> factory;
    private final Set<Class<?>> publicInterfaces;

    Component(Set<Class<? super T>> interfaces, Set<Dependency> dependencies, int dependencyKind, int instantiation, Factory<T> factory, Set<Class<?>> publicInterfaces)
    {
        // These are unmodifiable views, not copies, so later changes to the sets passed in still
        // show through.
        this.interfaces = Collections.unmodifiableSet(interfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.dependencyKind = dependencyKind;
        this.instantiation = instantiation;
        this.factory = factory;
        this.publicInterfaces = Collections.unmodifiableSet(publicInterfaces);
    }

    /**
     * Wraps an existing value: it goes through intoSet like intoSetBuilder, and its
     * InstanceFactory returns that same object on every request.
     */
    public static <T> Component<T> of(T value, Class<T> anInterface)
    {
        ComponentBuilder<T> builder = builder(anInterface);
        ComponentBuilder.intoSet(builder);
        builder.factory(new InstanceFactory(value));
        return builder.build();
    }

    @SafeVarargs
    public static <T> Component<T> ofWithSupertypes(T value, Class<T> anInterface, Class<? super T>... supertypes)
    {
        // Passes the listed supertypes to the builder along with anInterface, and skips the
        // intoSet step.
        ComponentBuilder<T> builder = new ComponentBuilder<>(anInterface, supertypes, null);
        builder.factory(new InstanceFactory(value));
        return builder.build();
    }

    public static <T> ComponentBuilder<T> builder(Class<T> anInterface)
    {
        return new ComponentBuilder<>(anInterface, new Class[0], null);
    }

    public static <T> ComponentBuilder<T> intoSetBuilder(Class<T> anInterface)
    {
        ComponentBuilder<T> builder = builder(anInterface);
        ComponentBuilder.intoSet(builder);
        return builder;
    }

    @Override
    public String toString()
    {
        // Prints, for example, Component<[interface a.B]>{1, type=0, deps=[]}, with both codes
        // shown as raw numbers.
        return "Component<" + Arrays.toString(interfaces.toArray()) + ">{" + dependencyKind + ", type=" + instantiation + ", deps=" + Arrays.toString(dependencies.toArray()) + "}";
    }

    public Set<Dependency> getDependencies()
    {
        return dependencies;
    }

    public Factory<T> getFactory()
    {
        return factory;
    }

    public Set<Class<? super T>> getInterfaces()
    {
        return interfaces;
    }

    public Set<Class<?>> getPublicInterfaces()
    {
        return publicInterfaces;
    }

    /**
     * A dependencyKind of 1 means required and 2 means set; any other value answers false to both.
     */
    public boolean isRequired()
    {
        return dependencyKind == 1;
    }

    public boolean isSet()
    {
        return dependencyKind == 2;
    }

    public boolean isLazy()
    {
        // An instantiation code of 0 counts as lazy; every other value does not.
        return instantiation == 0;
    }
}
