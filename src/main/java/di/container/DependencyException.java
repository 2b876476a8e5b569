/*
 * Unchecked base for container failures, with an optional cause, so callers need not declare it.
 */
package di.container;

public class DependencyException extends RuntimeException
{
    public DependencyException(String message)
    {
        super(message);
    }

    public DependencyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
