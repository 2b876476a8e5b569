/*
 * Keys the validator's node map by a provided type together with the direct flag. The same class
 * with a different flag gives a different node.
 */
package di.container;

/**
 * Key of the validator's map: a provided type together with the direct flag. Keys are equal when
 * both parts are.
 */
final class NodeKey
{
    final Class<?> anInterface;
    final boolean direct;

    NodeKey(Class<?> anInterface, boolean direct)
    {
        this.anInterface = anInterface;
        this.direct = direct;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof NodeKey))
        {
            return false;
        }
        NodeKey other = (NodeKey) obj;
        // anInterface must not be null, or equals throws.
        return anInterface.equals(other.anInterface) && direct == other.direct;
    }

    @Override
    public int hashCode()
    {
        // The flag adds 0 or 1, so the two keys of one class hash one apart.
        return anInterface.hashCode() * 31 + (direct ? 1 : 0);
    }
}
