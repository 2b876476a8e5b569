/*
 * Singleton marker with a private constructor; INSTANCE is its only instance.
 */
package di.container;

public final class UnsetMarker
{
    public static final UnsetMarker INSTANCE = new UnsetMarker();

    private UnsetMarker()
    {
    }
}
