/*
 * Describes one needed type by its class and two flags. The required flag says the type must be
 * provided, and the direct flag says it is injected as the instance itself rather than through a
 * provider. Instances cannot be changed after construction.
 */
package di.container;

/**
 * One type that a component needs: whether it must be present, and whether it is injected as the
 * instance itself (direct) rather than through a provider.
 */
public final class Dependency
{
    private final Class<?> anInterface;
    private final boolean required;
    private final boolean direct;

    Dependency(Class<?> anInterface, boolean required, boolean direct)
    {
        this.anInterface = anInterface;
        this.required = required;
        this.direct = direct;
    }

    public Class<?> getInterface()
    {
        return anInterface;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isDirect()
    {
        return direct;
    }
}
