package di.container;

/**
 * DependencyException for a failure tied to a single component.
 */
public class ComponentException extends DependencyException
{
    public ComponentException(String message)
    {
        super(message);
    }
}
