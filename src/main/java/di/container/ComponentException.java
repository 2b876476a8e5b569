package di.container;

/**
 * ContainerException for a failure tied to a single component.
 */
public class ComponentException extends ContainerException
{
    public ComponentException(String message)
    {
        super(message);
    }
}
