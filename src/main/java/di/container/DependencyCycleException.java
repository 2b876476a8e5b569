package di.container;

import java.util.Arrays;
import java.util.List;

/**
 * Thrown by the validator when components depend on each other in a cycle; the message names them.
 */
public class DependencyCycleException extends DependencyException
{
    public DependencyCycleException(List<Component<?>> components)
    {
        // Each component's toString fills the list in cycle order, for example "[A, B]".
        super("Dependency cycle detected: " + Arrays.toString(components.toArray()));
    }
}
