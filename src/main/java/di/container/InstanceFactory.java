/*
 * Factory that ignores the container and returns the same stored object, possibly null, on every
 * call.
 */
package di.container;

public final class InstanceFactory implements Factory
{
    public final Object instance;

    public InstanceFactory(Object value)
    {
        instance = value;
    }

    @Override
    public final Object get(Container container)
    {
        return instance;
    }
}
